// Stand-in for the TapAd SDK's TapAdManager: makes the ad loader for a context.
package com.tapsdk.tapad;

import android.content.Context;

public final class TapAdManager {
    private static final TapAdManager instance = new TapAdManager();

    private TapAdManager() {
    }

    public static TapAdManager get() {
        return instance;
    }

    public TapAdNative createAdNative(Context context) {
        return new TapAdNative();
    }
}
