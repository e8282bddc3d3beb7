// Stand-in for the TapAd SDK's DisplayUtils: the screen width in pixels and dp-to-pixel sizes.
package com.tapsdk.tapad;

public final class DisplayUtils {
    /** Set by ResourceInit.init; 0 until then. */
    public static int screenWidth;
    public static float density = 1f;

    public static int dp(int dp) {
        return Math.round(dp * density);
    }
}
