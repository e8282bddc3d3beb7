// Stand-in for the Pangle SDK's TTAdSdk: init keeps the config, start reports success on the main
// looper. Tests can make the next start or load fail and the next shown reward ad end otherwise.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    /** How a shown reward ad ends; WATCHED plays it to the end. */
    public enum Ending { WATCHED, SKIPPED, CLOSED_BEFORE_REWARD, VIDEO_ERROR, REWARD_NOT_VERIFIED }

    private static TTAdConfig config;
    private static boolean ready;
    private static final TTAdManager adManager = new TTAdManager();

    private static boolean failNextStart;
    private static Integer nextLoadErrorCode;
    private static String nextLoadErrorMessage;
    private static Ending nextEnding = Ending.WATCHED;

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

    /** Test control: the next ad load reports this error. */
    public static void failNextLoad(int code, String message) {
        nextLoadErrorCode = code;
        nextLoadErrorMessage = message;
    }

    /** Test control: the next shown reward ad ends this way. */
    public static void endNextShow(Ending ending) {
        nextEnding = ending;
    }

    /** Test control: back to a fresh, not started SDK with no test controls set. */
    public static void resetForTest() {
        config = null;
        ready = false;
        failNextStart = false;
        nextLoadErrorCode = null;
        nextLoadErrorMessage = null;
        nextEnding = Ending.WATCHED;
    }

    /** Takes the pending load error as {code, message}, or null. */
    static Object[] takeLoadError() {
        if (nextLoadErrorCode == null) {
            return null;
        }
        Object[] error = {nextLoadErrorCode, nextLoadErrorMessage};
        nextLoadErrorCode = null;
        nextLoadErrorMessage = null;
        return error;
    }

    static Ending takeEnding() {
        Ending ending = nextEnding;
        nextEnding = Ending.WATCHED;
        return ending;
    }
}
