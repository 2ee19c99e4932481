/*
 * Answers a Flutter result as an error with code fail, using the failure value's text as the
 * message.
 */
package com.obvito.lib.flutter.ads.base;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FailureCallback implements Function1<Object, Unit> {
    private final MethodChannel.Result result;

    public FailureCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public Unit invoke(Object it) {
        // String.valueOf turns a null failure value into the text null instead of throwing.
        result.error("fail", String.valueOf(it), null);
        return Unit.INSTANCE;
    }
}
