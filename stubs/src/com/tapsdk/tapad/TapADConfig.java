// Stand-in for the TapAd SDK's TapADConfig: the SDK-wide context, set by TapAdSdk.init.
package com.tapsdk.tapad;

import android.content.Context;

public final class TapADConfig {
    public static Context context;
}
