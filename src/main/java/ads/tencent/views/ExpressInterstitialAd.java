/*
 * Adapts the SDK express interstitial to FullScreenAdBase. The fullScreen flag picks full-screen
 * or half-screen mode, and the same mode is used for both loading and showing. showAd does nothing
 * until loadAd has created the ad. Every SDK callback that produces an event goes through
 * emitEvent.
 */
package ads.tencent.views;

import android.app.Activity;

import com.qq.e.ads.interstitial3.ExpressInterstitialAD;
import com.qq.e.ads.interstitial3.ExpressInterstitialAdListener;
import com.qq.e.comm.util.AdError;

public final class ExpressInterstitialAd extends FullScreenAdBase implements ExpressInterstitialAdListener {
    public final String unitId;
    public final boolean fullScreen;
    public ExpressInterstitialAD ad;

    public ExpressInterstitialAd(String unitID, boolean fullScreen) {
        unitId = unitID;
        this.fullScreen = fullScreen;
    }

    @Override
    public void loadAd(Activity activity) {
        // A new SDK ad is created on each load and replaces any earlier one.
        ad = new ExpressInterstitialAD(activity, unitId, this);
        if (fullScreen) {
            ad.loadFullScreenAD();
        } else {
            ad.loadHalfScreenAD();
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (fullScreen) {
            if (ad != null) {
                ad.showFullScreenAD(activity);
            }
        } else {
            if (ad != null) {
                ad.showHalfScreenAD(activity);
            }
        }
    }

    @Override
    public void onAdLoaded() {
        emitEvent("load", null);
    }

    @Override
    public void onVideoCached() {
        emitEvent("video_cached", null);
    }

    @Override
    public void onShow() {
        emitEvent("show", null);
    }

    @Override
    public void onExpose() {
        // Exposure is reported as "open", while onShow reports "show".
        emitEvent("open", null);
    }

    @Override
    public void onClose() {
        emitEvent("close", null);
    }

    @Override
    public void onClick() {
        emitEvent("click", null);
    }

    @Override
    public void onError(AdError error) {
        // The failure text is the error code, a space, then the message.
        emitEvent("fail", error.getErrorCode() + " " + error.getErrorMsg());
    }

    /**
     * Neither render outcome emits an event, so the load result depends only on onAdLoaded or
     * onError.
     */
    @Override
    public void onRenderSuccess() {
    }

    @Override
    public void onRenderFail() {
    }

    @Override
    public void onVideoComplete() {
        emitEvent("finish", null);
    }
}
