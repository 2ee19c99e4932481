// Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTNativeExpressAd (an ad service no registry serves): a loaded
// express ad (banner, native or interstitial) with a blank view: a FrameLayout made from the loader's context whose
// one child is the ad's close button. On the main thread: render() reports onRenderSuccess with the view and the
// slot's express size (dp), and for a banner or native ad then onAdShow; an interstitial ad reports onAdShow once
// showInteractionExpressAd(activity) has put its view over the activity's content. A click on the view reports
// onAdClicked; a click on the close button takes the view out of its parent and reports onAdDismiss. destroy() takes
// the view out of its parent and ends all reports.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class TTNativeExpressAd {
    /** A blank ad has nothing to download or dial: a click opens a landing page. */
    private static final int INTERACTION_LANDING_PAGE = 3;

    private final AdSlot slot;
    private final boolean interstitial;
    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot, boolean interstitial) {
        this.slot = slot;
        this.interstitial = interstitial;
        this.view = new FrameLayout(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked(view, INTERACTION_LANDING_PAGE);
                    }
                });
            }
        });
        View close = new View(context);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView();
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismiss();
                    }
                });
            }
        });
        view.addView(close);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub render never fails, and the listener has no onRenderFail; the SDK's listener
     * has that method for a render that fails.
     */
    public void render() {
        report(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(view, slot.expressViewAcceptedWidth, slot.expressViewAcceptedHeight);
                if (!interstitial) {
                    reportShow();
                }
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    /**
     * The SDK shows an interstitial in its own dialog; this stub instead lays the view over the
     * activity's content.
     */
    public void showInteractionExpressAd(Activity activity) {
        if (destroyed || view.getParent() != null) {
            return;
        }
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        reportShow();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeView();
    }

    private void reportShow() {
        report(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, INTERACTION_LANDING_PAGE);
            }
        });
    }

    /** Posts a report; it reaches the listener of the time it runs, and none once the ad is destroyed. */
    private void report(final Runnable report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    report.run();
                }
            }
        });
    }

    private void removeView() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
