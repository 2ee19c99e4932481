package ads.toutiao.flutter;

import android.view.View;

import ads.overlay.AdOverlay;

import f.k;
import f.p.c.l;
import f.p.d.m;

/**
 * Load callback that puts the splash view into the overlay's ad container; it runs before the load
 * event is handled.
 */
public final class SplashViewAdder extends m implements l {
  public final AdOverlay presenter;

  public SplashViewAdder(AdOverlay presenter) {
    super(1);
    this.presenter = presenter;
  }

  @Override
  public Object invoke(Object view) {
    this.attachView((View)view);
    return k.a;
  }

  public final void attachView(View view) {
    f.p.d.l.e(view, "it");
    this.presenter.getAccessory().getAdContainer().addView(view);
  }
}
