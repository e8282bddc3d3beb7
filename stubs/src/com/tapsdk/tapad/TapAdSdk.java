// Stand-in for the TapAd SDK's TapAdSdk: init keeps the config and sets the SDK-wide context.
// Tests can make the next init or load fail and the next shown reward ad end otherwise.
package com.tapsdk.tapad;

import android.content.Context;

public final class TapAdSdk {
    /** How a shown reward ad ends; WATCHED plays it to the end. */
    public enum Ending { WATCHED, SKIPPED, CLOSED_BEFORE_REWARD, VIDEO_ERROR, REWARD_NOT_VERIFIED }

    private static TapAdConfig config;

    private static boolean failNextInit;
    private static Integer nextLoadErrorCode;
    private static String nextLoadErrorMessage;
    private static Ending nextEnding = Ending.WATCHED;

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

    /** Test control: the next ad load reports this error. */
    public static void failNextLoad(int code, String message) {
        nextLoadErrorCode = code;
        nextLoadErrorMessage = message;
    }

    /** Test control: the next shown reward ad ends this way. */
    public static void endNextShow(Ending ending) {
        nextEnding = ending;
    }

    /** Test control: clears every test control (the SDK stays initialized). */
    public static void resetTestControls() {
        failNextInit = false;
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
