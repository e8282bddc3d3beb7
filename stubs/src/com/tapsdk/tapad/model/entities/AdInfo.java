// Stand-in for the TapAd SDK's AdInfo: the parts of a served ad that the SDK code here reads.
package com.tapsdk.tapad.model.entities;

public class AdInfo {
    public AppInfo appInfo;
    public String trackBackData;
    public long mediaId;
    /** Lottie animation JSON drawn over the ad, or null. */
    public String lottieOverlayJson;

    public String getLottieOverlayJson() {
        return lottieOverlayJson;
    }
}
