// Stand-in for the Tencent ad SDK's com.qq.e.ads.interstitial3.ExpressInterstitialAD (an ad service that no registry
// serves): an express interstitial ad, loaded and shown either full-screen or half-screen. Callbacks are posted to
// the main thread.
package com.qq.e.ads.interstitial3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class ExpressInterstitialAD {
    private static final int ERROR_EMPTY_UNIT_ID = 1001;
    private static final int ERROR_NOT_LOADED = 1002;
    private static final int NONE = 0;
    private static final int HALF_SCREEN = 1;
    private static final int FULL_SCREEN = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private final ExpressInterstitialAdListener listener;
    private int loaded = NONE;

    public ExpressInterstitialAD(Activity activity, String unitId, ExpressInterstitialAdListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public void loadFullScreenAD() {
        load(FULL_SCREEN);
    }

    public void loadHalfScreenAD() {
        load(HALF_SCREEN);
    }

    /**
     * No ad is drawn in the given activity, unlike the SDK; only the callbacks are posted.
     */
    public void showFullScreenAD(Activity activity) {
        show(FULL_SCREEN);
    }

    public void showHalfScreenAD(Activity activity) {
        show(HALF_SCREEN);
    }

    /** A non-empty unit id gives onAdLoaded; an empty one onError. */
    private void load(int mode) {
        if (unitId == null || unitId.isEmpty()) {
            final AdError error = new AdError(ERROR_EMPTY_UNIT_ID, "unit id is empty");
            handler.post(() -> listener.onError(error));
            return;
        }
        // Any non-empty unit id loads at once here, with no network request, unlike the SDK, which
        // fetches the ad over the network and may answer onError.
        handler.post(() -> {
            loaded = mode;
            listener.onAdLoaded();
        });
    }

    /**
     * An ad loaded in the same mode gives onShow, onExpose, then onClose, and is used up; otherwise onError.
     */
    private void show(int mode) {
        if (loaded != mode) {
            final String what = mode == FULL_SCREEN ? "full-screen" : "half-screen";
            final AdError error = new AdError(ERROR_NOT_LOADED, what + " ad not loaded: " + unitId);
            handler.post(() -> listener.onError(error));
            return;
        }
        loaded = NONE;
        handler.post(listener::onShow);
        handler.post(listener::onExpose);
        handler.post(listener::onClose);
    }
}
