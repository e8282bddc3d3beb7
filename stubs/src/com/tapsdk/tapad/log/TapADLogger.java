// Stand-in for the TapAd SDK's TapADLogger: error lines to android.util.Log.
package com.tapsdk.tapad.log;

import android.util.Log;

public final class TapADLogger {
    private static final String TAG = "TapAD";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
