package ads.toutiao.flutter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import ads.overlay.DisplayUtils;

import f.k;
import f.p.c.l;
import f.p.c.q;

/**
 * Loads one splash ad; the view goes to the load callback and events go to the listener, which may
 * be unset.
 */
public final class SplashAd {

  public final TTAdNative adNative;
  public final l<View, k> adLoadedCallback;
  public q<? super SplashAd, ? super String, Object, k> eventListener;

  public SplashAd(Context context, l<? super View, k> onAdLoaded) {
    f.p.d.l.e(context, "context");
    f.p.d.l.e(onAdLoaded, "onAdLoaded");
    this.adLoadedCallback = (l<View, k>) onAdLoaded;
    // uses the application context, so the loader holds no reference to the caller's context.
    this.adNative = ToutiaoSdkManager.INSTANCE.getAdManager().createAdNative(context.getApplicationContext());
  }

  public final l<View, k> getAdLoadedCallback() {
    return this.adLoadedCallback;
  }

  /**
   * width and height are pixels, and fetchDelay is seconds, e.g. 3 becomes a 3000 ms timeout.
   */
  public final void loadSplash(String unitID, boolean isExpress, int fetchDelay, final boolean needDownloadApp, int width, int height) {
    f.p.d.l.e(unitID, "unitID");
    AdSlot.Builder slotBuilder = (new AdSlot.Builder()).setCodeId(unitID).setSupportDeepLink(true);
    // express slots take dp, image slots take raw pixels.
    if (isExpress) {
      slotBuilder.setExpressViewAcceptedSize(DisplayUtils.pxToDp(width), DisplayUtils.pxToDp(height));
    } else {
      slotBuilder.setImageAcceptedSize(width, height);
    }

    TTAdNative loader = this.adNative;
    AdSlot adSlot = slotBuilder.build();
    TTAdNative.SplashAdListener listener = new TTAdNative.SplashAdListener() {
      @MainThread
      public void onError(int code, String error) {
        String errorDescription = code + " " + error;
        Log.e("toutiao/splash", "fail: " + errorDescription);
        SplashAd.this.emit("fail", errorDescription);
      }

      @MainThread
      public void onSplashAdLoad(final TTSplashAd ad) {
        f.p.d.l.e(ad, "ad");
        // the view is handed over before load is emitted, so the load handler binds a view that is
        // already attached.
        SplashAd.this.getAdLoadedCallback().invoke(ad.getSplashView());
        SplashAd.this.emit("load", null);
        // needDownloadApp turns off the ad's own countdown; the factory passes true when it
        // supplies its own countdown view.
        if (needDownloadApp) {
          ad.setNotAllowSdkCountdown();
        }

        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
          public void onAdClicked(View view, int type) {
            f.p.d.l.e(view, "view");
            SplashAd.this.emit("click", null);
          }

          public void onAdShow(View view, int type) {
            f.p.d.l.e(view, "view");
            SplashAd.this.emit("show", null);
          }

          public void onAdSkip() {
            SplashAd.this.emit("skip", null);
          }

          // countdown end and load timeout both emit countdown, which closes the splash.
          public void onAdTimeOver() {
            SplashAd.this.emit("countdown", null);
          }
        });
        // only interaction type 4 gets the logging download listener.
        if (ad.getInteractionType() == 4) {
          ad.setDownloadListener(new SplashDownloadListener());
        }

      }

      @MainThread
      public void onTimeout() {
        Log.e("toutiao/splash", "timeout");
        SplashAd.this.emit("countdown", null);
      }
    };
    loader.loadSplashAd(adSlot, listener, fetchDelay * 1000);
  }

  /**
   * events are dropped while no listener is set, e.g. after fail has cleared it.
   */
  public final void emit(String action, Object arg) {
    q<? super SplashAd, ? super String, Object, k> listener = this.eventListener;
    if (listener != null) {
      listener.b(this, action, arg);
    }

  }

  public final void setEventListener(q<? super SplashAd, ? super String, Object, k> listener) {
    this.eventListener = listener;
  }
}
