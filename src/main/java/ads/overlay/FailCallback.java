/*
 * Failure callback for one ad load that shares its state holder with the matching ReceiveCallback.
 * It logs every call, but only when no outcome is recorded yet does it mark "fail", remove the ad
 * from the registry's loaded map and pass the error to onFailure.
 */
package ads.overlay;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class FailCallback extends Lambda implements Function1 {
	public final String key;
	public final Ref.ObjectRef<String> state;
	public final String id;
	public final Function1<Object, Unit> onFailure;

	@Override
	public final Object invoke(Object p1) {
		this.logAndNotifyFail(p1);
		return Unit.INSTANCE;
	}

	public FailCallback(String key, Ref.ObjectRef state, String id, Function1 onFailure) {
		super(1);
		this.key = key;
		this.state = state;
		this.id = id;
		this.onFailure = (Function1)onFailure;
	}

	public final void logAndNotifyFail(Object error) {
		Log.w("ads_lib_flutter", "loadPresentable: event[" + this.key + "]fail(was " + this.state.element + ")");
		Ref.ObjectRef<String> state = this.state;
		if (state.element == null) {
			state.element = "fail";
			AdsRegistry.getLoadedPresentables(AdsRegistry.INSTANCE).remove(this.id);
			this.onFailure.invoke(error);
		}
	}
}
