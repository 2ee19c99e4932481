// Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTRewardVideoAd (an ad service no registry serves): a loaded
// reward video. It is blank: shown, it plays to its end at once and grants the slot's reward, reporting on the main
// thread onAdShow, onVideoComplete, onRewardVerify(true, slot's reward amount, slot's reward name, 0, "") and
// onAdClose to the listener set at the time of the show.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TTRewardVideoAd {
    /** A blank video is a plain one, neither playable nor a video with a playable end. */
    private static final int TYPE_NORMAL = 0;

    private final AdSlot slot;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean showDownLoadBar = true;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    public int getRewardVideoAdType() {
        return TYPE_NORMAL;
    }

    /**
     * Kept but never read: the stub draws no bar, while the SDK shows or hides its download bar by
     * this flag.
     */
    public void setShowDownLoadBar(boolean show) {
        this.showDownLoadBar = show;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * In this stub activity, scene and sceneName are ignored and no screen opens, unlike the SDK,
     * which plays the video in its own activity.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        final RewardAdInteractionListener shown = this.listener;
        if (shown == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                shown.onAdShow();
                shown.onVideoComplete();
                shown.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
                shown.onAdClose();
            }
        });
    }
}
