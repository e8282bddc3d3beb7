// Stand-in for the TapAd SDK's TrimSettings: a trim-path's start and end (percent) and offset (degrees).
package com.tapsdk.tapad;

public final class TrimSettings {

    /** One animated property, read at its current value. */
    public static final class Value {
        private final Object value;

        public Value(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    public final Value start;
    public final Value end;
    public final Value offset;

    public TrimSettings(float start, float end, float offset) {
        this.start = new Value(start);
        this.end = new Value(end);
        this.offset = new Value(offset);
    }
}
