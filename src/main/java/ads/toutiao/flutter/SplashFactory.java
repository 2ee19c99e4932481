/*
 * Builds a PresenterBinder for a splash ad shown in an AdOverlay. createBinder wires a method
 * channel named after the unit id, a SplashAd whose loaded view is added to the overlay root, the
 * overlay's optional countdown container, and a fetch action the binder runs to start loading. A
 * SplashEventHandler then feeds SplashAd events back to the binder. Options come from the params
 * map, with defaults for missing or mistyped values.
 */
package ads.toutiao.flutter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obvito.lib.flutter.ads.toutiao.AdsToutiaoFlutterPlugin;

import ads.overlay.AdOverlay;
import ads.overlay.PresenterBinder;
import ads.overlay.PresenterFactory;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class SplashFactory implements PresenterFactory {

  public final String unitId;
  public final int fetchDelay;
  public final boolean isExpress;

  public SplashFactory(String unitId, Map<?, ?> params) {
    Intrinsics.checkNotNullParameter(unitId, "unitID");
    Intrinsics.checkNotNullParameter(params, "params");
    this.unitId = unitId;
    Object param = params.get("fetch_delay");
    Integer delay;
    if (param instanceof Integer) {
      delay = (Integer)param;
    } else {
      delay = null;
    }

    // Seconds to wait for the ad; 3 when missing or not an Integer.
    this.fetchDelay = delay != null ? delay : 3;
    param = params.get("is_express");
    Boolean express;
    if (param instanceof Boolean) {
      express = (Boolean)param;
    } else {
      express = null;
    }

    // true when missing or not a Boolean.
    this.isExpress = express != null ? express : true;
  }

  @Override
  public PresenterBinder createBinder(final AdOverlay presenter) {
    Intrinsics.checkNotNullParameter(presenter, "presenter");
    final String channelName = "ads_toutiao_flutter/splash/" + this.unitId;
    BinaryMessenger messenger = AdsToutiaoFlutterPlugin.Companion.getMessenger();
    // With no messenger there is no channel, and events are handled only locally.
    MethodChannel methodChannel = messenger != null ? new MethodChannel(messenger, channelName) : null;
    Context context = presenter.getContext();
    Intrinsics.checkNotNullExpressionValue(context, "presenter.context");
    final SplashViewAdder viewAdder = new SplashViewAdder(presenter);
    final SplashAd splashAd = new SplashAd(context, viewAdder);
    // May be null; whether it is present alone decides if the SDK countdown is turned off.
    final ViewGroup countdownContainer = presenter.getAccessory().getCountdownContainer();

    final class FetchAction extends Lambda implements Function0 {
      FetchAction() {
        super(0);
      }

      @Override
      public Object invoke() {
        fetchAndShow();
        return Unit.INSTANCE;
      }

      public final void fetchAndShow() {
        Log.i("ads_toutiao_flutter", channelName + " fetchAndShow: delay=" + SplashFactory.this.fetchDelay);
        // Uses the system display metrics rather than the overlay's context.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        // the ad only gets the screen height left over by the bottom view
        View bottomView = presenter.getAccessory().getBottomBar();
        int bottomHeight;
        if (bottomView != null && bottomView.getLayoutParams() != null) {
          bottomHeight = presenter.bottomBarHeight(bottomView);
        } else {
          bottomHeight = 0;
        }
        // E.g. a 2340-pixel screen with a 160-pixel bar asks for an ad 2180 pixels high and the
        // full screen width.
        int adHeight = screenHeight - bottomHeight;
        splashAd.loadSplash(SplashFactory.this.getUnitId(), SplashFactory.this.isExpress, SplashFactory.this.fetchDelay, countdownContainer != null, displayMetrics.widthPixels, adHeight);
      }
    }

    Function0 fetchAction = new FetchAction();
    PresenterBinder binder = new PresenterBinder(presenter, fetchAction);
    SplashEventHandler eventHandler = new SplashEventHandler(channelName, methodChannel, binder, countdownContainer);
    // The listener is set before the binder is returned, so the first event from a fetch already
    // reaches the handler.
    splashAd.setEventListener(eventHandler);
    return binder;
  }

  public final String getUnitId() {
    return this.unitId;
  }
}
