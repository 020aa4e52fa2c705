// Stand-in for Audience Network's InterstitialAd. loadAd reports later on the main thread: an
// empty placement id fails (onError), any other loads (onAdLoaded). show() opens a plain dialog,
// reports onInterstitialDisplayed later on the main thread, and its closing reports
// onInterstitialDismissed.
// buildLoadAdConfig().withAdListener(l).build() attaches the listener.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd implements Ad {
    public Context context;
    public String placementId;
    public InterstitialAdListener listener;
    public boolean loaded;

    public class LoadConfig {
        public InterstitialAdListener pending;

        public LoadConfig withAdListener(InterstitialAdListener l) {
            pending = l;
            return this;
        }

        public LoadConfig build() {
            listener = pending;
            return this;
        }
    }

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Nothing is fetched over the network; the only test is whether the placement id is empty.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId != null && !placementId.isEmpty();
                if (listener == null) return;
                if (loaded) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
            }
        });
    }

    /**
     * A small grey Dialog takes the place of the real full-screen ad, and onAdClicked and
     * onLoggingImpression are never reported.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Dialog dialog = new Dialog(context);
        View placeholder = new View(context);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setMinimumHeight(600);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialDisplayed(InterstitialAd.this);
            }
        });
        return true;
    }
}
