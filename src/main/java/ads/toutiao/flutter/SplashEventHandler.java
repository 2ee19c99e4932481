/*
 * Receives splash events, forwards each one to the Flutter method channel when one exists, and
 * drives the overlay binder's lifecycle from them. fail and load settle the load result, show
 * presents, and close or countdown end the session by unbinding and removing the channel's call
 * handler. Any other event is only forwarded.
 */
package ads.toutiao.flutter;

import android.util.Log;
import android.view.ViewGroup;

import ads.overlay.PresenterBinder;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SplashEventHandler extends Lambda implements Function3 {
  public final String channelName;
  public final MethodChannel methodChannel;
  public final PresenterBinder binder;
  public final ViewGroup countdownContainer;

  public SplashEventHandler(String channelName, MethodChannel methodChannel, PresenterBinder binder, ViewGroup countdownContainer) {
    // The 3 is the Lambda arity, matching the three arguments of invoke.
    super(3);
    this.channelName = channelName;
    this.methodChannel = methodChannel;
    this.binder = binder;
    this.countdownContainer = countdownContainer;
  }

  @Override
  public Object invoke(Object wrapper, Object action, Object arg) {
    this.handleEvent((SplashAd)wrapper, (String)action, arg);
    return Unit.INSTANCE;
  }

  public final void handleEvent(SplashAd wrapper, String action, Object arg) {
    Intrinsics.checkNotNullParameter(wrapper, "wrapper");
    Intrinsics.checkNotNullParameter(action, "event");
    Log.i("ads_toutiao_flutter", this.channelName + " event: " + action + " " + arg);
    if (this.methodChannel != null) {
      // The argument is sent as its string form, or as null when absent.
      this.methodChannel.invokeMethod(action, arg != null ? String.valueOf(arg) : null);
    }

    switch(action) {
      case "fail":
        // fail reports the error and detaches this handler, so later events from this ad are
        // ignored.
        this.binder.onLoadResult(String.valueOf(arg));
        wrapper.setEventListener(null);
        return;
      case "load":
        // reports the load and adds the countdown view before binding.
        this.binder.onLoadResult(null);
        if (this.countdownContainer != null) {
          this.binder.getPresenter().addView(this.countdownContainer);
        }

        this.binder.bind();
        return;
      case "show":
        // Presenting waits until the SDK reports the ad shown, which comes after bind on load.
        this.binder.present();
        return;
      case "close":
      case "countdown":
        break;
      default:
        return;
    }

    // Reached only for close and countdown; after this the channel handles no more incoming calls.
    this.binder.unbind();
    if (this.methodChannel != null) {
      this.methodChannel.setMethodCallHandler(null);
    }

  }
}
