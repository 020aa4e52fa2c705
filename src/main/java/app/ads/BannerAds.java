/*
 * Fills a LinearLayout with one small banner or one medium rectangle, choosing between AdMob and
 * Facebook by the stored sequence code. showBanner first checks network connectivity and the ad
 * flag, then calls one of four loaders. Two are plain loaders, one per network. The other two
 * react to a load failure by calling the other network's plain loader. Each loader replaces the
 * layout's children with a new ad view and raises the all-banner counter. The per-network counter
 * increment moves the id rotation in AdConfig for the next call.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class BannerAds {

    public enum BannerType {
        BANNER_SMALL, // 50dp high banner
        BANNER_RECTANGLE  // 250dp high medium rectangle

    }

    public void showBanner(Context context, LinearLayout layout, BannerType type) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no network, so it is null-checked
        // before isConnected is called.
        boolean ISConnected = (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());

        // Returning early leaves whatever the layout already holds.
        if (!ISConnected || !AdConfig.getAdShowFlag(context).equalsIgnoreCase("true")) {
            return;
        }

        // A code outside "1" to "6", including an unset one, matches no case and loads nothing.
        switch (AdConfig.getAdShowSequence(context)) {
            case "1":
                loadAdMobBanner(context, layout, type);
                break;
            case "2":
                loadFbBanner(context, layout, type);
                break;
            case "3":

                // Sequence "3" tries AdMob first and falls back to Facebook. Sequence "4" below
                // does the reverse.
                loadAdMobBannerWithFallback(context, layout, type);
                break;
            case "4":
                loadFbBannerWithListener(context, layout, type);
                break;
            case "5": {
                Log.d("_Ad_config_banner_", "ShowBanner:5 " + AdConfig.getAllBannerCount(context));
                // Example: an all-banner count of 3 is odd, so Facebook goes first; a count of 4
                // goes to AdMob. A failed first try loads twice and adds two to the count, so the
                // parity, and with it the next network, stays the same.
                if (AdConfig.getAllBannerCount(context) % 2 != 0) {

                    loadFbBannerWithListener(context, layout, type);
                } else {

                    loadAdMobBannerWithFallback(context, layout, type);
                }

                break;
            }
            case "6": {
                Log.d("_Ad_config_banner_", "ShowBanner:6 " + AdConfig.getAllBannerCount(context));
                // Sequence "6" alternates the same way but has no fallback.
                if (AdConfig.getAllBannerCount(context) % 2 != 0) {
                    loadFbBanner(context, layout, type);
                } else {

                    loadAdMobBanner(context, layout, type);
                }
                break;
            }
        }
    }

    /**
     * Builds a Facebook ad view of the requested size. The id is read before its counter is
     * raised, so this load uses the current index and the next load uses the following one.
     */
    public static void loadFbBanner(Context context, LinearLayout layout, BannerType bannerType) {
        AdView adView;
        Log.d("_Ad_config_banner_", "InitAd_f: ");
        switch (bannerType) {
            case BANNER_SMALL:
                adView = new AdView(context, AdConfig.getFbBannerId(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                AdConfig.incrementFbBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                adView = new AdView(context, AdConfig.getFbRectangleId(context), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                AdConfig.incrementFbRectangleCount(context);
                break;
            default:
                // Both enum values are handled above. This branch only lets adView be definitely
                // assigned, and it raises no per-network counter.
                adView = new AdView(context, AdConfig.getFbBannerId(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        // Clearing the layout first keeps repeated calls from stacking several ads in it.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd();
        AdConfig.incrementAllBannerCount(context);
    }

    public static void loadFbBannerWithListener(Context context, LinearLayout layout, BannerType bannerType) {
        AdView adView;
        Log.d("_Ad_config_banner_", "InitAd_f_g: ");
        switch (bannerType) {
            case BANNER_SMALL:
                adView = new AdView(context, AdConfig.getFbBannerId(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                AdConfig.incrementFbBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                adView = new AdView(context, AdConfig.getFbRectangleId(context), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                AdConfig.incrementFbRectangleCount(context);
                break;
            default:
                adView = new AdView(context, AdConfig.getFbBannerId(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("_Ad_config_banner_", "onError_fb: " + adError.getErrorMessage());
                // The fallback uses the plain AdMob loader, which has no failure listener, so the
                // chain stops after one fallback. That loader also replaces this view in the
                // layout.
                loadAdMobBanner(context, layout, bannerType);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        }).build());
        // The count is raised when the load is requested, before its outcome is known.
        AdConfig.incrementAllBannerCount(context);
    }

    /**
     * Loads an AdMob ad with no listener, so a failure leaves an empty ad view in the layout.
     */
    public static void loadAdMobBanner(Context context, LinearLayout layout, BannerType bannerType) {
        Log.d("_Ad_config_banner_", "InitAd_g: ");
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        switch (bannerType) {
            case BANNER_SMALL:
                adView.setAdSize(AdSize.BANNER);

                AdConfig.incrementAdMobBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                AdConfig.incrementAdMobBannerCount(context);

                break;
            default:
                adView.setAdSize(AdSize.BANNER);
        }
        // The id is read after the counter increment above. With fresh preferences and "a,b", the
        // count becomes 1, so the first load uses "b".
        adView.setAdUnitId(AdConfig.getAdMobBannerId(context));
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        adView.loadAd(adRequest);
        AdConfig.incrementAllBannerCount(context);
        layout.removeAllViews();
        layout.addView(adView);
    }

    public static void loadAdMobBannerWithFallback(final Context context, final LinearLayout layout, final BannerType bannerType) {
        Log.d("_Ad_config_banner_", "InitAd_g_f: ");
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        switch (bannerType) {
            case BANNER_SMALL:
                adView.setAdSize(AdSize.BANNER);

                AdConfig.incrementAdMobBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

                AdConfig.incrementAdMobBannerCount(context);

                break;
            default:
                adView.setAdSize(AdSize.BANNER);
        }
        // As in loadAdMobBanner, the id is read after the counter is raised.
        adView.setAdUnitId(AdConfig.getAdMobBannerId(context));
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        adView.loadAd(adRequest);

        AdConfig.incrementAllBannerCount(context);
        layout.removeAllViews();
        layout.addView(adView);
        // The listener is attached after loadAd has started, and it only reacts to failure.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                Log.d("_Ad_config_banner_", "onAdFailedToLoad:ad_mob " + errorCode.getMessage());
                // The plain Facebook loader has no fallback of its own, so AdMob and Facebook are
                // each tried at most once.
                loadFbBanner(context, layout, bannerType);
            }
        });
    }


}
