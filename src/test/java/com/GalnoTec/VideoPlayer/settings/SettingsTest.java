/*
 * Tests of PreferencesActivity with a real PlaybackService bound to it, so settings can be checked
 * against the service's state. Entries are tapped by their position in the root list, as a user
 * would. The toolbar back buttons are found by walking up from a list's parent. The tests cover
 * the nested screen and the orientation, headset, remote-control, theme, audio-output and
 * debug-log entries.
 */
package com.GalnoTec.VideoPlayer.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.*;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import app.error.LibVlcHolder;
import com.GalnoTec.VideoPlayer.*;
import com.GalnoTec.VideoPlayer.gui.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.videolan.libvlc.LibVLC;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each open, so a test checks the same instance the activity is bound to.
     */
    PlaybackService service;

    PreferencesActivity open(Intent intent) {
        service = Robolectric.buildService(PlaybackService.class).create().get();
        // Makes the activity's bindService receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    PreferencesActivity open() { return open(new Intent(app, PreferencesActivity.class)); }

    /** Taps a top-level entry in the list, as the user does. */
    static void tap(PreferencesActivity a, String key) {
        ListAdapter items = a.getPreferenceScreen().getRootAdapter();
        // Finds the adapter position holding the preference and clicks it with a null view; a key
        // not in the root list clicks nothing.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i) == a.findPreference(key))
                a.getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toolbar the activity put first in the list's host; its navigation button is pressed. */
    static Toolbar toolbarAbove(ListView list, boolean pressBack) {
        ViewGroup host = (ViewGroup) list.getParent();
        while (!(host.getChildAt(0) instanceof Toolbar)) host = (ViewGroup) host.getParent();
        Toolbar t = (Toolbar) host.getChildAt(0);
        // Clicks every ImageButton child, which includes the navigation button.
        for (int i = 0; pressBack && i < t.getChildCount(); i++)
            if (t.getChildAt(i) instanceof ImageButton) t.getChildAt(i).performClick();
        return t;
    }

    String next() { return shadowOf(app).getNextStartedActivity().getComponent().getClassName(); }

    @Test public void toolbarsAndNestedScreen() {
        PreferencesActivity a = open();
        tap(a, "advanced_prefs");
        Dialog d = ((PreferenceScreen) a.findPreference("advanced_prefs")).getDialog();
        assertTrue(d.isShowing());
        ListView nested = d.findViewById(android.R.id.list);
        assertEquals("Advanced", toolbarAbove(nested, true).getTitle().toString());
        // Back in the nested screen closes only its dialog; back in the top toolbar finishes the
        // activity.
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertEquals("Settings", toolbarAbove(a.getListView(), true).getTitle().toString());
        assertTrue(a.isFinishing());
    }

    @Test public void orientationThemeHeadsetAndRemoteControl() {
        PreferencesActivity a = open();
        tap(a, "screen_orientation");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Choosing list item 1 stores the value "0".
        assertEquals("0", prefs.getString("screen_orientation_value", null));

        // One receiver for the becoming-noisy broadcast is registered at first; turning off
        // headset detection unregisters it.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).size());
        tap(a, "enable_headset_detection");
        assertNull(service.headsetReceiver);
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).size());

        tap(a, "enable_steal_remote_control");
        // Toggling remote-control stealing restarts the service, first stopping it and then
        // starting it.
        assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        tap(a, "enable_black_theme");
        assertTrue(a.isFinishing());
        // Switching to the black theme finishes the activity with RESULT_RESTART and starts it
        // again.
        assertEquals(PreferencesActivity.RESULT_RESTART, shadowOf(a).getResultCode());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertTrue(isDark(open(again)));
        // The restarted activity is dark and the old one is not. MoreAppActivity, created with no
        // active network, also reads the stored theme.
        assertFalse(isDark(a));
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(isDark(Robolectric.buildActivity(MoreAppActivity.class).create().get()));
    }

    static boolean isDark(Activity a) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(R.attr.isLightTheme, v, true);
        // A dark theme resolves isLightTheme to 0.
        return v.data == 0;
    }

    @Test public void engineKeyRebuildsLibVlcAndRestartsPlayer() {
        PreferencesActivity a = open();
        LibVLC old = new LibVLC(app);
        // The holder is static, so a known instance is put in and reset to null at the end.
        LibVlcHolder.instance = old;
        service.restartMediaPlayer();
        org.videolan.libvlc.MediaPlayer player = service.mediaPlayer;
        ((ListPreference) a.findPreference("aout")).setValue("1");
        // Changing the audio output replaces both the LibVLC instance and the media player.
        assertNotSame(old, LibVlcHolder.instance);
        assertNotSame(player, service.mediaPlayer);
        LibVlcHolder.instance = null;
    }

    @Test public void debugLogEntryOpensDebugLog() {
        tap(open(), "debug_logs");
        assertEquals(DebugLogActivity.class.getName(), next());
        // The debug log activity builds and shows content.
        assertNotNull(Robolectric.buildActivity(DebugLogActivity.class).setup().get().findViewById(android.R.id.content));
    }
}
