// Stand-in for the TapAd SDK's TapAdNative: answers each reward load on the main looper, with the
// error a test asked for, or else with a loaded ad that is then reported cached.
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

public final class TapAdNative {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TapAdNative() {
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        Object[] error = TapAdSdk.controls.takeLoadError();
        if (error != null) {
            mainHandler.post(() -> listener.onError((Integer) error[0], (String) error[1]));
            return;
        }
        TapRewardVideoAd ad = new TapRewardVideoAd(request.rewardName, request.rewardAmount);
        mainHandler.post(() -> listener.onRewardVideoAdLoad(ad));
        mainHandler.post(() -> {
            ad.markCached();
            listener.onRewardVideoCached(ad);
        });
    }
}
