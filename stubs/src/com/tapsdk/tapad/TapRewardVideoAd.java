// Stand-in for the TapAd SDK's TapRewardVideoAd: valid once cached until disposed; showing it
// plays through on the main looper as a user who watches to the end sees it, or ends the way a
// test asked for.
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adstandin.AdTestControls;

public final class TapRewardVideoAd {
    private final String rewardName;
    private final int rewardAmount;
    private RewardAdInteractionListener listener;
    private boolean cached;
    private boolean disposed;

    TapRewardVideoAd(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onAdClose(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount, String rewardName,
                int code, String msg);

        void onSkippedVideo(TapRewardVideoAd ad);
    }

    void markCached() {
        cached = true;
    }

    public boolean isValid() {
        return cached && !disposed;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity argument is ignored in this stub, unlike the SDK, which opens its full-screen
     * ad page from that activity; here only the listener calls are posted to the main looper.
     */
    public void showRewardVideoAd(Activity activity) {
        AdTestControls.Ending ending = TapAdSdk.controls.takeEnding();
        new Handler(Looper.getMainLooper()).post(() -> play(ending));
    }

    public void dispose() {
        disposed = true;
    }

    private void play(AdTestControls.Ending ending) {
        RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        l.onAdShow(this);
        l.onAdValidShow(this);
        switch (ending) {
            case SKIPPED:
                l.onSkippedVideo(this);
                break;
            case VIDEO_ERROR:
                l.onVideoError(this);
                return;
            case CLOSED_BEFORE_REWARD:
                break;
            default:
                boolean verified = ending == AdTestControls.Ending.WATCHED;
                l.onVideoComplete(this);
                l.onRewardVerify(this, verified, rewardAmount, rewardName, verified ? 0 : -1,
                        verified ? null : "reward not verified");
        }
        l.onAdClose(this);
    }
}
