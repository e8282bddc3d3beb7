// Stand-in for the Pangle SDK's TTAdNative: answers each load on the main looper, with the error a
// test asked for, or else with a loaded ad (a reward ad is then reported cached).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /**
     * Unlike the Pangle SDK, which requests an ad for the slot's code id from its servers, this
     * stub never fetches: it reads only the reward name and amount and answers on the main looper.
     */
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        Object[] error = TTAdSdk.controls.takeLoadError();
        if (error != null) {
            mainHandler.post(() -> listener.onError((Integer) error[0], (String) error[1]));
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd(adSlot.rewardName, adSlot.rewardAmount);
        mainHandler.post(() -> listener.onRewardVideoAdLoad(ad));
        mainHandler.post(() -> listener.onRewardVideoCached(ad));
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    private void loadExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        Object[] error = TTAdSdk.controls.takeLoadError();
        if (error != null) {
            mainHandler.post(() -> listener.onError((Integer) error[0], (String) error[1]));
            return;
        }
        List<TTNativeExpressAd> ads = new ArrayList<>();
        ads.add(new TTNativeExpressAd(context, adSlot.expressWidthDp, adSlot.expressHeightDp));
        mainHandler.post(() -> listener.onNativeExpressAdLoad(ads));
    }
}
