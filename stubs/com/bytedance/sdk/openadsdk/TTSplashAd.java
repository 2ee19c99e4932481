// Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTSplashAd (an ad service no registry serves): a loaded
// splash ad with a blank view, as tall as the slot's accepted height (px for an image slot, dp for an express one).
// The splash is shown once the app takes its view (getSplashView): on the main thread it then reports onAdShow and,
// unless setNotAllowSdkCountdown() was called by then, the end of its own countdown (onAdTimeOver) COUNTDOWN_MILLIS
// later. A click on the view reports onAdClicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class TTSplashAd {
    /** How long the splash's own countdown lasts, in ms. */
    public static final long COUNTDOWN_MILLIS = 5000;
    /** A blank ad has nothing to download or dial: a click opens a landing page. */
    private static final int INTERACTION_LANDING_PAGE = 3;

    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean sdkCountdown = true;
    private boolean shown;

    TTSplashAd(Context context, AdSlot slot) {
        this.view = new FrameLayout(context);
        int height = slot.imgAcceptedHeight > 0 ? slot.imgAcceptedHeight
                : Math.round(slot.expressViewAcceptedHeight * context.getResources().getDisplayMetrics().density);
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, INTERACTION_LANDING_PAGE);
                }
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        /**
         * Never reported in this stub: its view has no skip button, unlike the SDK's splash, whose
         * skip button reports onAdSkip.
         */
        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        if (!shown) {
            shown = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, INTERACTION_LANDING_PAGE);
                    }
                    if (sdkCountdown) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onAdTimeOver();
                                }
                            }
                        }, COUNTDOWN_MILLIS);
                    }
                }
            });
        }
        return view;
    }

    public void setNotAllowSdkCountdown() {
        this.sdkCountdown = false;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_LANDING_PAGE;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
