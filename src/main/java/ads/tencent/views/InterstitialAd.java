/*
 * Adapts the SDK unified interstitial to FullScreenAdBase. loadAd creates and requests a new ad,
 * and showAd displays it as a popup window once it exists. The SDK callbacks are mapped to named
 * events through emitEvent.
 */
package ads.tencent.views;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public final class InterstitialAd extends FullScreenAdBase implements UnifiedInterstitialADListener {
    public final String unitId;
    public UnifiedInterstitialAD ad;

    public InterstitialAd(String unitID) {
        unitId = unitID;
    }


    @Override
    public void loadAd(Activity activity) {
        ad = new UnifiedInterstitialAD(activity, unitId, this);
        ad.loadAD();
    }

    @Override
    public void showAd(Activity activity) {
        if (ad != null) {
            ad.showAsPopupWindow(activity);
        }
    }

    @Override
    public void onADReceive() {
        // Receipt is reported as "load", which the load callback accepts in the same way as
        // "receive".
        emitEvent("load", null);
    }

    @Override
    public void onVideoCached() {
        emitEvent("video_cached", null);
    }

    @Override
    public void onNoAD(AdError error) {
        emitEvent("fail", error.getErrorCode() + " " + error.getErrorMsg());
    }

    @Override
    public void onADOpened() {
        // Opening is reported as "open" and exposure as "show", so the handler can tell the two
        // apart.
        emitEvent("open", null);
    }

    @Override
    public void onADExposure() {
        emitEvent("show", null);
    }

    @Override
    public void onADClicked() {
        emitEvent("click", null);
    }

    @Override
    public void onADLeftApplication() {
        emitEvent("leave_app", null);
    }

    @Override
    public void onADClosed() {
        emitEvent("close", null);
    }

    /**
     * Render outcomes emit nothing.
     */
    @Override
    public void onRenderSuccess() {
    }

    @Override
    public void onRenderFail() {
    }
}
