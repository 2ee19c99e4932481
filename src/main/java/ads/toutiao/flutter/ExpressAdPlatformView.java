/*
 * Shares the life of the express ad views. The constructor makes the channel and container, builds
 * one ad slot from the creation params, and starts the subclass's load. The loaded ad gets an
 * interaction listener and is rendered; on render success the subclass's onRendered places it and
 * Dart gets load. dispose sets disposed, and an ad that arrives later is destroyed at once.
 */
package ads.toutiao.flutter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.List;
import java.util.Map;

/**
 * One express ad as a Flutter platform view, loaded as soon as the view is made. Its events go to
 * Dart on the channel "<path>/<id>" as load, fail ("code message"), show, click and close.
 * Creation params: unit_id, and express_width / express_height in dp (0 when missing).
 */
public abstract class ExpressAdPlatformView implements PlatformView {

  public final Activity activity;
  public final MethodChannel channel;
  public final FrameLayout container;
  public final String unitId;
  /**
   * The loaded ad, held until dispose destroys it.
   */
  public TTNativeExpressAd ad;
  /**
   * Set only by dispose and read when an ad arrives.
   */
  public boolean disposed;

  protected ExpressAdPlatformView(Context context, Activity activity, BinaryMessenger messenger, String path, int id, Map<?, ?> params) {
    this.activity = activity;
    // The channel is made before load starts, because the load callbacks send on it.
    this.channel = new MethodChannel(messenger, path + "/" + id);
    this.container = new FrameLayout(context);
    // a missing or non-String unit_id becomes the empty string, which fails to load.
    this.unitId = params.get("unit_id") instanceof String ? (String) params.get("unit_id") : "";
    AdSlot slot = new AdSlot.Builder()
        .setCodeId(this.unitId)
        .setSupportDeepLink(true)
        .setAdCount(1)
        .setExpressViewAcceptedSize(dp(params.get("express_width")), dp(params.get("express_height")))
        .build();
    // load is called during this constructor, before any subclass constructor body runs, so an
    // override must not rely on subclass fields.
    TTAdNative adNative = ToutiaoSdkManager.INSTANCE.getAdManager().createAdNative(activity);
    load(adNative, slot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        // The text is the code, a space and the message: code 20001 with message "x" gives "20001
        // x".
        channel.invokeMethod("fail", code + " " + message);
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // Only the first ad of the list is used, matching the slot's count of one.
        onAdLoaded(ads.get(0));
      }
    });
  }

  /** Starts the load of this view's kind of ad. */
  protected abstract void load(TTAdNative adNative, AdSlot slot, TTAdNative.NativeExpressAdListener listener);

  /** Puts the rendered ad on screen, by default in the view's container; called before load is sent. */
  protected void onRendered(TTNativeExpressAd ad, View adView) {
    this.container.addView(adView);
  }

  private static float dp(Object value) {
    // Any Number is accepted: an Integer 300 gives 300f, while a String "300" or a missing key
    // gives 0f.
    return value instanceof Number ? ((Number) value).floatValue() : 0f;
  }

  private void onAdLoaded(final TTNativeExpressAd loaded) {
    // an ad that arrives after dispose is released at once.
    if (this.disposed) {
      loaded.destroy();
      return;
    }
    this.ad = loaded;
    loaded.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
      @Override
      public void onRenderSuccess(View view, float width, float height) {
        // The ad is placed before Dart hears load, so it is already on screen when that event
        // arrives.
        onRendered(loaded, view);
        channel.invokeMethod("load", null);
      }

      @Override
      public void onAdShow(View view, int type) {
        channel.invokeMethod("show", null);
      }

      @Override
      public void onAdClicked(View view, int type) {
        channel.invokeMethod("click", null);
      }

      @Override
      public void onAdDismiss() {
        channel.invokeMethod("close", null);
      }
    });
    // Rendering happens after the listener is set, so no render result is lost.
    loaded.render();
  }

  @Override
  public View getView() {
    return this.container;
  }

  @Override
  public void dispose() {
    this.disposed = true;
    // no Dart call reaches a disposed view.
    this.channel.setMethodCallHandler(null);
    // The ad is read once and the field cleared after destroy, so a second dispose finds nothing
    // to destroy.
    TTNativeExpressAd current = this.ad;
    if (current != null) {
      current.destroy();
      this.ad = null;
    }
  }

  /** What the three views' factories share: the messenger; each view gets the plugin's current activity. */
  public abstract static class Factory extends PlatformViewFactory {
    public final BinaryMessenger messenger;

    protected Factory(BinaryMessenger messenger) {
      super(StandardMessageCodec.INSTANCE);
      this.messenger = messenger;
    }
  }
}
