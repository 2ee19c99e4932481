/*
 * Adapts the SDK reward video ad to FullScreenAdBase. The serverVerify flag is passed to the SDK
 * constructor, and it defaults to false in the one-argument constructor. loadAd creates and
 * requests a new ad, and showAd plays it only if one has been created. Both onADShow and
 * onADExpose emit "show", so the event handler may see "show" twice.
 */
package ads.tencent.views;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public final class RewardVideoAd extends FullScreenAdBase implements RewardVideoADListener {
    public final String unitId;
    public final boolean serverVerify;
    public RewardVideoAD rewardVideoAd;

    public RewardVideoAd(String unitID, boolean serverVerify) {
        unitId = unitID;
        this.serverVerify = serverVerify;
    }

    public RewardVideoAd(String unitID) {
        this(unitID, false);
    }

    @Override
    public void loadAd(Activity activity) {
        // A new SDK ad is created per load; serverVerify is fixed when this object is constructed.
        rewardVideoAd = new RewardVideoAD(activity, unitId, this, serverVerify);
        rewardVideoAd.loadAD();
    }

    @Override
    public void showAd(Activity activity) {
        if (rewardVideoAd != null) {
            rewardVideoAd.showAD(activity);
        }
    }

    @Override
    public void onADLoad() {
        // This callback only logs, so the load callbacks stay pending at this point.
        Log.d("ads_tencent_flutter", "rewarded(" + unitId + ") loaded");
    }

    // The ad counts as received only once its video is cached.
    @Override
    public void onVideoCached() {
        emitEvent("receive", null);
    }

    @Override
    public void onADShow() {
        emitEvent("show", null);
    }

    @Override
    public void onADExpose() {
        emitEvent("show", null);
    }

    @Override
    public void onVideoComplete() {
        emitEvent("finish", null);
    }

    @Override
    public void onADClick() {
        emitEvent("click", null);
    }

    @Override
    public void onReward(Map<String, Object> params) {
        // The SDK's reward map is passed on unchanged as the event payload.
        emitEvent("reward", params);
    }

    @Override
    public void onADClose() {
        emitEvent("close", null);
    }

    @Override
    public void onError(AdError error) {
        // The failure text is the error code, a space, then the message.
        emitEvent("fail", error.getErrorCode() + " " + error.getErrorMsg());
    }
}
