/*
 * Singleton callback given to the Toutiao SDK init by register; it writes the message it receives
 * to the info log and sends nothing to Dart.
 */
package com.obvito.lib.flutter.ads.toutiao;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InitErrorLogger implements Function1<String, Unit> {
    public static final InitErrorLogger INSTANCE = new InitErrorLogger();

    private InitErrorLogger() {
    }

    @Override
    public Unit invoke(String msg) {
        Log.i("ads_toutiao_flutter", "init: finish error=" + msg);
        return Unit.INSTANCE;
    }
}
