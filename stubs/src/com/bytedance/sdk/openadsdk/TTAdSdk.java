// Stand-in for the Pangle SDK's TTAdSdk: init keeps the config, start reports success on the main
// looper. Tests can make the next start or load fail and the next shown reward ad end otherwise.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adstandin.AdTestControls;

public final class TTAdSdk {
    /** Test controls for the next load and the next shown reward ad. */
    public static final AdTestControls controls = new AdTestControls();

    private static TTAdConfig config;
    private static boolean ready;
    private static final TTAdManager adManager = new TTAdManager();

    private static boolean failNextStart;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        boolean fail = failNextStart || config == null;
        failNextStart = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                callback.fail(-1, "sdk start failed");
            } else {
                ready = true;
                callback.success();
            }
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /** Test control: the next start reports failure. */
    public static void failNextStart() {
        failNextStart = true;
    }

    /** Test control: back to a fresh, not started SDK with no test controls set. */
    public static void resetForTest() {
        config = null;
        ready = false;
        failNextStart = false;
        controls.reset();
    }
}
