// Stand-in for the Tencent ad SDK's com.qq.e.ads.interstitial3.ExpressInterstitialAdListener (an ad service that no
// registry serves): the callbacks of an express interstitial ad.
package com.qq.e.ads.interstitial3;

import com.qq.e.comm.util.AdError;

public interface ExpressInterstitialAdListener {
    void onAdLoaded();

    void onVideoCached();

    void onShow();

    void onExpose();

    void onClose();

    void onClick();

    void onError(AdError error);

    void onRenderSuccess();

    void onRenderFail();

    void onVideoComplete();
}
