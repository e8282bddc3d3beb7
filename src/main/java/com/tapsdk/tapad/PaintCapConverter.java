/*
 * Maps an integer cap type to an Android Paint.Cap: 1 gives BUTT, 2 gives ROUND, and 3 or any
 * other nonzero value gives SQUARE.
 */
package com.tapsdk.tapad;

import android.graphics.Paint;

public final class PaintCapConverter {

    public static final Paint.Cap toPaintCap(int outlineCapType) {
        // 0 stands for a missing cap type
        if (outlineCapType == 0) {
            // Zero is rejected with an exception instead of being mapped to a cap.
            throw new NullPointerException();
        }
        switch (outlineCapType) {
            case 1:
                return Paint.Cap.BUTT;
            case 2:
                return Paint.Cap.ROUND;
            case 3:
            default:
                return Paint.Cap.SQUARE;
        }
    }

}
