/*
 * Runs a callback once or repeatedly after a delay: a java.util.Timer thread fires each tick and
 * posts it to an Android Handler, so the callback runs on the handler's thread. The FACTORY
 * methods create the Handler on the calling thread, which therefore needs a Looper. A one-shot
 * timer cancels itself after its callback runs, and cancel stops the Timer and clears the
 * callback.
 */
package ads.overlay;

import android.os.Handler;

import kotlin.jvm.functions.Function0;

import java.util.Timer;
import java.util.TimerTask;

public final class CountdownTimer {
	public Timer timer;
	public boolean repeating;
	public boolean cancelled;
	public Handler handler;
	public Function0<? extends Object> callback;

	public static final class Companion {
		public Companion() {
		}

		/**
		 * time is the period and delay is the first-run offset, both in ms, so (1000, r, 0) runs r
		 * at once and then about every second.
		 */
		public final CountdownTimer scheduleRepeating(long time, Function0<? extends Object> runnable, long delay) {
			return this.schedule(delay, time, true, new Handler(), runnable);
		}

		public final CountdownTimer schedule(long delay, long period, boolean repeating, Handler handler, Function0<? extends Object> callback) {
			final CountdownTimer instance = new CountdownTimer();
			CountdownTimer.startTimer(instance, delay, period, repeating, handler, callback);
			return instance;
		}

		public final CountdownTimer scheduleOnce(Function0<? extends Object> runnable, long delay) {
			return this.schedule(delay, 0L, false, new Handler(), runnable);
		}
	}

	public static final Companion FACTORY;

	public CountdownTimer() {
	}

	public static final boolean isCancelled(CountdownTimer countdownTimer) {
		return countdownTimer.cancelled;
	}

	public static final Handler getHandler(CountdownTimer countdownTimer) {
		return countdownTimer.handler;
	}

	public static final Function0<? extends Object> getCallback(CountdownTimer countdownTimer) {
		return countdownTimer.callback;
	}

	public static final void startTimer(CountdownTimer countdownTimer, long delay, long period, boolean repeating, Handler handler, Function0<? extends Object> callback) {
		countdownTimer.start(delay, period, repeating, handler, callback);
	}

	/**
	 * May be called repeatedly; later calls only set the flag and the null fields again.
	 */
	public final void cancel() {
		this.cancelled = true;
		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		}
		this.callback = null;
	}

	public final boolean isRepeating() {
		return this.repeating;
	}

	/**
	 * period matters only when repeating is true.
	 */
	public final void start(long delay, long period, boolean repeating, Handler handler, Function0<? extends Object> callback) {
		// Each tick is posted to the handler; a one-shot timer cancels itself after the first run
		final class ScheduledTask extends TimerTask {
			@Override
			public void run() {
				Handler postHandler = CountdownTimer.getHandler(CountdownTimer.this);
				postHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the handler thread, so a tick posted before cancel finds the
						// flag set and skips the cleared callback.
						if (!CountdownTimer.isCancelled(CountdownTimer.this) && CountdownTimer.getCallback(CountdownTimer.this) != null) {
							Function0<? extends Object> action = CountdownTimer.getCallback(CountdownTimer.this);
							action.invoke();
							if (!CountdownTimer.this.isRepeating()) {
								CountdownTimer.this.cancel();
							}
						}
					}
				});
			}
		}

		this.callback = callback;
		this.repeating = repeating;
		this.handler = handler;
		this.cancelled = false;
		this.timer = new Timer();
		ScheduledTask task = new ScheduledTask();
		// Timer's fixed-delay scheduling means a late tick pushes the later ones back.
		if (this.repeating) {
			this.timer.schedule(task, delay, period);
		} else {
			this.timer.schedule(task, delay);
		}
	}

	static {
		FACTORY = new Companion();
	}

}
