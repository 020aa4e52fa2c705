// Stand-in for the AdMob SDK's AdView. loadAd reports later, on the main thread: an empty unit id
// fails (onAdFailedToLoad), any other shows a plain grey placeholder (onAdLoaded).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /**
     * Defaults to BANNER, whereas the real AdView throws on loadAd when no size was set.
     */
    public AdSize adSize = AdSize.BANNER;
    public String adUnitId;
    public AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    /**
     * The request is ignored and nothing is fetched.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) listener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
                    return;
                }
                float d = getResources().getDisplayMetrics().density;
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams((int) (adSize.width * d), (int) (adSize.height * d)));
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
