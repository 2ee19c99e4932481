// Stand-in for the Tencent ad SDK's native express ad view, com.qq.e.ads.nativ.NativeExpressADView (an ad service
// that no registry serves): one loaded ad's view, rendered on demand. Callbacks are posted to the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeExpressADListener listener;
    private boolean destroyed;

    NativeExpressADView(Context context, NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Gives onRenderSuccess then onADExposure; a destroyed view does nothing. */
    public void render() {
        if (destroyed) {
            return;
        }
        handler.post(() -> listener.onRenderSuccess(this));
        handler.post(() -> listener.onADExposure(this));
    }

    /** Drops the callbacks not yet delivered; later renders do nothing. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
