// Stand-in for the TapAd SDK's TapAdSdk: init keeps the config and sets the SDK-wide context.
// Tests can make the next init or load fail and the next shown reward ad end otherwise.
package com.tapsdk.tapad;

import android.content.Context;

import adstandin.AdTestControls;

public final class TapAdSdk {
    /** Test controls for the next load and the next shown reward ad. */
    public static final AdTestControls controls = new AdTestControls();

    private static TapAdConfig config;

    private static boolean failNextInit;

    private TapAdSdk() {
    }

    public static void init(Context context, TapAdConfig adConfig) {
        if (failNextInit) {
            failNextInit = false;
            throw new IllegalStateException("sdk init failed");
        }
        config = adConfig;
        TapADConfig.context = context;
    }

    /** Test control: the next init throws. */
    public static void failNextInit() {
        failNextInit = true;
    }

    /** Test control: clears every test control (the SDK stays initialized). */
    public static void resetTestControls() {
        failNextInit = false;
        controls.reset();
    }
}
