// Stand-in for the Tencent ad SDK's com.qq.e.ads.rewardvideo.RewardVideoADListener (an ad service that no registry
// serves): the callbacks of a rewarded video ad.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> params);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
