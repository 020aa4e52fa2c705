/*
 * Robolectric tests for the ad rules. They drive BannerAds and the main activity's interstitial
 * flow through default shared preferences, then check which ad view ended up in a layout or which
 * placement or unit id was used. The helpers are statically imported from MainScreenTest: set
 * writes string preferences, count reads the long counters the ad code keeps, and idle drains the
 * main looper. The tests change preferences between calls and expect different results, so each
 * call to the ad code reads the current values.
 */
package com.GalnoTec.VideoPlayer.main;

import static com.GalnoTec.VideoPlayer.main.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.MainActivity;
import com.GalnoTec.VideoPlayer.gui.MoreAppActivity;
import com.facebook.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import app.ads.BannerAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Which network each sequence asks, the fallbacks, and the id rotation in live mode. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * The banner size passed to every call below.
     */
    static final BannerAds.BannerType SMALL = BannerAds.BannerType.BANNER_SMALL;

    /**
     * Drains the main looper so posted ad work finishes, then reduces the layout to one letter:
     * "-" when it is empty, "F" when child 0 is an Audience Network AdView, and "G" for any other
     * view. Only child 0 is checked.
     */
    static String shown(LinearLayout l) {
        idle();
        return l.getChildCount() == 0 ? "-" : l.getChildAt(0) instanceof AdView ? "F" : "G";
    }

    @Test
    public void bannerSequencesAlternationAndNothingWhenOffOrOffline() {
        LinearLayout l = new LinearLayout(app());
        String got = "";
        // 5 and 6 are asked with an even, then an odd banner total.
        for (String seq : "1,2,3,4,5,5,6,6,7".split(",")) {
            set("key_is_ad_show", "true", "ad_show_sequence", seq);
            // The layout is reused, so it is cleared first; otherwise shown would still see the
            // previous sequence's view.
            l.removeAllViews();
            new BannerAds().showBanner(app(), l, SMALL);
            got += shown(l);
        }
        // Traced per sequence: 1→G, 2→F, 3→G, 4→F, 5→G then F, 6→G then F, 7→nothing.
        assertEquals("GFGFGFGF-", got);
        set("key_is_ad_show", "false", "ad_show_sequence", "1");
        // The layout is not cleared between this call, the offline call and the final check, so
        // the one "-" covers both calls.
        new BannerAds().showBanner(app(), l, SMALL);
        set("key_is_ad_show", "TRUE");
        // A null active network makes Robolectric report the device as offline.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new BannerAds().showBanner(app(), l, SMALL);
        assertEquals("-", shown(l));
    }

    @Test
    public void bannerFallbackToAdMobAndLiveIdRotation() {
        set("key_is_ad_show", "true", "ad_show_sequence", "4", "key_is_live_mode", "true", "fb_banner", "", "admob_banner", "a,b");
        // Sequence 4 asks Audience Network first, but fb_banner is empty, so each call falls back
        // to AdMob. In live mode AdMob takes its ids from the admob_banner list.
        LinearLayout l = new LinearLayout(app());
        String ids = "";
        for (int i = 0; i < 2; i++) {
            new BannerAds().showBanner(app(), l, SMALL);
            assertEquals("G", shown(l));
            ids += ((com.google.android.gms.ads.AdView) l.getChildAt(0)).adUnitId;
        }
        set("fb_banner", "x,y");
        for (int i = 0; i < 2; i++) {
            // Calling loadFbBanner directly skips the sequence rule and uses the fb_banner list.
            BannerAds.loadFbBanner(app(), l, SMALL);
            ids += ((AdView) l.getChildAt(0)).placementId;
        }
        // The two AdMob calls yield "b" then "a", and the two Audience Network loads yield "x"
        // then "y".
        assertEquals("baxy", ids);
        set("key_is_live_mode", "false");
        // Outside live mode, the AdMob unit id comes from the string resource and not from the
        // preference list.
        BannerAds.loadAdMobBanner(app(), l, SMALL);
        assertEquals(app().getString(R.string.google_banner_ad_id), ((com.google.android.gms.ads.AdView) l.getChildAt(0)).adUnitId);
    }

    @Test
    public void interstitialFallbacksFirstNetworkAndRotation() {
        set("key_is_ad_show", "true", "ad_show_sequence", "3", "key_is_live_mode", "true", "admob_inter", "", "fb_inter", "f1,f2");
        // admob_inter is empty in live mode, so AdMob has no id to load.
        MainActivity a = main();
        // 3: AdMob fails, Audience Network shows.
        click(a, R.id.ml_menu_more_apps);
        assertEquals("f1", a.adManager.fbInterstitial.placementId);
        // Checks that the ad dialog is up and that nothing has started; after dismissal,
        // MoreAppActivity starts.
        closeAd(a, MoreAppActivity.class.getName());
        assertEquals(1, count("key_ad_load_count_fb_inter"));
        assertEquals("f2", a.adManager.fbInterstitial.placementId);
        // 3 again: AdMob fails behind the loader, the preloaded "f2" shows and its display closes the loader.
        click(a, R.id.ml_menu_history);
        assertFalse(a.adManager.dialog.isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(PanelState.EXPANDED, settle(a.slidingPanel));

        // 5 with an odd closed total: Audience Network first (the reloaded "f1").
        set("ad_show_sequence", "5");
        // Written with putLong because count reads it with getLong, and set only writes strings.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("key_ad_load_count_all_inter", 1).commit();
        click(a, R.id.ml_menu_more_apps);
        closeAd(a, MoreAppActivity.class.getName());
        // The Audience Network counter rises 1→2 for the "f2" ad shown on the history click, and
        // 2→3 for this one.
        assertEquals(3, count("key_ad_load_count_fb_inter"));
        assertEquals(2, count("key_ad_load_count_all_inter"));

        // 6 with an even total: AdMob first; its failure ends the flow and still counts.
        set("ad_show_sequence", "6");
        click(a, R.id.ml_menu_more_apps);
        // The activity starts without an ad dialog in between.
        assertEquals(MoreAppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The total rises 2→3 even though AdMob failed. The AdMob counter stays 0 because no AdMob
        // ad ever showed.
        assertEquals(3, count("key_ad_load_count_all_inter"));
        assertEquals(0, count("key_ad_load_count_ad_mob_inter"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Asserts that the latest dialog is the ad and that no activity has started yet. It then
     * closes the ad, drains the looper and checks that the started activity is next.
     */
    static void closeAd(MainActivity a, String next) {
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        ad.dismiss();
        idle();
        assertEquals(next, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
