/*
 * Wraps an ad SDK banner as a Flutter platform view. The nested factory builds one instance per
 * view id, and each instance gets its own method channel. Dart drives the banner over that channel
 * with "load", "close" and "error_message" calls, and the SDK listener callbacks are sent back on
 * the same channel as named events. The only mutable state is errorMessage: onNoAD writes it and
 * "error_message" reads it.
 */
package ads.tencent.views;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obvito.lib.flutter.ads.tencent.AdsTencentFlutterPlugin;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public final class BannerPlatformView implements PlatformView, MethodChannel.MethodCallHandler, UnifiedBannerADListener {
    public final UnifiedBannerView bannerView;
    public final MethodChannel channel;
    public final String unitId;
    public String errorMessage;

    public BannerPlatformView(Activity activity, BinaryMessenger messenger, int id, Map<?, ?> params) {
        // If "unit_id" is absent, this yields the text "null" rather than throwing, because
        // String.valueOf turns a null object into that string.
        this.unitId = String.valueOf(params.get("unit_id"));
        bannerView = new UnifiedBannerView(activity, unitId, this);
        // The view id is part of the channel name, so each banner talks on its own channel; for
        // example, id 3 gives "ads_tencent_flutter/banner/3".
        channel = new MethodChannel(messenger, "ads_tencent_flutter/banner/" + id);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void dispose() {
        // The handler is detached before the SDK view is destroyed, so no later Dart call can
        // reach a destroyed banner.
        channel.setMethodCallHandler(null);
        bannerView.destroy();
    }

    @Override
    public UnifiedBannerView getView() {
        return bannerView;
    }

    /**
     * Each listener callback below forwards one argument-less event; note that exposure is
     * reported as "show" and receipt as "load".
     */
    @Override
    public void onADClicked() {
        channel.invokeMethod("click", null);
    }

    @Override
    public void onADCloseOverlay() {
        channel.invokeMethod("close_overlay", null);
    }

    @Override
    public void onADClosed() {
        channel.invokeMethod("close", null);
    }

    @Override
    public void onADExposure() {
        channel.invokeMethod("show", null);
    }

    @Override
    public void onADLeftApplication() {
        channel.invokeMethod("leave_app", null);
    }

    @Override
    public void onADOpenOverlay() {
        channel.invokeMethod("open_overlay", null);
    }

    @Override
    public void onADReceive() {
        channel.invokeMethod("load", null);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        String method = methodCall.method;
        // A null method name falls through to notImplemented, the same as any unknown name.
        if (method != null) {
            switch (method) {
                case "error_message": {
                    // This is null until onNoAD has run, so Dart receives null if no failure has
                    // happened yet.
                    result.success(errorMessage);
                    return;
                }
                case "load": {
                    // The refresh interval is set again on every "load" call, before the request
                    // is made.
                    bannerView.setRefresh(30);
                    bannerView.loadAD();
                    // True only means the request was started; the ad itself arrives later as a
                    // "load" event or a "fail" event.
                    result.success(true);
                    return;
                }
                case "close": {
                    // Only the SDK view is destroyed here; the channel keeps its handler until
                    // dispose, which calls destroy again.
                    bannerView.destroy();
                    result.success(true);
                    return;
                }
            }
        }
        result.notImplemented();
    }

    @Override
    public void onNoAD(AdError error) {
        // The code and message are joined with a space; for example, code 100 and message
        // "timeout" give "100 timeout".
        errorMessage = error.getErrorCode() + " " + error.getErrorMsg();
        channel.invokeMethod("fail", errorMessage);
        Log.i("ads_tencent_flutter", errorMessage);
    }

    public static final class BannerViewFactory extends PlatformViewFactory {
        public final BinaryMessenger messenger;

        public BannerViewFactory(BinaryMessenger messenger) {
            super(StandardMessageCodec.INSTANCE);
            this.messenger = messenger;
        }

        @Override
        public BannerPlatformView create(Context context, int id, Object params) {
            // The SDK view is built with the plugin's stored activity, not with the context passed
            // in.
            Activity activity = AdsTencentFlutterPlugin.Companion.getActivity();

            // The creation params are decoded by StandardMessageCodec and are expected to be a
            // map.
            return new BannerPlatformView(activity, this.messenger, id, (Map<?, ?>) params);
        }
    }
}
