// Stand-in for the TapAd SDK's ResourceInit: makes ready the display sizes the renderers read.
package com.tapsdk.tapad;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ResourceInit {
    /** Reads the screen width and density from the system's display metrics. */
    public static void init(int viewType) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        DisplayUtils.screenWidth = metrics.widthPixels;
        DisplayUtils.density = metrics.density;
    }
}
