/*
 * Loads a splash ad for a unit id and turns the SDK's load, interaction and timeout callbacks into
 * named events sent to one replaceable listener. The constructor creates the loader from the
 * application context, and loadSplash builds the slot and starts the request. When the ad loads,
 * its view goes to the constructor callback before the load event is emitted. Events raised while
 * no listener is set are dropped.
 */
package ads.toutiao.flutter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import ads.overlay.DisplayUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class SplashAd {

  public final TTAdNative adNative;
  public final Function1<View, Unit> adLoadedCallback;
  /**
   * Set after construction and may be cleared to null to stop delivery; emit reads it once per
   * call.
   */
  public Function3<? super SplashAd, ? super String, Object, Unit> eventListener;

  public SplashAd(Context context, Function1<? super View, Unit> onAdLoaded) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(onAdLoaded, "onAdLoaded");
    this.adLoadedCallback = (Function1<View, Unit>) onAdLoaded;
    this.adNative = ToutiaoSdkManager.INSTANCE.getAdManager().createAdNative(context.getApplicationContext());
  }

  public final Function1<View, Unit> getAdLoadedCallback() {
    return this.adLoadedCallback;
  }

  public final void loadSplash(String unitID, boolean isExpress, int fetchDelay, final boolean ownCountdown, int width, int height) {
    Intrinsics.checkNotNullParameter(unitID, "unitID");
    AdSlot.Builder slotBuilder = (new AdSlot.Builder()).setCodeId(unitID).setSupportDeepLink(true);
    // Express slots take sizes passed through DisplayUtils.px; image slots take the raw width and
    // height.
    if (isExpress) {
      slotBuilder.setExpressViewAcceptedSize(DisplayUtils.px(width), DisplayUtils.px(height));
    } else {
      slotBuilder.setImageAcceptedSize(width, height);
    }

    AdSlot adSlot = slotBuilder.build();
    TTAdNative.SplashAdListener listener = new TTAdNative.SplashAdListener() {
      @MainThread
      public void onError(int code, String error) {
        // The fail argument joins code and message with a space.
        String errorDescription = code + " " + error;
        Log.e("toutiao/splash", "fail: " + errorDescription);
        SplashAd.this.emit("fail", errorDescription);
      }

      @MainThread
      public void onSplashAdLoad(final TTSplashAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        SplashAd.this.getAdLoadedCallback().invoke(ad.getSplashView());
        SplashAd.this.emit("load", null);
        // ownCountdown turns off the ad's own countdown; the factory passes true when it
        // supplies its own countdown view.
        if (ownCountdown) {
          ad.setNotAllowSdkCountdown();
        }

        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
          public void onAdClicked(View view, int type) {
            Intrinsics.checkNotNullParameter(view, "view");
            SplashAd.this.emit("click", null);
          }

          public void onAdShow(View view, int type) {
            Intrinsics.checkNotNullParameter(view, "view");
            SplashAd.this.emit("show", null);
          }

          public void onAdSkip() {
            SplashAd.this.emit("skip", null);
          }

          public void onAdTimeOver() {
            SplashAd.this.emit("countdown", null);
          }
        });
        // Only interaction type 4 gets a download listener, and that listener only logs.
        if (ad.getInteractionType() == 4) {
          ad.setDownloadListener(new SplashDownloadListener());
        }

      }

      @MainThread
      public void onTimeout() {
        Log.e("toutiao/splash", "timeout");
        // A timeout is reported as countdown, the same event as a finished countdown, so handlers
        // end the splash in either case.
        SplashAd.this.emit("countdown", null);
      }
    };
    // fetchDelay is given in seconds and passed on in milliseconds, e.g. 3 becomes 3000.
    this.adNative.loadSplashAd(adSlot, listener, fetchDelay * 1000);
  }

  public final void emit(String action, Object arg) {
    Function3<? super SplashAd, ? super String, Object, Unit> listener = this.eventListener;
    if (listener != null) {
      listener.invoke(this, action, arg);
    }

  }

  public final void setEventListener(Function3<? super SplashAd, ? super String, Object, Unit> listener) {
    this.eventListener = listener;
  }
}
