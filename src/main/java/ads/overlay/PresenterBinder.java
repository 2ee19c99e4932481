/*
 * Ties one AdOverlay to its countdown and close button. bind builds a CountdownView on the
 * overlay's countdown text, if there is one, and wires the countdown container as a close button.
 * Both the countdown reaching zero and a click end in unbind, which drops the countdown and closes
 * the ad. present and onLoadResult forward to the overlay.
 */
package ads.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PresenterBinder {
	public final AdOverlay presenter;

	public Function0<Unit> fetchAndShow;
	public CountdownView countdownView;

	public final void onLoadResult(String error) {
		this.presenter.onLoadResult(error);
	}

	public final void present() {
		this.presenter.onShow();
	}

	public final void unbind() {
		this.countdownView = null;
		this.presenter.closeAd();
	}

	public final Function0<Unit> getFetchAndShow() {
		return this.fetchAndShow;
	}

	public final AdOverlay getPresenter() {
		return this.presenter;
	}

	public PresenterBinder(AdOverlay presenter, Function0<Unit> fetchAndShow) {
		this.presenter = presenter;
		this.fetchAndShow = fetchAndShow;
	}

	public final void bind() {
		final class CloseAction extends Lambda implements Function0 {
			CloseAction() {
				super(0);
			}

			private final void runClose() {
				PresenterBinder.this.unbind();
			}

			@Override
			public final Object invoke() {
				this.runClose();
				return Unit.INSTANCE;
			}
		}

		TextView timerView = this.presenter.getAccessory().getCountdownText();
		if (timerView != null) {
			this.countdownView = new CountdownView(timerView, this.presenter.getCountdownFormat());
			// The countdown stops its own timer before it calls CloseAction, so no further tick
			// reaches unbind.
			this.countdownView.start(this.presenter.getCountdownSeconds(), new CloseAction());
		}

		ViewGroup closeButton = this.presenter.getAccessory().getCountdownContainer();
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View it) {
					CountdownView countdownView = PresenterBinder.getCountdownView(PresenterBinder.this);
					if (countdownView != null) {
						// Stopping first keeps a running countdown from calling unbind a second
						// time later.
						countdownView.stop();
					}
					PresenterBinder.this.unbind();
				}
			});
		}
	}

	public static final CountdownView getCountdownView(PresenterBinder presenterBinder) {
		return presenterBinder.countdownView;
	}
}
