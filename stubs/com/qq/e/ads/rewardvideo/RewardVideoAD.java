// Stand-in for the Tencent ad SDK's com.qq.e.ads.rewardvideo.RewardVideoAD (an ad service that no registry serves):
// a rewarded video ad. Callbacks are posted to the main thread.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private static final int ERROR_EMPTY_UNIT_ID = 1001;
    private static final int ERROR_NOT_LOADED = 1002;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private final RewardVideoADListener listener;
    private final boolean serverVerify;
    private boolean loaded;
    private int shows;

    public RewardVideoAD(Context context, String unitId, RewardVideoADListener listener, boolean serverVerify) {
        this.unitId = unitId;
        this.listener = listener;
        this.serverVerify = serverVerify;
    }

    /** A non-empty unit id gives onADLoad then onVideoCached; an empty one onError. */
    public void loadAD() {
        if (unitId == null || unitId.isEmpty()) {
            final AdError error = new AdError(ERROR_EMPTY_UNIT_ID, "unit id is empty");
            handler.post(() -> listener.onError(error));
            return;
        }
        // Any non-empty unit id loads at once here, with no network request, unlike the SDK, which
        // fetches over the network and may answer onError.
        handler.post(() -> {
            loaded = true;
            listener.onADLoad();
        });
        handler.post(listener::onVideoCached);
    }

    /**
     * A loaded ad gives onADShow, onADExpose, onVideoComplete, onReward, then onADClose, and is used up; otherwise
     * onError. The reward map holds "unit_id" (the unit id) and "trans_id" ("<unit id>-<n>", n counting this ad's
     * shows from 1).
     */
    public void showAD(Activity activity) {
        if (!loaded) {
            final AdError error = new AdError(ERROR_NOT_LOADED, "ad not loaded: " + unitId);
            handler.post(() -> listener.onError(error));
            return;
        }
        loaded = false;
        shows++;
        final Map<String, Object> reward = new HashMap<>();
        reward.put("unit_id", unitId);
        reward.put("trans_id", unitId + "-" + shows);
        // Nothing is played here; all five callbacks come back to back, unlike the SDK, where they
        // follow real playback.
        handler.post(listener::onADShow);
        handler.post(listener::onADExpose);
        handler.post(listener::onVideoComplete);
        handler.post(() -> listener.onReward(reward));
        handler.post(listener::onADClose);
    }
}
