/*
 * A one-argument callback that adds the loaded splash view to the overlay accessory's root view
 * group.
 */
package ads.toutiao.flutter;

import android.view.View;

import ads.overlay.AdOverlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SplashViewAdder extends Lambda implements Function1 {
  public final AdOverlay presenter;

  public SplashViewAdder(AdOverlay presenter) {
    super(1);
    this.presenter = presenter;
  }

  @Override
  public Object invoke(Object view) {
    this.attachView((View)view);
    return Unit.INSTANCE;
  }

  public final void attachView(View view) {
    // A null view throws here before anything is added; each call adds another child.
    Intrinsics.checkNotNullParameter(view, "it");
    this.presenter.getAccessory().getRoot().addView(view);
  }
}
