/*
 * Contract for an ad that loads with receive and failure callbacks and later shows itself,
 * reporting events by name with optional data.
 */
package ads.overlay;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public interface Presentable {
	void load(Activity activity, Function0<Unit> onReceive, Function1<Object, Unit> onFailure);
	void show(Activity activity, Function3<? super Presentable, ? super String, Object, Unit> onEvent);
}
