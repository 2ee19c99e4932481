/*
 * Forwards each event of a shown ad to the caller's onEvent after logging it with the ad's id. A
 * "close" event first removes the ad from the registry's loaded map, so a later showPresentable
 * with that id returns "not_found"; other events leave the ad in place.
 */
package ads.overlay;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

public final class ShowEventListener extends Lambda implements Function3 {
	public final String nativeID;
	public final Function3<Presentable, String, Object, Unit> onEvent;

	@Override
	public final Object invoke(Object p1, Object event, Object data) {
		this.onPresentableEvent((Presentable) p1, (String) event, data);
		return Unit.INSTANCE;
	}

	public ShowEventListener(String nativeID, Function3 onEvent) {
		super(3);
		this.nativeID = nativeID;
		this.onEvent = onEvent;
	}

	public final void onPresentableEvent(Presentable ad, String event, Object data) {
		if ("close".equals(event)) {
			AdsRegistry.getLoadedPresentables(AdsRegistry.INSTANCE).remove(this.nativeID);
		}
		Log.d("ads_lib_flutter", "showPresentable: event[" + this.nativeID + "] " + event + "(" + data + ")");
		this.onEvent.invoke(ad, event, data);
	}
}
