// Stand-in for the Tencent ad SDK's com.qq.e.ads.banner2.UnifiedBannerView (an ad service that no registry serves):
// a banner ad that is itself a view. Callbacks are posted to the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private static final int ERROR_EMPTY_UNIT_ID = 1001;
    private static final int ERROR_DESTROYED = 1003;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private final UnifiedBannerADListener listener;
    private int refreshSeconds;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String unitId, UnifiedBannerADListener listener) {
        super(activity);
        this.unitId = unitId;
        this.listener = listener;
    }

    /** Stores the refresh interval, in seconds. */
    public void setRefresh(int seconds) {
        // The stub never reloads on this interval, unlike the SDK, which refreshes the banner by
        // itself every so many seconds.
        refreshSeconds = seconds;
    }

    /** A non-empty unit id gives onADReceive then onADExposure; an empty one, or a destroyed banner, onNoAD. */
    public void loadAD() {
        if (destroyed) {
            final AdError error = new AdError(ERROR_DESTROYED, "banner destroyed: " + unitId);
            handler.post(() -> listener.onNoAD(error));
            return;
        }
        if (unitId == null || unitId.isEmpty()) {
            final AdError error = new AdError(ERROR_EMPTY_UNIT_ID, "unit id is empty");
            handler.post(() -> listener.onNoAD(error));
            return;
        }
        handler.post(listener::onADReceive);
        handler.post(listener::onADExposure);
    }

    /** Drops the callbacks not yet delivered; later loads fail. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
