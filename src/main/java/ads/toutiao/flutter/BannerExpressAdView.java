/*
 * Loads a banner express ad through the shared ExpressAdPlatformView flow and shows it in the
 * view's container. Only the load call differs from the base class, and its channel path comes
 * from BannerChannel.
 */
package ads.toutiao.flutter;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

import com.obvito.lib.flutter.ads.toutiao.AdsToutiaoFlutterPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * A banner express ad inside the view's container.
 * Its channel is BannerChannel.getPath() + "/" + id.
 */
public final class BannerExpressAdView extends ExpressAdPlatformView {

  public BannerExpressAdView(Context context, Activity activity, BinaryMessenger messenger, int id, Map<?, ?> params) {
    super(context, activity, messenger, BannerChannel.getPath(), id, params);
  }

  @Override
  protected void load(TTAdNative adNative, AdSlot slot, TTAdNative.NativeExpressAdListener listener) {
    // Runs from inside the base constructor, so the banner load starts as soon as the view is
    // made.
    adNative.loadBannerExpressAd(slot, listener);
  }

  public static final class Factory extends ExpressAdPlatformView.Factory {
    public Factory(BinaryMessenger messenger) {
      super(messenger);
    }

    /** args must be the Map of creation params. */
    @Override
    public PlatformView create(Context context, int id, Object args) {
      // The context sets up the container; the activity is used to create the SDK's ad loader.
      return new BannerExpressAdView(context, AdsToutiaoFlutterPlugin.Companion.getActivity(), this.messenger, id, (Map<?, ?>) args);
    }
  }
}
