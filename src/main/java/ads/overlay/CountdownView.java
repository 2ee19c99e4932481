/*
 * Shows a seconds countdown in a TextView and calls a completion action when it runs out. start
 * sets the count and drives a TickAction from a repeating one-second CountdownTimer. Each tick
 * either shows the count and decrements it or, at zero, stops the timer and runs completion. stop
 * can end the countdown early without running completion.
 */
package ads.overlay;

import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CountdownView {
	public int remaining;
	public final TextView timerView;
	public final CharSequence format;
	public CountdownTimer timer;

	public static final class Companion {
		// Puts the time into the "{}" placeholder; a format without one gets it prepended
		public final String formatTemplate(String time, CharSequence formatString) {
			CharSequence charSequence;
			// Examples with time "5": "Skip in {}s" gives "Skip in 5s", " s" gives "5 s", and null
			// or empty gives "5"; every "{}" is replaced.
			if (formatString != null && formatString.length() != 0) {
				if (formatString.toString().contains("{}")) {
					charSequence = formatString.toString();
				} else {
					charSequence = new StringBuilder().append("{}").append(formatString).toString();
				}
				return charSequence.toString().replace("{}", time);
			}
			return time;
		}

		public Companion() {
		}
	}

	public static final Companion COMPANION;

	public static final void setRemaining(CountdownView countdownView, int remaining) {
		countdownView.remaining = remaining;
	}

	public static final void refreshText(CountdownView countdownView) {
		countdownView.updateText();
	}

	public final int getRemaining() {
		return this.remaining;
	}

	public final void start(int seconds, final Function0<? extends Object> completion) {
		final class TickAction extends Lambda<Object> implements Function0<Object> {
			TickAction() {
				super(0);
			}

			@Override
			public final Object invoke() {
				Object result;
				// Trace for start(3): the tick at 0 ms shows 3 and sets 2, the ticks at 1 s and 2
				// s show 2 and 1, and the tick at 3 s finds 0 and completes, so 0 is never
				// displayed. Completion needs remaining to reach exactly 0, so seconds must not be
				// negative.
				if (CountdownView.this.getRemaining() == 0) {
					CountdownView.this.stop();
					result = completion.invoke();
				} else {
					CountdownView.refreshText(CountdownView.this);
					CountdownView view = CountdownView.this;
					int current = view.getRemaining();
					CountdownView.setRemaining(view, current - 1);
					result = current;
				}
				return result;
			}
		}

		this.remaining = seconds;
		this.updateText();
		this.timer = CountdownTimer.FACTORY.scheduleRepeating(1000L, new TickAction(), 0L);
	}

	public final void stop() {
		CountdownTimer countdownTimer = this.timer;
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		this.timer = null;
	}

	public final void updateText() {
		this.timerView.setText(COMPANION.formatTemplate(String.valueOf(this.remaining), this.format));
	}

	public CountdownView(TextView timerView, CharSequence format) {
		this.timerView = timerView;
		this.format = format;
	}

	static {
		COMPANION = new Companion();
	}

}
