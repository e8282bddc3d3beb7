// Stand-in for the Pangle SDK's TTRewardVideoAd: showing it plays through on the main looper as a
// user who watches to the end sees it, or ends the way a test asked for.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import adstandin.AdTestControls;

public final class TTRewardVideoAd {
    private final String rewardName;
    private final int rewardAmount;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored here; the Pangle SDK shows the ad full screen over it, while this
     * stub only makes the listener calls on the main looper.
     */
    public void showRewardVideoAd(Activity activity) {
        AdTestControls.Ending ending = TTAdSdk.controls.takeEnding();
        new Handler(Looper.getMainLooper()).post(() -> play(ending));
    }

    private void play(AdTestControls.Ending ending) {
        RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        l.onAdShow();
        switch (ending) {
            case SKIPPED:
                l.onSkippedVideo();
                break;
            case VIDEO_ERROR:
                l.onVideoError();
                return;
            case CLOSED_BEFORE_REWARD:
                break;
            default:
                boolean verified = ending == AdTestControls.Ending.WATCHED;
                l.onVideoComplete();
                l.onRewardVerify(verified, rewardAmount, rewardName, verified ? 0 : -1,
                        verified ? null : "reward not verified");
                l.onRewardArrived(verified, 0, new Bundle());
        }
        l.onAdClose();
    }
}
