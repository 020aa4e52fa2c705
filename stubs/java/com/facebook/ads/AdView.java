// Stand-in for Audience Network's AdView. loadAd reports later on the main thread: an empty
// placement id fails (onError), any other shows a plain grey placeholder (onAdLoaded).
// buildLoadAdConfig().withAdListener(l).build() attaches the listener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public String placementId;
    public AdSize adSize;
    public AdListener listener;

    public class LoadConfig {
        public AdListener pending;

        public LoadConfig withAdListener(AdListener l) {
            pending = l;
            return this;
        }

        public LoadConfig build() {
            listener = pending;
            return this;
        }
    }

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    /**
     * The config argument is ignored here; build() had already attached its listener to this view.
     */
    public void loadAd(LoadConfig config) {
        loadAd();
    }

    /**
     * No request goes out, and onAdClicked and onLoggingImpression are never called, unlike the
     * real view, which reports them.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) listener.onError(AdView.this, new AdError(1001, "No fill"));
                    return;
                }
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (adSize.height * getResources().getDisplayMetrics().density)));
                if (listener != null) listener.onAdLoaded(AdView.this);
            }
        });
    }
}
