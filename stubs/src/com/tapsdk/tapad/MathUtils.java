// Stand-in for the TapAd SDK's MathUtils: floor modulo for floats.
package com.tapsdk.tapad;

public final class MathUtils {
    /** The remainder with the sign of the divisor, e.g. floorMod(-10, 100) = 90. */
    public static float floorMod(float value, float divisor) {
        return value - divisor * (float) Math.floor(value / divisor);
    }
}
