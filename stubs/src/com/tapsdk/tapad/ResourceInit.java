// Stand-in for the TapAd SDK's ResourceInit: makes ready the display sizes the renderers read.
package com.tapsdk.tapad;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ResourceInit {
    /** Reads the screen width and density from the SDK's context, or the system's when it has none. */
    public static void init(int viewType) {
        DisplayMetrics metrics = TapADConfig.context != null
                ? TapADConfig.context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        DisplayUtils.screenWidth = metrics.widthPixels;
        DisplayUtils.density = metrics.density;
    }
}
