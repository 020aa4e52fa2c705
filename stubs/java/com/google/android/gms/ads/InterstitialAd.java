// Stand-in for the AdMob SDK's InterstitialAd. loadAd reports later, on the main thread: an empty
// unit id fails (onAdFailedToLoad), any other loads (onAdLoaded). show() opens a plain dialog
// (onAdOpened) whose closing reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {
    public Context context;
    public String adUnitId;
    public AdListener listener;
    public boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public AdListener getAdListener() {
        return listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing id reports onAdFailedToLoad here, where the real class throws
                // IllegalStateException.
                loaded = adUnitId != null && !adUnitId.isEmpty();
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog dialog = new Dialog(context);
        View placeholder = new View(context);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setMinimumHeight(600);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onAdClosed();
            }
        });
        // A small Dialog takes the place of the full-screen ad, and onAdOpened is called right
        // away.
        dialog.show();
        if (listener != null) listener.onAdOpened();
    }
}
