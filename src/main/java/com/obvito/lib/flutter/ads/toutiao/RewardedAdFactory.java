/*
 * Singleton maker that builds a Toutiao rewarded ad for the shared registry from a unit id and a
 * raw option map.
 */
package com.obvito.lib.flutter.ads.toutiao;

import ads.overlay.Presentable;

import ads.toutiao.flutter.RewardedAd;

import kotlin.jvm.functions.Function2;

import java.util.Map;

public final class RewardedAdFactory implements Function2<String, Map<?, ?>, Presentable> {
    public static final RewardedAdFactory INSTANCE = new RewardedAdFactory();

    private RewardedAdFactory() {
    }

    @Override
    public Presentable invoke(String unitID, Map<?, ?> raw) {
        // Each call builds a new RewardedAd; nothing is cached between calls.
        return new RewardedAd(unitID, raw);
    }
}
