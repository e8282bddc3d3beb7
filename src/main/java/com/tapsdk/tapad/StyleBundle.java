/*
 * Groups two stroke styles and two fill styles in final public fields that are set once by the
 * constructor.
 */
package com.tapsdk.tapad;

public final class StyleBundle {
    public final StrokeStyle first;
    public final StrokeStyle second;
    public final FillStyle third;
    public final FillStyle fourth;

    public StyleBundle(StrokeStyle first, StrokeStyle second, FillStyle third, FillStyle fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
