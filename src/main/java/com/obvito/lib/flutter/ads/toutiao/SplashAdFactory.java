/*
 * Maps a splash unit id and its config map to a new SplashFactory, with no other logic. INSTANCE
 * is the single shared object, because the constructor is private.
 */
package com.obvito.lib.flutter.ads.toutiao;

import ads.overlay.PresenterFactory;

import ads.toutiao.flutter.SplashFactory;

import kotlin.jvm.functions.Function2;

import java.util.Map;

/**
 * Builds a splash presenter factory from a unit id and its config map; registered as this vendor's
 * splash maker.
 */
public final class SplashAdFactory implements Function2<String, Map<?, ?>, PresenterFactory> {
    public static final SplashAdFactory INSTANCE = new SplashAdFactory();

    private SplashAdFactory() {
    }

    @Override
    public PresenterFactory invoke(String unitID, Map<?, ?> data) {
        // Each call builds a new SplashFactory, so two splashes never share one.
        return new SplashFactory(unitID, data);
    }
}
