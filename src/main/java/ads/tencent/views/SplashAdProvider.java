/*
 * Builds splash ads for the overlay presenter. For each overlay, createBinder makes a
 * SplashAdWrapper, a PresenterBinder whose action fetches and shows the ad into the overlay's root
 * view, and a SplashEventHandler. The handler sends every wrapper event to a Dart channel named
 * after the unit id, then drives the binder: "show" presents it, "load" and "fail" report the load
 * result, "close" unbinds it, and "tick" updates the countdown text. A clicked flag is shared
 * between the "click" and "close" events, so that closing after a click is delayed.
 */
package ads.tencent.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obvito.lib.flutter.ads.tencent.AdsTencentFlutterPlugin;

import ads.overlay.AdOverlay;
import ads.overlay.CountdownView;
import ads.overlay.PresenterBinder;
import ads.overlay.PresenterFactory;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.Map;

public final class SplashAdProvider implements PresenterFactory {
    public final String unitId;
    public final int fetchDelay;

    public SplashAdProvider(String unitID, Map<?, ?> params) {
        this.unitId = unitID;

        // The fetch delay is used only if it is an Integer; for example, 5 gives 5, while an
        // absent key or the string "5" gives the default of 3.
        final Object fetchDelay = params.get("fetch_delay");
        final Integer delay = fetchDelay instanceof Integer ? (Integer) fetchDelay : null;
        this.fetchDelay = (delay != null ? delay : 3);
    }

    @Override
    public PresenterBinder createBinder(AdOverlay presenter) {
        // The channel name depends only on the unit id, so overlays for the same unit share one
        // channel name.
        final String channelName = "ads_tencent_flutter/splash/" + unitId;
        final BinaryMessenger messenger = AdsTencentFlutterPlugin.Companion.getMessenger();
        final MethodChannel eventChannel = new MethodChannel(messenger, channelName);
        // The countdown container is made visible but fully transparent, and it is added to the
        // presenter; it becomes opaque on "show" or "fail".
        final ViewGroup container = presenter.getAccessory().getCountdownContainer();
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.setAlpha(0.0f);
            presenter.addView(container);
        }

        final Context context = presenter.getContext();
        // The countdown container is passed to the wrapper as its container view, and the skip
        // view is null.
        final SplashAdWrapper wrapper = new SplashAdWrapper(context, unitId, fetchDelay, container, null);

        // This action is handed to the binder; when invoked, it logs the delay and starts fetching
        // the ad into the accessory root.
        class FetchAndShow extends Lambda<Unit> implements Function0<Unit> {
            public FetchAndShow() {
                // Zero is the arity passed to the Kotlin Lambda base class.
                super(0);
            }

            @Override
            public Unit invoke() {
                fetchAndShow();
                return Unit.INSTANCE;
            }

            public final void fetchAndShow() {
                Log.i("ads_tencent_flutter", channelName + " fetchAndShow: delay=" + SplashAdProvider.this.fetchDelay);
                wrapper.showIn(presenter.getAccessory().getRoot());
            }
        }
        final FetchAndShow fetchAndShow = new FetchAndShow();
        final PresenterBinder binder = new PresenterBinder(presenter, fetchAndShow);
        final TextView countdownView = presenter.getAccessory().getCountdownText();
        // The boolean sits in a mutable box so the handler can set it on "click" and read it later
        // on "close".
        final Ref.BooleanRef clicked = new Ref.BooleanRef();
        clicked.element = false;
        // The handler needs the binder, so it is installed only after the binder exists.
        wrapper.setEventListener(new SplashEventHandler(channelName, eventChannel, clicked, binder, container, countdownView));
        return binder;
    }

    private final class SplashEventHandler extends Lambda<Unit> implements Function3<SplashAdWrapper, String, Object, Unit> {
        private final String channelName;
        private final MethodChannel eventChannel;
        private final Ref.BooleanRef clicked;
        private final PresenterBinder binder;
        private final ViewGroup container;
        private final TextView countdownView;

        public SplashEventHandler(String channelName, MethodChannel eventChannel, Ref.BooleanRef clicked, PresenterBinder binder, ViewGroup container, TextView countdownView) {
            super(3);
            this.channelName = channelName;
            this.eventChannel = eventChannel;
            this.clicked = clicked;
            this.binder = binder;
            this.container = container;
            this.countdownView = countdownView;
        }

        @Override
        public Unit invoke(SplashAdWrapper splashAdWrapper, String s, Object o) {
            handleEvent(splashAdWrapper, s, o);
            return Unit.INSTANCE;
        }

        public final void handleEvent(SplashAdWrapper wrapper, String event, Object o) {
            Log.i("ads_tencent_flutter", channelName + " event: " + event + " " + o);
            // Every event goes to Dart first, with its payload turned into a string; for example,
            // tick 2500 is sent as "2500", and a null payload stays null.
            eventChannel.invokeMethod(event, (o != null ? String.valueOf(o) : null));
            switch (event) {
                case "show":
                    if (container != null) {
                        container.setAlpha(1.0f);
                    }
                    // Only "show" presents the overlay; "open" is sent to Dart only.
                    binder.present();
                    break;
                case "click":
                    clicked.element = true;
                    break;
                case "close":
                    // This clears any handler on the event channel once the ad closes.
                    eventChannel.setMethodCallHandler(null);
                    if (clicked.element) {
                        // After a click, unbinding is delayed by one second and the container is hidden meanwhile.
                        final Context context = binder.getPresenter().getContext();
                        final Looper mainLooper = context.getMainLooper();
                        // The delayed unbind is posted to the main looper of the presenter's
                        // context.
                        new Handler(mainLooper).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                binder.unbind();
                            }
                        }, 1000);
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a click, the overlay is unbound right away.
                        binder.unbind();
                    }
                    break;
                case "tick":
                    if (countdownView != null) {
                        // For example, 2500 gives 2500.0 divided by 1000, which is 2.5 and rounds
                        // up to "3"; 3000 gives "3"; a null or non-Long payload gives "0".
                        final Long remaining = o instanceof Long ? (Long) o : null;
                        final double ms = (remaining != null ? remaining : 0);
                        final String seconds = String.valueOf((int) Math.ceil(ms / 1000));
                        // The seconds text is filled into the presenter's countdown format
                        // template.
                        countdownView.setText(CountdownView.COMPANION.formatTemplate(seconds, binder.getPresenter().getCountdownFormat()));
                    }
                    break;
                case "fail":
                    // The failure is reported, and the skip container is removed from whatever
                    // parent it has.
                    binder.onLoadResult(String.valueOf(o));
                    if (container != null) {
                        container.setAlpha(1.0f);
                        final ViewParent parent = container.getParent();
                        // The cast is done only when the parent really is a ViewGroup; otherwise
                        // no removal is attempted.
                        final ViewGroup group = (ViewGroup) (parent instanceof ViewGroup ? parent : null);
                        if (group != null) {
                            group.removeView(container);
                        }
                    }
                    // Clearing the listener means later wrapper events reach neither Dart nor the
                    // binder.
                    wrapper.setEventListener(null);
                    break;
                case "load":
                    // A successful load is reported.
                    binder.onLoadResult(null);
                    break;
            }
        }
    }
}
