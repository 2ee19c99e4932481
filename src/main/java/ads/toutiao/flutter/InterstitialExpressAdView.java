/*
 * Loads an interstitial express ad through the shared ExpressAdPlatformView flow. Rather than
 * adding the rendered view to the container, it shows the ad over the activity, so the platform
 * view itself stays empty. Its channel path comes from InterstitialChannel.
 */
package ads.toutiao.flutter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import com.obvito.lib.flutter.ads.toutiao.AdsToutiaoFlutterPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * An interstitial express ad shown over the activity; the view's own container stays empty.
 * Its channel is InterstitialChannel.getPath() + "/" + id.
 */
public final class InterstitialExpressAdView extends ExpressAdPlatformView {

  public InterstitialExpressAdView(Context context, Activity activity, BinaryMessenger messenger, int id, Map<?, ?> params) {
    super(context, activity, messenger, InterstitialChannel.getPath(), id, params);
  }

  @Override
  protected void load(TTAdNative adNative, AdSlot slot, TTAdNative.NativeExpressAdListener listener) {
    // Runs from inside the base constructor, so the interstitial load starts as soon as the view
    // is made.
    adNative.loadInteractionExpressAd(slot, listener);
  }

  @Override
  protected void onRendered(TTNativeExpressAd ad, View adView) {
    // Replaces the base placement: the rendered view is not added to the container, and the ad is
    // shown over the activity given at creation. The base class sends load only after this
    // returns.
    ad.showInteractionExpressAd(this.activity);
  }

  public static final class Factory extends ExpressAdPlatformView.Factory {
    public Factory(BinaryMessenger messenger) {
      super(messenger);
    }

    /** args must be the Map of creation params. */
    @Override
    public PlatformView create(Context context, int id, Object args) {
      // The activity comes from the plugin, and it is the one the ad is later shown over.
      return new InterstitialExpressAdView(context, AdsToutiaoFlutterPlugin.Companion.getActivity(), this.messenger, id, (Map<?, ?>) args);
    }
  }
}
