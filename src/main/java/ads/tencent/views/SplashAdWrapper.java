/*
 * Adapts the SDK splash listener to a single three-argument listener. Each callback becomes a
 * string event sent through emitEvent: "tick" carries the remaining milliseconds as a Long, and
 * "fail" carries the text "code message". The SDK ad is created in the constructor, and showIn
 * starts fetching and showing it into a given view group. Events are dropped while no listener is
 * set, either before setEventListener is called or after it is cleared to null.
 */
package ads.tencent.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class SplashAdWrapper implements SplashADListener {
    public final SplashAD splashAd;
    public Function3<? super SplashAdWrapper, ? super String, Object, Unit> eventListener;

    public SplashAdWrapper(Context context, String unitID, int fetchDelay, View container, View skipView) {
        // The fetch delay and the container are fixed here, when the SDK ad is created.
        splashAd = new SplashAD(context, container, unitID, this, fetchDelay, skipView);
    }

    public final void emitEvent(String event, Object o) {
        // A local copy makes the null check and the invocation use the same reference, even if the
        // listener is cleared meanwhile.
        Function3<? super SplashAdWrapper, ? super String, Object, Unit> eventListener = this.eventListener;
        if (eventListener != null) {
            eventListener.invoke(this, event, o);
        }
    }

    public final void showIn(ViewGroup container) {
        splashAd.fetchAndShowIn(container);
    }


    public final void setEventListener(Function3<? super SplashAdWrapper, ? super String, Object, Unit> listener) {
        this.eventListener = listener;
    }

    @Override
    public void onADClicked() {
        emitEvent("click", null);
    }

    @Override
    public void onADDismissed() {
        emitEvent("close", null);
    }

    @Override
    public void onADExposure() {
        emitEvent("show", null);
    }

    @Override
    public void onADLoaded(long timeStamp) {
        // The timestamp is discarded; only the event name is reported.
        emitEvent("load", null);
    }

    @Override
    public void onADPresent() {
        // Presenting is reported as "open" and exposure as "show"; the provider presents its
        // overlay only on "show".
        emitEvent("open", null);
    }

    @Override
    public void onADTick(long ms) {
        // The milliseconds are boxed to a Long, which is the type the provider's tick branch
        // checks for.
        emitEvent("tick", ms);
    }

    @Override
    public void onNoAD(AdError error) {
        emitEvent("fail", error.getErrorCode() + " " + error.getErrorMsg());
    }
}
