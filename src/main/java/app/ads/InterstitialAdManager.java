/*
 * Shows one interstitial and then reports through AdFlowListener that the ad flow is over. Both
 * networks' listeners decide by the sequence code whether a failure falls back to the other
 * network or ends the flow. onAdLoaded on either network dismisses the optional loader dialog and
 * shows the ad at once. When an ad closes, its network's counter is raised and a fresh ad object
 * is created, so AdConfig hands out the next rotated id. listener and dialog are public fields
 * that stay null unless assigned, and both are null-checked before use.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import app.ui.dialog.LoaderDialog;

public class InterstitialAdManager {
    public Context context;
    public AdFlowListener listener;
    /**
     * The first fallback in sequence "5" clears this flag, whichever network failed. The flag is
     * shared by both listeners, so any later failure in that sequence ends the flow.
     */
    public boolean firstLoad = true;
    public String logTag = "_ad_config_";
    public com.google.android.gms.ads.InterstitialAd admobLoader;
    public InterstitialAd fbInterstitial;
    public LoaderDialog dialog;

    public interface AdFlowListener {
        void onAdComplete();
    }

    public InterstitialAdManager(Context context) {
        this.context = context;
        // The AdMob id is fixed when each loader is created. Later loaders are built in onAdClosed
        // with a freshly rotated id.
        this.admobLoader = new com.google.android.gms.ads.InterstitialAd(context);
        this.admobLoader.setAdUnitId(AdConfig.getAdMobInterId(context));
        fbInterstitial = new InterstitialAd(context, AdConfig.getFbInterId(context));
    }
    public final void showDialog(){
     if(dialog!=null){
         dialog.show();
     }
    }
    public final void dismissDialog(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }
    // Initialize Admob listener
    public final void initAdmobListener() {
        // This guard keeps the listener from being attached twice to the same loader.
        if (admobLoader.getAdListener() == null) {
            Log.d(logTag, "Admob_inter_ad_Listener: ");
            admobLoader.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d(logTag, "onAdClosed: ");
                    dismissDialog();
                    notifyAdComplete();
                    // Sequences "5" and "6" count every finished slot on the shared interstitial
                    // counter.
                    if (AdConfig.getAdShowSequence(context).equalsIgnoreCase("5") || AdConfig.getAdShowSequence(context).equalsIgnoreCase("6")) {
                        AdConfig.incrementAllInterCount(context);
                    }

                    // Raising this counter before the new loader is built makes it take the next
                    // id. For example, with "x,y" and a count of 0, the count becomes 1 and the
                    // new loader gets "y".
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("key_ad_load_count_ad_mob_inter",
                            PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_ad_mob_inter", 0) + 1);
                    editor.apply();
                    // re-create the AdMob ad and clear its listener
                    Log.d(logTag, "ReInitAdmobAd: ");
                    // The closed loader is replaced and loaded again, with no listener from this
                    // block attached.
                    admobLoader = new com.google.android.gms.ads.InterstitialAd(context);
                    admobLoader.setAdUnitId(AdConfig.getAdMobInterId(context));
                    loadAdmobInterstitial();
                    admobLoader.setAdListener(null);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.d(logTag, "onAdFailedToLoad:er_code " + errorCode.getCode());
                    // Sequence "3" falls back to Facebook on every AdMob failure. It shows a
                    // Facebook ad that is already loaded, or starts a load behind the dialog.
                    if (AdConfig.getAdShowSequence(context).equalsIgnoreCase("3")) {
                        if (!fbInterstitial.isAdLoaded()) {
                            loadFbInterstitial();
                            showDialog();
                        } else {
                            fbInterstitial.show();

                        }
                    } else {
                        // Sequence "5" falls back only on its first failure. Later failures end
                        // the flow.
                        if (firstLoad && AdConfig.getAdShowSequence(context).equalsIgnoreCase("5")) {
                            firstLoad = false;
                            if (!fbInterstitial.isAdLoaded()) {
                                loadFbInterstitial();
                                showDialog();
                            } else {
                                fbInterstitial.show();
                            }

                        } else {
                            // In sequence "6" a failure still counts as a finished slot before the
                            // flow ends.
                            if (AdConfig.getAdShowSequence(context).equalsIgnoreCase("6")) {
                                AdConfig.incrementAllInterCount(context);
                            }
                            dismissDialog();
                            notifyAdComplete();
                            return;
                        }
                    }
                    // This runs after loadFbInterstitial, so the listener config is built on the
                    // newly created Facebook object.
                    initFbListener();
                }

                @Override
                public void onAdLoaded() {
                    Log.d(logTag, "onAdLoaded: ");
                    dismissDialog();
                    // The ad is shown as soon as it loads, so triggering a load is enough to
                    // display it.
                    admobLoader.show();
                }

                @Override
                public void onAdOpened() {

                }

            });
        }
    }

    // Tells the listener that the ad flow has finished
    public final void notifyAdComplete() {
        // With no listener assigned, completion is only logged.
        if (listener != null) {
            Log.d("VLC/MainActivity", "OnAdComplete: ");
            listener.onAdComplete();
        } else {
            Log.d(logTag, "ChangeFragment: listener is null ");
        }
    }

    // Initialize Facebook listener
    public final void initFbListener() {
        Log.d(logTag, "Fb_inter_ad_Listener: ");
        fbInterstitial.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                dismissDialog();

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d(logTag, "onInterstitialDismissed:fb ");
                // count closed ads
                if (AdConfig.getAdShowSequence(context).equalsIgnoreCase("5") || AdConfig.getAdShowSequence(context).equalsIgnoreCase("6")) {
                    AdConfig.incrementAllInterCount(context);
                }
                // Raising this counter makes loadFbInterstitial below build its new object with
                // the next Facebook id.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putLong("key_ad_load_count_fb_inter",
                        PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_inter", 0) + 1);
                editor.apply();
                notifyAdComplete();
                // reload fb ad and clear its listener
                loadFbInterstitial();
                Log.d(logTag, "FB_inter_ad_null_listener: ");
                // This config is built on the new object that loadFbInterstitial just created, and
                // it carries no listener.
                fbInterstitial.buildLoadAdConfig().withAdListener(null).build();
            }


            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(logTag, "onError:fb " + adError.getErrorMessage() + "is first load " + firstLoad);
                // Sequence "4" always falls back to AdMob, either calling admobLoader.show() or
                // loading behind the dialog, depending on admobLoader.isLoaded().
                if (AdConfig.getAdShowSequence(context).equalsIgnoreCase("4")) {
                    if (!admobLoader.isLoaded()) {
                        loadAdmobInterstitial();
                        showDialog();
                    } else {
                        admobLoader.show();
                    }
                } else {
                    // Sequence "5" falls back to AdMob only while firstLoad is still set.
                    if (firstLoad && AdConfig.getAdShowSequence(context).equalsIgnoreCase("5")) {
                        firstLoad = false;
                        if (!admobLoader.isLoaded()) {
                            loadAdmobInterstitial();
                            showDialog();
                        } else {
                            admobLoader.show();
                        }

                    } else {
                        // In sequence "6" a Facebook failure counts as a finished slot and ends
                        // the flow.
                        if (AdConfig.getAdShowSequence(context).equalsIgnoreCase("6")) {
                            AdConfig.incrementAllInterCount(context);
                        }
                        dismissDialog();
                        notifyAdComplete();
                        return;
                    }
                }

                // set the AdMob listener
                initAdmobListener();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                dismissDialog();
                // The Facebook ad is shown as soon as it loads, after the dialog is dismissed.
                fbInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }


            @Override
            public void onLoggingImpression(Ad ad) {

            }
        }).build();
    }

    //  Load Admob Interstitial
    public final void loadAdmobInterstitial() {
        // This loads the current loader, and the outcome goes to whatever listener that loader
        // holds.
        Log.d(logTag, "LoadAdmob_inter_ad: ");
        AdRequest request = new AdRequest.Builder()
                .build();
        admobLoader.loadAd(request);

    }

    public final void loadFbInterstitial() {
        Log.d(logTag, "LoadFb_inter_ad: ");
        // Each call creates a new object with the currently rotated id, so a listener config built
        // on the previous object is not on this one.
        fbInterstitial = new InterstitialAd(context, AdConfig.getFbInterId(context));
        fbInterstitial.loadAd();

    }
}
