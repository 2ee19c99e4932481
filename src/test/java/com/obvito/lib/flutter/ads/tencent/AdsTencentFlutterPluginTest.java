/*
 * Covers the tencent vendor through both its own ads_tencent_flutter channel and the shared
 * ads_lib_flutter one, using a fresh FlutterHost per test. Rewarded and interstitial ads are
 * loaded and shown by native id, then their events are read on a per-ad channel built from ADS,
 * the ad type and that id. Splash, banner and native views send their events on TC-based channels
 * named by unit or view id. sent() filters the events recorded after a mark, returning method
 * names when no method is given, or that method's arguments otherwise.
 */
package com.obvito.lib.flutter.ads.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.status.SDKStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.overlay.AdOverlay;
import ads.tencent.views.ExpressInterstitialAd;
import ads.tencent.views.InterstitialAd;
import example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class AdsTencentFlutterPluginTest {
    private static final String ADS = "ads_lib_flutter";
    private static final String TC = "ads_tencent_flutter";
    private FlutterHost host;

    @Before
    public void setUp() {
        host = new FlutterHost();
    }

    /** Methods sent on channel since mark; or, given a method, its arguments. */
    private List<Object> sent(String channel, String method, int mark) {
        List<Object> out = new ArrayList<>();
        for (int i = mark; i < host.toDart.size(); i++) {
            String[] c = host.toDart.get(i);
            if (c[0].equals(channel) && (method == null || c[1].equals(method))) {
                // A null method collects method names. Otherwise it collects the arguments of
                // matching calls, read at the same index from host.toDartCalls.
                out.add(method == null ? c[1] : host.toDartCalls.get(i).arguments);
            }
        }
        return out;
    }

    @Test
    public void configAndSdkVersionAnswer() {
        assertEquals(true, host.call(TC, "config", Map.of("app_id", "a1")).value);
        assertEquals(SDKStatus.getIntegrationSDKVersion(), host.call(TC, "sdk_version", Map.of()).value);
    }

    @Test
    public void presentablesLoadShowAndRunToClose() {
        // Each row holds the ad type, the is_express value sent with the load, and the events
        // expected on the ad's own channel. The express interstitial sends show before open, and
        // the other one sends open before show.
        Object[][] cases = {
            {"rewarded", true, List.of("show", "show", "finish", "reward", "close")},
            {"interstitial", true, List.of("show", "open", "close")},
            {"interstitial", false, List.of("open", "show", "close")},
        };
        for (Object[] c : cases) {
            int mark = host.toDart.size();
            Object id = host.call(ADS, "load_presentable", Map.of("vendor", "tencent", "ad_type", c[0], "unit_id", "u1", "is_express", c[1])).value;
            assertTrue(id instanceof String);
            assertEquals(true, host.call(ADS, "show_presentable", Map.of("native_id", id, "ad_type", c[0])).value);
            String channel = ADS + "/" + c[0] + "/" + id;
            assertEquals(c[2], sent(channel, null, mark));
            if (c[0].equals("rewarded")) {
                // trans_id is the unit id followed by "-1".
                assertEquals(List.of(Map.of("unit_id", "u1", "trans_id", "u1-1")), sent(channel, "reward", mark));
            }
        }
        FlutterHost.Reply failed = host.call(ADS, "load_presentable", Map.of("vendor", "tencent", "ad_type", "rewarded", "unit_id", ""));
        assertEquals("fail", failed.errorCode);
        // An empty unit id fails with code fail and a message made of a number and the reason.
        assertEquals("1001 unit id is empty", failed.errorMessage);
    }

    @Test
    public void showSplashRunsToCloseWithTicks() {
        int mark = host.toDart.size();
        host.call(ADS, "show_splash", Map.of("data", Map.of("vendor", Map.of("tencent", Map.of("unit_id", "s1", "weight", 1)))));
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        AdOverlay overlay = (AdOverlay) content.getChildAt(content.getChildCount() - 1);
        TextView countdown = overlay.getAccessory().getCountdownText();
        // No countdown_seconds is given, and the countdown text starts at "5".
        assertEquals("5", countdown.getText().toString());
        host.waitMs(6000);
        String channel = TC + "/splash/s1";
        assertEquals(List.of("load", "open", "show", "tick", "tick", "tick", "tick", "tick", "close"), sent(channel, null, mark));
        // Ticks carry the milliseconds left, falling by 1000 from 5000. The text has reached "1"
        // by the end.
        assertEquals(List.of("5000", "4000", "3000", "2000", "1000"), sent(channel, "tick", mark));
        assertEquals("1", countdown.getText().toString());
        assertEquals(List.of("splash_request", "splash_open", "splash_receive", "splash_show", "splash_close"), sent(ADS, null, mark).subList(0, 5));
    }

    @Test
    public void bannerLoadsShowsReportsFailureAndCloses() {
        int mark = host.toDart.size();
        String b = TC + "/banner";
        // View id 7 becomes part of the view's own channel name, b + "/7".
        host.createView(b, 7, Map.of("unit_id", "b1"));
        assertEquals(true, host.call(b + "/7", "load", Map.of()).value);
        assertEquals(List.of("load", "show"), sent(b + "/7", null, mark));
        host.createView(b, 8, Map.of("unit_id", ""));
        host.call(b + "/8", "load", Map.of());
        assertEquals(List.of("fail"), sent(b + "/8", null, mark));
        // error_message answers with the text of the view's last failure.
        assertEquals("1001 unit id is empty", host.call(b + "/8", "error_message", null).value);
        assertEquals(true, host.call(b + "/7", "close", null).value);
    }

    @Test
    public void nativeViewSendsLoadThenShow() {
        int mark = host.toDart.size();
        host.createView(TC + "/native", 9, Map.of("unit_id", "n1"));
        assertEquals(true, host.call(TC + "/native/9", "load", Map.of()).value);
        assertEquals(List.of("load", "show"), sent(TC + "/native/9", null, mark));
    }

    @Test
    public void onlyAnExplicitFalsePicksTheNonExpressInterstitial() {
        var f = AdsTencentFlutterPlugin.InterstitialFactory.INSTANCE;
        // Only a Boolean false picks InterstitialAd. A missing key, or the string "false", keeps
        // the express ad.
        assertTrue(f.invoke("u", Map.of("is_express", false)) instanceof InterstitialAd);
        assertTrue(f.invoke("u", Map.of()) instanceof ExpressInterstitialAd);
        assertTrue(f.invoke("u", Map.of("is_express", "false")) instanceof ExpressInterstitialAd);
    }
}
