/*
 * Reads the ad settings and per-network load counters from the app's default SharedPreferences,
 * and picks which ad unit id each load should use. The flags and the sequence code are stored as
 * strings, and callers compare them case-insensitively against "true" or a digit. In live mode,
 * each id getter splits a comma-separated list and indexes it by a stored counter modulo the list
 * length. Raising the counter after a load therefore rotates through the ids. Outside live mode,
 * each getter returns a fixed id from string resources.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.GalnoTec.VideoPlayer.R;

public class AdConfig {
    public static String getAdShowFlag(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of "false" keeps ads off until this key is written, because callers only act
        // on a case-insensitive "true".
        return sharedPreferences.getString("key_is_ad_show", "false");
    }
    public static String getAdShowSequence(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // BannerAds and InterstitialAdManager read this code, "1" to "6", to choose the network
        // order. Any other value makes showBanner load nothing.
        return sharedPreferences.getString("ad_show_sequence", "");
    }
    public static String getLiveModeFlag(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only a case-insensitive "true" makes the id getters below read rotating ids from
        // preferences instead of resources.
        return sharedPreferences.getString("key_is_live_mode", "false");
    }



    public static long getAllBannerCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is the total of banner load requests across both networks. Its parity picks the
        // network for sequences "5" and "6" in BannerAds.
        return sharedPreferences.getLong("key_ad_load_count_all_banner", 0);
    }
    /////////////  Banner Ad count ////////////////////
    public static void incrementAdMobBannerCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long count = sharedPreferences.getLong("key_ad_load_count_ad_mob_banner", 0);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a getter called right after this sees the new count.
        sharedPreferences.edit().putLong("key_ad_load_count_ad_mob_banner", count + 1).apply();
    }

    public static void incrementFbBannerCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long count = sharedPreferences.getLong("key_ad_load_count_fb_banner", 0);
        sharedPreferences.edit().putLong("key_ad_load_count_fb_banner", count + 1).apply();
    }

    public static void incrementFbRectangleCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long count = sharedPreferences.getLong("key_ad_load_count_fb_rectangle", 0);
        // The rectangle keeps its own counter, separate from the Facebook banner counter, so the
        // two id lists rotate independently.
        sharedPreferences.edit().putLong("key_ad_load_count_fb_rectangle", count + 1).apply();
    }

    public static void incrementAllBannerCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reading through getAllBannerCount keeps this key in step with the one the getter reads.
        long count = getAllBannerCount(context);
        sharedPreferences.edit().putLong("key_ad_load_count_all_banner", count + 1).apply();
    }
/////////////  Interstitial Ad count ////////////////////

    public static long getAdMobInterCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // InterstitialAdManager raises this counter when an AdMob interstitial closes, so each new
        // loader gets the next id.
        return sharedPreferences.getLong("key_ad_load_count_ad_mob_inter", 0);
    }


    public static long getFbInterCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("key_ad_load_count_fb_inter", 0);
    }


    public static void incrementAllInterCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long count = sharedPreferences.getLong("key_ad_load_count_all_inter", 0);
        // InterstitialAdManager raises this counter after each finished slot in sequences "5" and
        // "6".
        sharedPreferences.edit().putLong("key_ad_load_count_all_inter", count + 1).apply();
    }

    /////////////----------------------------------------////////////////////
    public static String getAdMobBannerId(Context context) {
        // Preferences are only read in live mode. Otherwise the fixed resource id is returned.
        if (AdConfig.getLiveModeFlag(context).equalsIgnoreCase("true")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String bannerId = sharedPreferences.getString("admob_banner", "");
            // ad ids are comma separated
            String[] bannerIdArray = bannerId.split(",");
            // get ad ids counter
            long count = sharedPreferences.getLong("key_ad_load_count_ad_mob_banner", 0);
            int len = bannerIdArray.length;
            // alternate with ad ids len
            int index = (int) count % len;
            return bannerIdArray[index];
        } else {
            return context.getResources().getString(R.string.google_banner_ad_id);
        }
    }


    ////////////   Fb Inter Ad ///////////////////
    public static String getFbInterId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String interId = sharedPreferences.getString("fb_inter", "");
        // ad ids are comma separated
        String[] interIdArray = interId.split(",");
        // get ad ids counter
        long count = AdConfig.getFbInterCount(context);
        int len = interIdArray.length;
        // alternate with ad ids len
        int index = (int) count % len;
        // The index and id are computed and logged in both modes, but only the live branch below
        // uses the list.
        String id = interIdArray[index];
        Log.d("__Shared_pref__","GetFbInter:count "+count+" id "+id+" len"+len);
        if (AdConfig.getLiveModeFlag(context).equalsIgnoreCase("true")) {
            // This repeats the index computed above. For example, "a,b" with a count of 3 gives 3
            // % 2 = 1, which is "b".
            return interIdArray[(int) count % len];
        } else {
            return context.getResources().getString(R.string.fb_inter);
        }
    }
    ////////////   Admob Inter Ad ///////////////////
    public static String getAdMobInterId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String interId = sharedPreferences.getString("admob_inter", "");
        // ad ids are comma separated
        String[] interIdArray = interId.split(",");
        // get ad ids counter
        long count = AdConfig.getAdMobInterCount(context);
        int len = interIdArray.length;
        // alternate with ad ids len
        int index = (int) count % len;
        String id = interIdArray[index];
        Log.d("__Shared_pref__","GetAdMobInter:count "+count+" id "+id+" len"+len);
        if (AdConfig.getLiveModeFlag(context).equalsIgnoreCase("true")) {
            return interIdArray[(int) count % len];
        } else {
            return context.getResources().getString(R.string.google_interstitial_ad_id);
        }
    }

    ////////////   Rectangle Ad id///////////////////
    public static String getFbRectangleId(Context context) {
        if (AdConfig.getLiveModeFlag(context).equalsIgnoreCase("true")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String bannerId = sharedPreferences.getString("fb_rectangle", "");
            // ad ids are comma separated
            String[] bannerIdArray = bannerId.split(",");
            // get ad ids counter
            long count = sharedPreferences.getLong("key_ad_load_count_fb_rectangle", 0);
            int len = bannerIdArray.length;
            // alternate with ad ids len
            int index = (int) count % len;
            return bannerIdArray[index];
        } else {
            return context.getResources().getString(R.string.fb_rectangle_id);
        }
    }
    ///////// BANNER FB ID ///////////////////
    public static String getFbBannerId(Context context) {
        if (AdConfig.getLiveModeFlag(context).equalsIgnoreCase("true")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String bannerId = sharedPreferences.getString("fb_banner", "");
            // ad ids are comma separated
            String[] bannerIdArray = bannerId.split(",");
            // get ad ids counter
            long count = sharedPreferences.getLong("key_ad_load_count_fb_banner", 0);
            int len = bannerIdArray.length;
            // alternate with ad ids len
            int index = (int) count % len;
            return bannerIdArray[index];
        } else {
            return context.getResources().getString(R.string.fb_banner_id);
        }
    }
}
