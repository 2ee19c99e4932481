/*
 * Base class for full-screen ads. It routes every subclass event through one listener field,
 * eventListener. load installs a ResultCallback there and then calls the subclass's loadAd; show
 * replaces it with the caller's handler and then calls showAd. As a result, an event emitted
 * before show can only resolve the load callbacks, and after show every event goes to the caller.
 * Subclasses create their SDK ad in loadAd, so load must run before show has anything to display.
 */
package ads.tencent.views;

import android.app.Activity;

import ads.overlay.Presentable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

public abstract class FullScreenAdBase implements Presentable {
    public Function3<? super Presentable, ? super String, Object, Unit> eventListener;

    @Override
    public void load(Activity activity, Function0<Unit> onReceive, Function1<Object, Unit> onFailure) {
        // The listener is installed before loadAd, so callbacks fired during the load request are
        // already caught.
        eventListener = new ResultCallback(onReceive, onFailure);
        loadAd(activity);
    }

    public abstract void loadAd(Activity activity);

    @Override
    public void show(Activity activity, Function3<? super Presentable, ? super String, Object, Unit> onEvent) {
        // Swapping the listener here means a late "load" or "fail" arriving after show goes to the
        // caller's handler, not to the load callbacks.
        eventListener = onEvent;
        showAd(activity);
    }

    public abstract void showAd(Activity activity);

    public final void emitEvent(String event, Object o) {
        // A local copy makes the null check and the invocation use the same reference.
        Function3<? super Presentable, ? super String, Object, Unit> eventListener = this.eventListener;
        if (eventListener != null) {
            eventListener.invoke(this, event, o);
        }
    }

    // While loading, only "receive" (or "load", which the interstitials report) and "fail" reach the
    // caller; other events are ignored.
    private final class ResultCallback extends Lambda<Unit> implements Function3<Presentable, String, Object, Unit> {
        private final Function0<Unit> onReceive;
        private final Function1<Object, Unit> onFailure;

        public ResultCallback(Function0<Unit> onReceive, Function1<Object, Unit> onFailure) {
            // The value 3 is the arity passed to the Kotlin Lambda base class.
            super(3);

            this.onReceive = onReceive;
            this.onFailure = onFailure;
        }

        @Override
        public Unit invoke(Presentable presentable, String s, Object o) {
            onEvent(presentable, s, o);
            return Unit.INSTANCE;
        }

        public final void onEvent(Presentable ad, String event, Object o) {
            switch (event) {
                case "receive":
                case "load":
                    // The callback stays installed after a receive, so a "fail" that arrives
                    // before show also calls onFailure.
                    this.onReceive.invoke();
                    break;
                case "fail":
                    this.onFailure.invoke(o);
                    break;
            }
        }
    }
}
