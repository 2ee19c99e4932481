package ads.toutiao.flutter;

import android.util.Log;
import android.view.ViewGroup;

import ads.overlay.PresenterBinder;

import f.k;
import f.p.c.q;
import f.p.d.l;
import f.p.d.m;

/**
 * Passes each splash event to the channel when there is one, then drives the binder.
 */
public final class SplashEventHandler extends m implements q {
  public final String channelName;
  public final e.a.d.a.j methodChannel;
  public final PresenterBinder binder;
  public final ViewGroup group;

  public SplashEventHandler(String channelName, e.a.d.a.j methodChannel, PresenterBinder binder, ViewGroup group) {
    super(3);
    this.channelName = channelName;
    this.methodChannel = methodChannel;
    this.binder = binder;
    this.group = group;
  }

  @Override
  public Object b(Object wrapper, Object action, Object arg) {
    this.handleEvent((SplashAd)wrapper, (String)action, arg);
    return k.a;
  }

  public final void handleEvent(SplashAd wrapper, String action, Object arg) {
    l.e(wrapper, "wrapper");
    l.e(action, "event");
    Log.i("ads_toutiao_flutter", this.channelName + " event: " + action + " " + arg);
    e.a.d.a.j channel = this.methodChannel;
    if (channel != null) {
      // arguments reach the channel as strings; a null argument stays null.
      channel.c(action, arg != null ? String.valueOf(arg) : null);
    }

    switch(action) {
      case "fail":
        // fail shows the error text and detaches this handler, so later events from this ad are
        // ignored.
        this.binder.bindText(String.valueOf(arg));
        wrapper.setEventListener(null);
        return;
      case "load":
        // clears any text and adds the countdown view before binding.
        this.binder.bindText(null);
        ViewGroup countdownView = this.group;
        if (countdownView != null) {
          this.binder.getRootView().addView(countdownView);
        }

        this.binder.bind();
        return;
      case "show":
        this.binder.present();
        return;
      case "close":
      // close and countdown fall through to unbind and the closing channel call; every other event
      // stops in the switch.
      case "countdown":
        break;
      default:
        return;
    }

    this.binder.unbind();
    e.a.d.a.j closingChannel = this.methodChannel;
    if (closingChannel != null) {
      closingChannel.e(null);
    }

  }
}
