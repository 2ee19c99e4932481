// Stand-in for the Tencent ad SDK's com.qq.e.ads.splash.SplashAD (an ad service that no registry serves): a splash ad
// that runs for a few seconds, ticking each second, then dismisses itself. Callbacks are posted to the main thread.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final int ERROR_EMPTY_UNIT_ID = 1001;
    private static final int ERROR_NO_CONTAINER = 1004;
    /** How long a shown splash lasts before onADDismissed. */
    private static final long DURATION_MS = 5000;
    /** The interval between two onADTick calls. */
    private static final long TICK_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private final View skipContainer;
    private final View skipView;

    public SplashAD(Context context, View skipContainer, String unitId, SplashADListener listener, int fetchDelay,
                    View skipView) {
        this.skipContainer = skipContainer;
        this.unitId = unitId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
        this.skipView = skipView;
    }

    /**
     * A non-empty unit id and a container give onADLoaded (with the load time, SystemClock.uptimeMillis),
     * onADPresent, onADExposure and onADTick(5000) at once, then onADTick(4000), (3000), (2000), (1000) one second
     * apart, and onADDismissed five seconds after the exposure. An empty unit id or a null container gives onNoAD.
     */
    public void fetchAndShowIn(ViewGroup container) {
        if (unitId == null || unitId.isEmpty()) {
            final AdError error = new AdError(ERROR_EMPTY_UNIT_ID, "unit id is empty");
            handler.post(() -> listener.onNoAD(error));
            return;
        }
        if (container == null) {
            final AdError error = new AdError(ERROR_NO_CONTAINER, "no container to show the splash in");
            handler.post(() -> listener.onNoAD(error));
            return;
        }
        // No ad is fetched or drawn in the container: any non-empty unit id succeeds at once, and
        // fetchDelay and skipView are never read, unlike the SDK, which fetches over the network
        // within fetchDelay.
        handler.post(() -> listener.onADLoaded(SystemClock.uptimeMillis()));
        handler.post(listener::onADPresent);
        handler.post(listener::onADExposure);
        for (long elapsed = 0; elapsed < DURATION_MS; elapsed += TICK_INTERVAL_MS) {
            final long remaining = DURATION_MS - elapsed;
            handler.postDelayed(() -> listener.onADTick(remaining), elapsed);
        }
        handler.postDelayed(listener::onADDismissed, DURATION_MS);
    }
}
