/*
 * Success callback for one ad load that shares its state holder with the matching FailCallback. It
 * logs each call with the previous state, and only when no outcome is recorded yet does it mark
 * "receive" and pass the ad's id to onReceive, so a later fail is ignored and the ad stays
 * registered.
 */
package ads.overlay;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class ReceiveCallback extends Lambda implements Function0 {
	public final String key;
	public final Ref.ObjectRef<String> state;
	public final Function1<String, Unit> onReceive;
	public final String id;

	@Override
	public final Object invoke() {
		this.logAndNotifyReceive();
		return Unit.INSTANCE;
	}

	public ReceiveCallback(String key, Ref.ObjectRef state, Function1 onReceive, String id) {
		super(0);
		this.key = key;
		this.state = state;
		this.onReceive = onReceive;
		this.id = id;
	}

	public final void logAndNotifyReceive() {
		Log.d("ads_lib_flutter", "loadPresentable: event[" + this.key + "]receive(was " + this.state.element + ")");
		Ref.ObjectRef<String> state = this.state;
		if (state.element == null) {
			state.element = "receive";
			this.onReceive.invoke(this.id);
		}
	}
}
