/*
 * Covers the toutiao vendor: registering the SDK on ads_toutiao_flutter, its views, rewarded ads
 * and splash on the shared ads_lib_flutter channel, and the defaults that SplashFactory applies.
 * Each test uses a fresh FlutterHost. sent() collects method names on a channel from the whole
 * recorded history, without a mark, so channel names must be unique within a test. The layout test
 * swaps the shared AdsRegistry activity provider and puts back null in a finally block, so other
 * tests get the default overlay.
 */
package com.obvito.lib.flutter.ads.toutiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.overlay.AdOverlay;
import ads.overlay.AdsRegistry;
import ads.toutiao.flutter.BannerChannel;
import ads.toutiao.flutter.ExpressAdPlatformView;
import ads.toutiao.flutter.InterstitialChannel;
import ads.toutiao.flutter.NativeChannel;
import ads.toutiao.flutter.RewardedAd;
import ads.toutiao.flutter.SplashFactory;
import example.FlutterHost;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AdsToutiaoFlutterPluginTest {
    private static final String TT = "ads_toutiao_flutter";
    private static final String ADS = "ads_lib_flutter";
    private FlutterHost host;

    @Before
    public void setUp() {
        host = new FlutterHost();
    }

    private List<String> sent(String channel) {
        List<String> methods = new ArrayList<>();
        for (String[] call : host.toDart) {
            if (call[0].equals(channel)) {
                methods.add(call[1]);
            }
        }
        return methods;
    }

    @Test
    public void registerStartsTheSdkWithTheTrimmedSettingsAndRejectsBlanks() {
        // The spaces around the app id are trimmed before it reaches the config, and the network
        // type list becomes an int array.
        assertEquals(true, host.call(TT, "register", Map.of("app_id", " a1 ", "app_name", "App", "debug", true, "direct_download_network_type", List.of(4, 5))).value);
        TTAdConfig config = TTAdSdk.getConfig();
        assertEquals("a1", config.appId);
        assertEquals("App", config.appName);
        assertTrue(config.debug);
        assertArrayEquals(new int[]{4, 5}, config.directDownloadNetworkType);
        // A blank app id or app name is rejected with its own code. The assertSame below shows
        // that a rejected register leaves the earlier config in place.
        assertEquals("invalid_app_id", host.call(TT, "register", Map.of("app_id", "  ", "app_name", "App")).errorCode);
        assertEquals("invalid_app_name", host.call(TT, "register", Map.of("app_id", "a2", "app_name", "  ")).errorCode);
        assertSame(config, TTAdSdk.getConfig());
    }

    @Test
    public void sdkVersionAndPermissionRequestReachTheManager() {
        assertEquals(TTAdManager.SDK_VERSION, host.call(TT, "sdk_version", null).value);
        // The permission request is counted on the manager, so the count must rise by exactly one.
        int before = TTAdSdk.getAdManager().permissionRequests;
        assertEquals(true, host.call(TT, "request_permission", null).value);
        assertEquals(before + 1, TTAdSdk.getAdManager().permissionRequests);
    }

    @Test
    public void aViewMadeAfterTheActivityIsRecreatedUsesTheNewActivity() {
        host.controller.recreate();
        ExpressAdPlatformView view = (ExpressAdPlatformView) host.createView(TT + "/banner", 1, Map.of("unit_id", "v1"));
        // The view made after the recreate holds the activity that exists now, not the one from
        // before.
        assertSame(host.activity, view.activity);
    }

    @Test
    public void aSplashGetsTheHeightLeftAboveAWrapContentBottomBar() {
        AdsRegistry.INSTANCE.setActivityProvider(activity -> new AdOverlay(activity) {
            @Override
            public ViewGroup createBottomBar(Context context) {
                ViewGroup bar = super.createBottomBar(context);
                // With a WRAP_CONTENT bar, the bar's height is known only after measuring. The
                // splash height must be worked out from the measured size.
                bar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return bar;
            }
        });
        try {
            host.call(ADS, "show_splash", Map.of("data", Map.of("vendor", Map.of("toutiao", Map.of("unit_id", "s1", "is_express", false)), "countdown_seconds", 1)));
            ViewGroup content = host.activity.findViewById(android.R.id.content);
            AdOverlay overlay = (AdOverlay) content.getChildAt(content.getChildCount() - 1);
            int bar = overlay.getAccessory().getBottomBar().getMeasuredHeight();
            assertTrue(bar > 0);
            View splash = overlay.getAccessory().getRoot().getChildAt(0);
            // The splash gets the screen height minus the bar. For example, a 1920 px screen and a
            // 160 px bar leave 1760 px, and the root's bottom margin equals the 160 px bar.
            assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels - bar, splash.getLayoutParams().height);
            assertEquals(bar, ((ViewGroup.MarginLayoutParams) overlay.getAccessory().getRoot().getLayoutParams()).bottomMargin);
        } finally {
            AdsRegistry.INSTANCE.setActivityProvider(null);
        }
    }

    @Test
    public void aRewardedAdLoadsShowsAndRewardsOnItsChannel() {
        // The reward name and amount given at load come back in the reward event's arguments.
        Object id = host.call(ADS, "load_presentable", Map.of("vendor", "toutiao", "ad_type", "rewarded", "unit_id", "r1", "reward_name", "coin", "reward_amount", 3)).value;
        assertTrue(id instanceof String);
        assertEquals(true, host.call(ADS, "show_presentable", Map.of("native_id", id, "ad_type", "rewarded")).value);
        String channel = ADS + "/rewarded/" + id;
        assertEquals(List.of("show", "finish", "reward", "close"), sent(channel));
        Map<?, ?> reward = null;
        // If more than one reward event is found, the last one is kept.
        for (int i = 0; i < host.toDart.size(); i++) {
            if (host.toDart.get(i)[0].equals(channel) && host.toDart.get(i)[1].equals("reward")) {
                reward = (Map<?, ?>) host.toDartCalls.get(i).arguments;
            }
        }
        assertEquals("coin", reward.get("reward_name"));
        assertEquals(3, reward.get("reward_amount"));
        assertEquals("fail", host.call(ADS, "load_presentable", Map.of("vendor", "toutiao", "ad_type", "rewarded", "unit_id", "")).errorCode);
    }

    @Test
    public void aSplashSendsItsEventsOnItsUnitChannel() {
        assertNull(host.call(ADS, "show_splash", Map.of("data", Map.of("vendor", Map.of("toutiao", Map.of("unit_id", "s1", "weight", 1)), "countdown_seconds", 1))).errorCode);
        // With a 1-second countdown, a 2500 ms wait is long enough for the splash to close.
        host.waitMs(2500);
        List<String> events = sent(TT + "/splash/s1");
        assertEquals(List.of("load", "show"), events.subList(0, 2));
        assertTrue(sent(ADS).contains("splash_close"));
    }

    @Test
    public void eachViewTypeLoadsAndShowsOrFailsOnItsChannel() {
        // Each row pairs the view type with the channel path used for that type's events.
        String[][] types = {{"banner", BannerChannel.getPath()}, {"native", NativeChannel.getPath()}, {"interstitial", InterstitialChannel.getPath()}};
        int id = 0;
        ExpressAdPlatformView interstitial = null;
        for (String[] type : types) {
            // Ids rise from 1, so each type's working view gets an odd id and its failing view the
            // next even one. Only the working views are kept, so the loop ends holding the
            // interstitial view.
            interstitial = (ExpressAdPlatformView) host.createView(TT + "/" + type[0], ++id, Map.of("unit_id", "v1"));
            assertEquals(type[0], List.of("load", "show"), sent(type[1] + "/" + id));
            host.createView(TT + "/" + type[0], ++id, Map.of("unit_id", ""));
            assertEquals(type[0], List.of("fail"), sent(type[1] + "/" + id));
        }
        View adView = interstitial.ad.getExpressAdView();
        assertNotNull(adView.getParent());
        // Disposing the view takes the express ad view out of its parent.
        interstitial.dispose();
        assertNull(adView.getParent());
    }

    @Test
    public void aRewardedAdShownBeforeAnyLoadFailsNotFound() {
        List<Object> events = new ArrayList<>();
        // Showing before any load reports a single fail event with not_found, instead of throwing.
        new RewardedAd("r", Map.of()).show(host.activity, (ad, event, arg) -> {
            events.add(event + " " + arg);
            return Unit.INSTANCE;
        });
        assertEquals(List.of("fail not_found"), events);
    }

    @Test
    public void splashFactoryDefaultsFetchDelayAndExpress() {
        // A non-integer fetch_delay falls back to 3, and a non-Boolean is_express falls back to
        // true.
        SplashFactory plain = new SplashFactory("s", Map.of("fetch_delay", "5", "is_express", "no"));
        assertEquals(3, plain.fetchDelay);
        assertTrue(plain.isExpress);
        // Values of the right type are used as given.
        SplashFactory set = new SplashFactory("s", Map.of("fetch_delay", 5, "is_express", false));
        assertEquals(5, set.fetchDelay);
        assertEquals(false, set.isExpress);
    }
}
