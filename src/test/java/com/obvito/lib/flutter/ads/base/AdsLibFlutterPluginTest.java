/*
 * Drives the shared ads_lib_flutter channel through a FlutterHost: splash overlays, presentable
 * ads, engine attach and detach, and two helpers, the weighted picker and the countdown template.
 * Splash tests take a mark from the size of host.toDart before calling, then read only the events
 * sent after that mark, in order. overlay() looks up the AdOverlay that show_splash adds to the
 * activity's content view, and finds none once it closes. AdsRegistry.INSTANCE is a single shared
 * registry, so a test that swaps the activity provider puts back null in a finally block.
 */
package com.obvito.lib.flutter.ads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.overlay.AdOverlay;
import ads.overlay.AdResourceIds;
import ads.overlay.AdsRegistry;
import ads.overlay.CountdownView;
import ads.overlay.Presentable;
import collection.plugin.CenteredImageView;
import example.FlutterHost;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

@RunWith(RobolectricTestRunner.class)
public class AdsLibFlutterPluginTest {
    private static final String ADS = "ads_lib_flutter";
    private FlutterHost host;

    @Before
    public void setUp() {
        host = new FlutterHost();
    }

    /** The methods sent towards Dart on a channel since mark, in order. */
    private List<String> sent(String channel, int mark) {
        List<String> methods = new ArrayList<>();
        for (String[] call : host.toDart.subList(mark, host.toDart.size())) {
            if (call[0].equals(channel)) {
                methods.add(call[1]);
            }
        }
        return methods;
    }

    /**
     * Countdown is fixed at 1 second. Only the vendor map and the minimum present time change
     * between tests.
     */
    private static Map<String, Object> splash(Map<String, Object> vendors, int minPresentDuration) {
        return Map.of("data", Map.of("vendor", vendors, "countdown_seconds", 1, "min_present_duration", minPresentDuration));
    }

    private ViewGroup content() {
        return host.activity.findViewById(android.R.id.content);
    }

    private AdOverlay overlay() {
        // Returns the first AdOverlay child. It returns null when none is attached, which the
        // tests use to see that a splash has closed.
        for (int i = 0; i < content().getChildCount(); i++) {
            if (content().getChildAt(i) instanceof AdOverlay) {
                return (AdOverlay) content().getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showSplashRunsEachVendorToItsClose() {
        // Each vendor takes a new mark, so the events of the previous vendor's run are not
        // counted.
        for (String vendor : new String[]{"toutiao", "tencent"}) {
            int mark = host.toDart.size();
            assertNull(host.call(ADS, "show_splash", splash(Map.of(vendor, Map.of("unit_id", "splash-1", "weight", 1)), 0)).value);
            assertTrue(overlay() != null);
            // After 8000 ms the splash has run from request to close. Only the first five events
            // are compared, in order.
            host.waitMs(8000);
            List<String> events = sent(ADS, mark);
            assertEquals(vendor, List.of("splash_request", "splash_open", "splash_receive", "splash_show", "splash_close"), events.subList(0, 5));
            assertNull(overlay());
            // The close event names the vendor whose ad loaded.
            assertTrue(vendor, sentArguments("splash_close", mark).contains(Map.of("loaded_vendor", vendor)));
        }
    }

    private List<Object> sentArguments(String method, int mark) {
        List<Object> arguments = new ArrayList<>();
        // The index i is used for both host.toDart and host.toDartCalls, which are filled in
        // parallel.
        for (int i = mark; i < host.toDart.size(); i++) {
            if (host.toDart.get(i)[0].equals(ADS) && host.toDart.get(i)[1].equals(method)) {
                arguments.add(host.toDartCalls.get(i).arguments);
            }
        }
        return arguments;
    }

    @Test
    public void aFailedVendorIsReportedAndTheNextTriedThenTheOverlayCloses() {
        int mark = host.toDart.size();
        // An empty unit id makes the only vendor fail. With a minimum time of 0 the overlay closes
        // in the same call, without waiting.
        host.call(ADS, "show_splash", splash(Map.of("toutiao", Map.of("unit_id", "")), 0));
        assertEquals(List.of("splash_request", "splash_open", "splash_fail", "splash_close"), sent(ADS, mark).subList(0, 4));
        assertNull(overlay());
        // The force-close timer ends with the overlay: no second close follows its delay.
        host.waitMs(8500);
        // Even after the wait there is exactly one splash_close.
        assertEquals(1, java.util.Collections.frequency(sent(ADS, mark), "splash_close"));
    }

    @Test
    public void anAppProvidedOverlayIsPresentedWithItsOwnBottomBar() {
        // The provider replaces the default overlay with one the app supplies. The finally block
        // clears it, so later tests get the default again.
        AdsRegistry.INSTANCE.setActivityProvider(activity -> new CenteredImageView(activity, AdResourceIds.countdownIcon));
        try {
            host.call(ADS, "show_splash", splash(Map.of("toutiao", Map.of("unit_id", "splash-1", "weight", 1)), 0));
            CenteredImageView overlay = (CenteredImageView) overlay();
            ImageView image = (ImageView) ((ViewGroup) overlay.getAccessory().getBottomBar()).getChildAt(0);
            // The bottom bar's first child shows the countdown icon resource given to the overlay.
            assertEquals(AdResourceIds.countdownIcon, shadowOf(image.getDrawable()).getCreatedFromResId());
        } finally {
            AdsRegistry.INSTANCE.setActivityProvider(null);
        }
    }

    @Test
    public void theOverlayStaysUpForTheMinimumPresentDurationAndConsumesBack() {
        int mark = host.toDart.size();
        // The vendor fails at once, but the 1500 ms minimum keeps the overlay up.
        host.call(ADS, "show_splash", splash(Map.of("toutiao", Map.of("unit_id", "")), 1500));
        assertFalse(sent(ADS, mark).contains("splash_close"));
        host.waitMs(500);
        assertFalse(sent(ADS, mark).contains("splash_close"));
        // Back is pressed while the overlay is up. The overlay consumes it, so the activity does
        // not finish.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(host.activity.isFinishing());
        // By now 500 + 1300 = 1800 ms have passed, more than the 1500 ms minimum, so the close has
        // been sent.
        host.waitMs(1300);
        assertTrue(sent(ADS, mark).contains("splash_close"));
    }

    @Test
    public void showSplashRejectsWhatItCannotPresent() {
        // No data map gives no_data, and an empty vendor map gives no_vendor.
        assertEquals("no_data", host.call(ADS, "show_splash", Map.of()).errorMessage);
        assertEquals("no_vendor", host.call(ADS, "show_splash", Map.of("data", Map.of("vendor", Map.of()))).errorMessage);
        // "nobody" has no registered maker, and toutiao has no unit_id. With no vendor left to
        // build, the error is invalid_argument with message no_builder.
        FlutterHost.Reply reply = host.call(ADS, "show_splash", Map.of("data", Map.of("vendor", Map.of("nobody", Map.of("unit_id", "1"), "toutiao", Map.of("weight", 1)))));
        assertEquals("invalid_argument", reply.errorCode);
        assertEquals("no_builder", reply.errorMessage);
        // A vendor that its own entry disables is skipped.
        assertEquals("no_builder", host.call(ADS, "show_splash", Map.of("data", Map.of("vendor", Map.of("toutiao", Map.of("unit_id", "1", "enable", false))))).errorMessage);
    }

    @Test
    public void whenTheFirstOfTwoEnginesDetachesTheSecondKeepsTheChannel() {
        // The second engine's messenger ignores everything sent towards Dart. It only serves to
        // receive show_splash.
        BinaryMessenger second = new BinaryMessenger((channel, call) -> { });
        FlutterPlugin.FlutterPluginBinding first = new FlutterPlugin.FlutterPluginBinding(host.application, host.messenger, null);
        AdsLibFlutterPlugin firstPlugin = new AdsLibFlutterPlugin();
        firstPlugin.onAttachedToEngine(first);
        new AdsLibFlutterPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(host.application, second, null));
        // Detaching the first engine must not remove the handler the second engine registered. The
        // no_data error below proves the second one still answers.
        firstPlugin.onDetachedFromEngine(first);
        FlutterHost.Reply reply = new FlutterHost.Reply("second engine show_splash");
        second.send(ADS, new MethodCall("show_splash", Map.of()), reply);
        assertEquals("no_data", reply.errorMessage);
    }

    @Test
    public void unknownPresentablesAreNotFound() {
        assertEquals("not_found", host.call(ADS, "load_presentable", Map.of("vendor", "nobody", "ad_type", "rewarded", "unit_id", "1")).errorMessage);
        assertEquals("not_found", host.call(ADS, "load_presentable", Map.of("vendor", "toutiao", "ad_type", "banner", "unit_id", "1")).errorMessage);
        assertEquals("not_found", host.call(ADS, "show_presentable", Map.of("native_id", "-1", "ad_type", "rewarded")).errorCode);
    }

    @Test
    public void theFirstLoadOutcomeWinsAndAFailedAdCannotBeShown() {
        List<String> shown = new ArrayList<>();
        // The test maker calls both callbacks in both orders, so only the first outcome of each
        // load must count. The maker stays registered in the shared registry.
        AdsRegistry.INSTANCE.registerPresentableMaker("test", "double", (unitId, raw) -> new Presentable() {
            @Override
            public void load(android.app.Activity activity, Function0<Unit> onReceive, Function1<Object, Unit> onFailure) {
                if (unitId.equals("fail-first")) {
                    onFailure.invoke("no fill");
                    onReceive.invoke();
                } else {
                    onReceive.invoke();
                    onFailure.invoke("late failure");
                }
            }

            @Override
            public void show(android.app.Activity activity, Function3<? super Presentable, ? super String, Object, Unit> onEvent) {
                shown.add(unitId);
                onEvent.invoke(this, "close", null);
            }
        });
        FlutterHost.Reply received = host.call(ADS, "load_presentable", Map.of("vendor", "test", "ad_type", "double", "unit_id", "receive-first"));
        // A received ad is answered with its native id as a string.
        assertTrue(received.value instanceof String);
        FlutterHost.Reply failed = host.call(ADS, "load_presentable", Map.of("vendor", "test", "ad_type", "double", "unit_id", "fail-first"));
        // A load that fails first is answered with code fail and the failure text, even though
        // onReceive follows.
        assertEquals("fail", failed.errorCode);
        assertEquals("no fill", failed.errorMessage);
        // A failed ad was dropped, and a shown ad is dropped once it closes.
        String failedId = String.valueOf(Integer.parseInt((String) received.value) + 1);
        assertEquals("not_found", host.call(ADS, "show_presentable", Map.of("native_id", failedId, "ad_type", "double")).errorCode);
        // The show sends close at once, and this drops the ad, so the second show below finds
        // nothing.
        assertEquals(true, host.call(ADS, "show_presentable", Map.of("native_id", received.value, "ad_type", "double")).value);
        assertEquals(List.of("receive-first"), shown);
        assertEquals("not_found", host.call(ADS, "show_presentable", Map.of("native_id", received.value, "ad_type", "double")).errorCode);
    }

    @Test
    public void v1RegistrationServesTheChannelAndShowsPresentables() {
        // A v1 app has no engine binding: the engine that the host attached goes first.
        new AdsLibFlutterPlugin().onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(host.application, host.messenger, null));
        AdsLibFlutterPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return host.messenger;
            }

            @Override
            public android.content.Context context() {
                return host.application;
            }
        });
        assertEquals("no_data", host.call(ADS, "show_splash", Map.of()).errorMessage);
        // show_presentable with no ad_type still answers not_found for an unknown id.
        assertEquals("not_found", host.call(ADS, "show_presentable", Map.of("native_id", "-1")).errorCode);
    }

    @Test
    public void theWeightedPickFollowsTheWeights() {
        // An empty map yields null. A single key is returned even when its weight is 0.
        assertNull(AdOverlay.WeightedPicker.pickWeightedKey(Map.of()));
        assertEquals("only", AdOverlay.WeightedPicker.pickWeightedKey(Map.of("only", 0)));
        // A key of weight 0 is never picked while another key has a positive weight, so 50 picks
        // all give "always".
        Map<String, Integer> weights = new HashMap<>(Map.of("never", 0, "always", 3));
        for (int i = 0; i < 50; i++) {
            assertEquals("always", AdOverlay.WeightedPicker.pickWeightedKey(weights));
        }
        Map<String, Integer> even = Map.of("a", 0, "b", 0);
        // When all weights are 0, one of the keys is still returned.
        assertTrue(even.containsKey(AdOverlay.WeightedPicker.pickWeightedKey(even)));
    }

    @Test
    public void theCountdownTextPutsTheTimeIntoItsFormat() {
        // "{}" in the template is replaced by the time. A template without "{}" is appended after
        // the time, and a null template leaves only the time.
        assertEquals("3s skip", CountdownView.COMPANION.formatTemplate("3", "{}s skip"));
        assertEquals("3 s", CountdownView.COMPANION.formatTemplate("3", " s"));
        assertEquals("3", CountdownView.COMPANION.formatTemplate("3", null));
    }
}
