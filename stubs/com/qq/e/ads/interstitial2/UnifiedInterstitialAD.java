// Stand-in for the Tencent ad SDK's com.qq.e.ads.interstitial2.UnifiedInterstitialAD (an ad service that no registry
// serves): an interstitial ad. Callbacks are posted to the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private static final int ERROR_EMPTY_UNIT_ID = 1001;
    private static final int ERROR_NOT_LOADED = 1002;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String unitId, UnifiedInterstitialADListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    /** A non-empty unit id gives onADReceive; an empty one onNoAD. */
    public void loadAD() {
        if (unitId == null || unitId.isEmpty()) {
            final AdError error = new AdError(ERROR_EMPTY_UNIT_ID, "unit id is empty");
            handler.post(() -> listener.onNoAD(error));
            return;
        }
        // Any non-empty unit id loads at once in this stub, with no network request, unlike the
        // SDK, which fetches the ad over the network and may answer onNoAD.
        handler.post(() -> {
            loaded = true;
            listener.onADReceive();
        });
    }

    /** A loaded ad gives onADOpened, onADExposure, then onADClosed, and is used up; otherwise onNoAD. */
    public void showAsPopupWindow(Activity activity) {
        if (!loaded) {
            final AdError error = new AdError(ERROR_NOT_LOADED, "ad not loaded: " + unitId);
            handler.post(() -> listener.onNoAD(error));
            return;
        }
        loaded = false;
        handler.post(listener::onADOpened);
        handler.post(listener::onADExposure);
        handler.post(listener::onADClosed);
    }
}
