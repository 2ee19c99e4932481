/*
 * An AdOverlay variant whose bottom bar shows a single drawable resource, given at construction,
 * inside the container that createBottomContainer returns.
 */
package collection.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ads.overlay.AdOverlay;

@SuppressLint("ViewConstructor")
public final class CenteredImageView extends AdOverlay {

    public final int imageRes;

    public CenteredImageView(Activity activity, int imageRes) {
        super(activity);
        this.imageRes = imageRes;
    }

    @Override
    public ViewGroup createBottomBar(Context context) {
        // The image is sized to its own content and asks to be centered through FrameLayout layout
        // params.
        final ViewGroup container = createBottomContainer();
        final ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        imageView.setImageResource(imageRes);
        container.addView(imageView);
        return container;
    }
}
