/*
 * Shows one native express ad in a FrameLayout owned by a Flutter platform view. Dart calls on the
 * channel "ads_tencent_flutter/native/<id>" are load, close and error_message. The SDK's listener
 * callbacks come back to this same object, which swaps the ad view in the container and reports
 * load, show, click, close, leave_app and fail to Dart. adView is the only ad view the container
 * holds, and removeAdView is the one place that destroys it.
 */
package ads.tencent.views;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.obvito.lib.flutter.ads.tencent.AdsTencentFlutterPlugin;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.List;
import java.util.Map;

/**
 * Exposes one native express ad as a Flutter platform view. The view is a container that holds the
 * loaded ad's view. Each view gets its own method channel, so Dart calls and ad events stay tied
 * to that view id.
 */
public final class NativeAdPlatformView implements PlatformView, MethodChannel.MethodCallHandler, NativeExpressADListener {
    public final Activity activity;
    public final FrameLayout container;
    public final MethodChannel channel;
    public final String unitId;
    /**
     * The most recent load request; each load replaces it.
     */
    public NativeExpressAD ad;
    /**
     * The view now in the container, or null before a load, after close and after dispose.
     */
    public NativeExpressADView adView;
    /**
     * Kept after later successful loads, so error_message returns the last failure.
     */
    public String errorMessage;

    public NativeAdPlatformView(Activity activity, BinaryMessenger messenger, int id, Map<?, ?> params) {
        this.activity = activity;
        // String.valueOf turns a missing "unit_id" into the text "null", not a null reference.
        this.unitId = String.valueOf(params.get("unit_id"));
        container = new FrameLayout(activity);
        channel = new MethodChannel(messenger, "ads_tencent_flutter/native/" + id);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void dispose() {
        // The handler is cleared first so that no Dart call arrives while the ad is being
        // destroyed.
        channel.setMethodCallHandler(null);
        removeAdView();
    }

    @Override
    public FrameLayout getView() {
        return container;
    }

    /**
     * Takes the current ad view out of the container and destroys it, if there is one.
     */
    private void removeAdView() {
        if (adView != null) {
            container.removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        String method = methodCall.method;
        if (method != null) {
            switch (method) {
                case "error_message": {
                    // Null until onNoAD has run at least once.
                    result.success(errorMessage);
                    return;
                }
                case "load": {
                    // Each load asks for one ad; its view replaces the one shown before.
                    ad = new NativeExpressAD(activity, unitId, this);
                    ad.loadAD(1);
                    // The reply only says the request was sent; its outcome reaches Dart later as
                    // a load or fail event on this channel.
                    result.success(true);
                    return;
                }
                case "close": {
                    removeAdView();
                    result.success(true);
                    return;
                }
            }
        }
        // Reached for a null method name and for any name not listed above.
        result.notImplemented();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> views) {
        // An empty or null list sends nothing to Dart.
        if (views == null || views.isEmpty()) {
            return;
        }
        // The previous view is taken out and destroyed before the new one goes in, so the
        // container holds one ad view at most.
        removeAdView();
        // Only the first view is used, matching the request for one ad.
        adView = views.get(0);
        container.addView(adView);
        adView.render();
        // load is sent once rendering has been asked for, without waiting for a render result.
        channel.invokeMethod("load", null);
    }

    /**
     * A render result produces no event.
     */
    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
        channel.invokeMethod("show", null);
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        channel.invokeMethod("click", null);
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        // A close for a view that is no longer current leaves the current one in place, but Dart
        // still gets close.
        if (view == adView) {
            removeAdView();
        }
        channel.invokeMethod("close", null);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
        channel.invokeMethod("leave_app", null);
    }

    @Override
    public void onNoAD(AdError error) {
        // The format is "<code> <message>", as in BannerPlatformView.
        errorMessage = error.getErrorCode() + " " + error.getErrorMsg();
        // Dart gets the same text that error_message returns afterwards.
        channel.invokeMethod("fail", errorMessage);
        Log.i("ads_tencent_flutter", errorMessage);
    }

    public static final class Factory extends PlatformViewFactory {
        public final BinaryMessenger messenger;

        public Factory(BinaryMessenger messenger) {
            super(StandardMessageCodec.INSTANCE);
            this.messenger = messenger;
        }

        @Override
        public NativeAdPlatformView create(Context context, int id, Object params) {
            // The ad is built from the plugin's current Activity, not from the Context passed in.
            // The params must be the Map of creation arguments.
            Activity activity = AdsTencentFlutterPlugin.Companion.getActivity();

            return new NativeAdPlatformView(activity, this.messenger, id, (Map<?, ?>) params);
        }
    }
}
