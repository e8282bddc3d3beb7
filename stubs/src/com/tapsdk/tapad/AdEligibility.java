// Stand-in for the TapAd SDK's AdEligibility: whether an ad gets the player view.
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class AdEligibility {
    /** An app ad (one that carries app info) is eligible. */
    public static boolean isEligible(AdInfo adInfo) {
        return adInfo != null && adInfo.appInfo != null;
    }
}
