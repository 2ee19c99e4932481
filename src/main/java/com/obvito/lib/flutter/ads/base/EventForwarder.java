/*
 * Relays each event from a presented ad to Dart on that ad's own channel, using the event name as
 * the method and the data as arguments.
 */
package com.obvito.lib.flutter.ads.base;

import ads.overlay.Presentable;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class EventForwarder implements Function3<Presentable, String, Object, Unit> {
    private final MethodChannel methodChannel;

    public EventForwarder(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    @Override
    public Unit invoke(Presentable ad, String event, Object data) {
        // The Presentable argument is ignored; the channel alone tells Dart which ad the event
        // came from.
        methodChannel.invokeMethod(event, data);
        return Unit.INSTANCE;
    }
}
