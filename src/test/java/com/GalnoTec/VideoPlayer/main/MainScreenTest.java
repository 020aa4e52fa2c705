/*
 * Tests of the main screen and the helpers that AdRulesTest reuses. Preferences go through the
 * default shared preferences, and async work is flushed by draining the main looper. The panel is
 * advanced by hand in settle, because nothing draws in these tests. The tests cover the splash
 * routing, the AdMob-to-Audience-Network banner fallback, the interstitial that gates the history
 * panel and more apps, and how that panel opens and closes.
 */
package com.GalnoTec.VideoPlayer.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;


import com.GalnoTec.VideoPlayer.MyAsynctask.IpServiceCallTask;
import com.GalnoTec.VideoPlayer.PlaybackService;
import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.SplashScreenActivity;
import com.GalnoTec.VideoPlayer.gui.MainActivity;
import com.GalnoTec.VideoPlayer.gui.MoreAppActivity;
import com.GalnoTec.VideoPlayer.service.NotificationService;
import com.GalnoTec.VideoPlayer.service.Notification_receiver;
import com.GalnoTec.VideoPlayer.util.CustomSlidingUpPanel;
import com.facebook.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import app.ui.dialog.LoaderDialog;
import app.ui.screens.NotCompatibleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.util.VLCUtil;

import java.time.Duration;

import stubserver.StubServer;

/** The start, the banner, the interstitial flow and the history panel, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes key/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     * commit writes synchronously, so code run right after sees the values.
     */
    static void set(String... kv) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        for (int i = 0; i < kv.length; i += 2) e.putString(kv[i], kv[i + 1]);
        e.commit();
    }

    /**
     * Returns 0 for an absent key. A key stored as a string makes getLong throw
     * ClassCastException.
     */
    static long count(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getLong(key, 0);
    }

    static void idle() {
        // Runs only tasks that are due now; the clock does not advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity main() {
        // setup runs the activity through create, start and resume. The idle after it lets work
        // posted during startup, such as ad loads, finish.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    static void click(MainActivity a, int id) {
        // The shadow call routes the menu id to the activity's options-item handling.
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /** The panel animates in computeScroll, which nothing draws here. */
    static PanelState settle(CustomSlidingUpPanel p) {
        // 50 steps of 16 ms advance about 800 ms of looper time. Each step runs one scroll
        // computation first.
        for (int i = 0; i < 50; i++) {
            p.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return p.getPanelState();
    }

    static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void splashStartsEverythingOrNotCompatible() throws Exception {
        StubServer.start();
        // Reset to empty so the poll below waits for a value from this run.
        IpServiceCallTask.resolvedIp = "";
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The splash schedules an alarm that repeats daily and targets Notification_receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(Notification_receiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(s.isFinishing());
        // The IP lookup runs off the main thread, so this polls up to 200 × 25 ms = 5 s and stops
        // once a value is set.
        for (int i = 0; i < 200 && IpServiceCallTask.resolvedIp.isEmpty(); i++) Thread.sleep(25);
        // StubServer answers on the loopback address.
        assertEquals("127.0.0.1", IpServiceCallTask.resolvedIp);

        // A non-null errorMsg makes the splash skip startup and route to NotCompatibleActivity. It
        // is static, so the finally block restores null for other tests.
        VLCUtil.errorMsg = "no NEON";
        try {
            s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Intent next = shadowOf(s).getNextStartedActivity();
            assertNull(shadowOf(app()).getNextStartedService());
            // Replays the intent the splash started, to check that the screen ends with a newline
            // and the error message.
            NotCompatibleActivity n = Robolectric.buildActivity(NotCompatibleActivity.class, next).setup().get();
            assertTrue(text(n, R.id.errormsg).endsWith("\nno NEON"));
        } finally {
            VLCUtil.errorMsg = null;
        }
        // The runtimeError path: the message is appended the same way, and the message view shows
        // the error_problem string.
        Intent crash = new Intent(app(), NotCompatibleActivity.class).putExtra("runtimeError", true).putExtra("message", "crash");
        NotCompatibleActivity n = Robolectric.buildActivity(NotCompatibleActivity.class, crash).setup().get();
        assertTrue(text(n, R.id.errormsg).endsWith("\ncrash"));
        assertEquals(app().getString(R.string.error_problem), text(n, R.id.message));
    }

    @Test
    public void bannerFallsBackFromAdMobToAudienceNetwork() {
        set("key_is_ad_show", "true", "ad_show_sequence", "3", "key_is_live_mode", "true", "admob_banner", "", "fb_banner", "fb1");
        // admob_banner is empty in live mode, so AdMob cannot load and the banner falls back to
        // Audience Network.
        MainActivity a = main();
        AdView fb = (AdView) a.bannerLayout.getChildAt(0);
        assertEquals(1, a.bannerLayout.getChildCount());
        assertEquals("fb1", fb.placementId);
        // The one child is the content the Audience Network view loaded.
        assertEquals(1, fb.getChildCount());
        // One start with one fallback leaves the all-banner counter at 2.
        assertEquals(2, count("key_ad_load_count_all_banner"));
    }

    @Test
    public void historyAndMoreAppsWaitForTheInterstitial() {
        set("key_is_ad_show", "true", "ad_show_sequence", "1");
        MainActivity a = main();
        // Called directly and not through click, so the looper is not drained and the LoaderDialog
        // can be checked before the ad arrives.
        shadowOf(a).clickMenuItem(R.id.ml_menu_history);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader instanceof LoaderDialog && loader.isShowing());
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertFalse(loader.isShowing());
        assertTrue(ad.isShowing());
        // The panel stays collapsed while the ad is showing; it expands only after dismissal.
        assertEquals(PanelState.COLLAPSED, settle(a.slidingPanel));
        ad.dismiss();
        idle();
        assertEquals(PanelState.EXPANDED, settle(a.slidingPanel));
        assertEquals(1, count("key_ad_load_count_ad_mob_inter"));

        set("key_is_ad_show", "false");
        // With ads off, more apps starts at once.
        shadowOf(a).clickMenuItem(R.id.ml_menu_more_apps);
        assertEquals(MoreAppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Back key, pressed and released. */
    static void back(MainActivity a) {
        // Sends a full press, both down and up, in case the activity acts on the release.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void historyPanelShowsHistoryAndCollapsesOnBackOrTouch() {
        // The bind mapping makes MainActivity's bindService receive this service's binder, so the
        // history fragment holds this exact instance.
        PlaybackService service = Robolectric.setupService(PlaybackService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlaybackService.class), service.onBind(null));
        MainActivity a = main();
        assertSame(service, a.historyFragment.playbackService);
        click(a, R.id.ml_menu_history);
        assertEquals(PanelState.EXPANDED, settle(a.slidingPanel));
        assertEquals(0, a.historyFragment.listView.getCount());
        a.historyFragment.swipeRefreshLayout.setRefreshing(true);
        // Refreshing was set first so the check below shows that onRefresh stops the spinner
        // before it returns.
        a.historyFragment.onRefresh();
        assertFalse(a.historyFragment.swipeRefreshLayout.isRefreshing());
        // Focus moves down from the search menu view into the history list.
        assertEquals(R.id.swipeLayout, a.findViewById(R.id.ml_menu_search).getNextFocusDownId());

        back(a);
        // Back collapses an expanded panel and leaves the activity running; once the panel is
        // collapsed, Back finishes the activity.
        assertEquals(PanelState.COLLAPSED, settle(a.slidingPanel));
        assertFalse(a.isFinishing());

        // CustomSlidingUpPanel's rule: a touch that reaches it collapses it, none is intercepted.
        a.slidingPanel.setPanelState(PanelState.EXPANDED);
        settle(a.slidingPanel);
        // A down event at (10, 300), inside the panel on this screen.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 300, 0);
        assertFalse(a.slidingPanel.onInterceptTouchEvent(down));
        a.slidingPanel.onTouchEvent(down);
        assertEquals(PanelState.COLLAPSED, settle(a.slidingPanel));
        back(a);
        assertTrue(a.isFinishing());
    }
}
