// Stand-in for the Tencent ad SDK's native express ad, com.qq.e.ads.nativ.NativeExpressAD (an ad service that no
// registry serves): loads ready-made ad views. Callbacks are posted to the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private static final int ERROR_EMPTY_UNIT_ID = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String unitId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, String unitId, NativeExpressADListener listener) {
        this.context = context;
        this.unitId = unitId;
        this.listener = listener;
    }

    /** A non-empty unit id gives onADLoaded with count views (at least one); an empty one onNoAD. */
    public void loadAD(int count) {
        if (unitId == null || unitId.isEmpty()) {
            final AdError error = new AdError(ERROR_EMPTY_UNIT_ID, "unit id is empty");
            handler.post(() -> listener.onNoAD(error));
            return;
        }
        // Always exactly max(1, count) views, with no network request, so a count of 0 still
        // yields one; the SDK fetches over the network and may return fewer or none.
        final int n = Math.max(1, count);
        handler.post(() -> {
            final List<NativeExpressADView> views = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                views.add(new NativeExpressADView(context, listener));
            }
            listener.onADLoaded(views);
        });
    }
}
