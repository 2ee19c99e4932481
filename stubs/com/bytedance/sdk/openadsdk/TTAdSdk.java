// Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTAdSdk (an ad service no registry serves): starts the SDK
// with a config and hands out its manager. init keeps the config and reports, on the main thread, success, or a
// failure when the config has no app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    /** The config of the last init, null before any. */
    public static TTAdConfig getConfig() {
        return config;
    }

    /**
     * The stub ignores context and fails only on an empty app id; the SDK needs the context to
     * start.
     */
    public static void init(Context context, final TTAdConfig adConfig, final InitCallback callback) {
        config = adConfig;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (adConfig == null || TextUtils.isEmpty(adConfig.appId)) {
                    callback.fail(1, "app id is empty");
                } else {
                    callback.success();
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
