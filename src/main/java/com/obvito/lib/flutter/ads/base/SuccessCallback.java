/*
 * Answers a Flutter result successfully with the string it is given, passing null through
 * unchanged.
 */
package com.obvito.lib.flutter.ads.base;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SuccessCallback implements Function1<String, Unit> {
    private final MethodChannel.Result result;

    public SuccessCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public Unit invoke(String it) {
        result.success(it);
        return Unit.INSTANCE;
    }
}
