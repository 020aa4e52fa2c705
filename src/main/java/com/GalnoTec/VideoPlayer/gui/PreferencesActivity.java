/*
 * Settings screen built from the preferences XML, with a toolbar added above the main list and
 * above the dialog of each nested screen. It binds to PlaybackService between onStart and onStop,
 * and mService is non-null only while connected, so service calls from preference handlers check
 * it first. A change to any of a fixed set of playback keys releases and recreates the shared
 * LibVLC instance and restarts the media player. The black-theme switch relaunches the activity
 * with RESULT_RESTART, and the remote-control switch stops and restarts the service.
 */
package com.GalnoTec.VideoPlayer.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.error.LibVlcHolder;
import app.error.PreferenceSaver;
import app.error.UiFeatureFlags;

import com.GalnoTec.VideoPlayer.PlaybackService;
import com.GalnoTec.VideoPlayer.R;

import org.videolan.libvlc.LibVLC;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, PlaybackService.PlaybackClient.PlaybackClientCallback {

    public final static String TAG = "VLC/PreferencesActivity";
    public static final String NAME = "VlcSharedPreferences";

    public static final String AUTO_RESCAN = "auto_rescan";

    public static final String VIDEO_RESUME_TIME = "VideoResumeTime";
    public static final String VIDEO_PAUSED = "VideoPaused";
    public static final String VIDEO_SPEED = "VideoSpeed";
    public static final String VIDEO_LAST = "VideoLastPlayed";
    public static final String VIDEO_SUBTITLE_FILES = "VideoSubtitleFiles";
    public static final String VIDEO_RESTORE = "video_restore";
    public static final String VIDEO_BACKGROUND = "video_background";

    /**
     * Result codes sit above RESULT_FIRST_USER so callers can tell them apart from the standard
     * results.
     */
    public static final int RESULT_RESCAN = RESULT_FIRST_USER + 1;
    public static final int RESULT_RESTART = RESULT_FIRST_USER + 2;

    /**
     * This activity is passed as both context and callback; onConnected and onDisconnected set and
     * clear mService.
     */
    public PlaybackService.PlaybackClient mClient = new PlaybackService.PlaybackClient(this, this);
    public PlaybackService mService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect for the views built there.
        applyTheme();
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // With customization off, the orientation, theme and UI category entries are shown
        // disabled; their listeners are still attached below.
        if (!UiFeatureFlags.customizationEnabled) {
            findPreference("screen_orientation").setEnabled(false);
            findPreference("enable_black_theme").setEnabled(false);
            findPreference("ui_category").setEnabled(false);
        }

        findPreference("screen_orientation")
                .setOnPreferenceChangeListener(new ScreenOrientationChangeListener());
        final CheckBoxPreference headsetDetection = (CheckBoxPreference)findPreference("enable_headset_detection");
        headsetDetection.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // While disconnected the click only changes the stored preference; the service
                // isn't told.
                if (mService != null)
                    mService.detectHeadset(headsetDetection.isChecked());
                return true;
            }
        });

        findPreference("enable_steal_remote_control").setOnPreferenceClickListener(new RestartServiceClickListener());
        findPreference("enable_black_theme").setOnPreferenceClickListener(new RestartActivityClickListener());

        // Registered here and unregistered in onDestroy, so change callbacks cover the activity's
        // whole lifetime.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Climbs three parents from the list view to a LinearLayout in the platform preference
        // layout; the cast depends on that nesting.
        LinearLayout group = (LinearLayout) getListView().getParent().getParent().getParent();
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, group, false);
        group.addView(toolbar, 0);
        toolbar.setTitle(R.string.preferences);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.vec_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public class ScreenOrientationChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this);
            final SharedPreferences.Editor editor = pref.edit();
            // The new value is also copied under the separate key screen_orientation_value, and
            // returning true lets the preference store its own value as well.
            editor.putString("screen_orientation_value", (String) newValue);
            PreferenceSaver.commit(editor);
            return true;
        }
    }

    public class RestartServiceClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = PreferencesActivity.this;
            // Stop followed by start uses the same service intent built by PlaybackClient.
            context.stopService(PlaybackService.PlaybackClient.createServiceIntent(context));
            context.startService(PlaybackService.PlaybackClient.createServiceIntent(context));
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding lasts only while the activity is started; onStop disconnects it.
        mClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mClient.disconnect();
    }

    public class RestartActivityClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Intent intent = getIntent();

            // The result is set and this instance finished before the same intent is launched
            // again, so the new instance reads the theme flag in applyTheme during onCreate.
            setResult(RESULT_RESTART);
            finish();
            startActivity(intent);

            return true;
        }
    }

    private void applyTheme() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref.getBoolean("enable_black_theme", false))
            setTheme(R.style.Theme_VLC_Black);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared ignoring case; a change to any of these engine options rebuilds
        // LibVLC.
        if (key.equalsIgnoreCase("hardware_acceleration") ||
                key.equalsIgnoreCase("subtitle_text_encoding") ||
                key.equalsIgnoreCase("aout") ||
                key.equalsIgnoreCase("vout") ||
                key.equalsIgnoreCase("chroma_format") ||
                key.equalsIgnoreCase("deblocking") ||
                key.equalsIgnoreCase("enable_frame_skip") ||
                key.equalsIgnoreCase("enable_time_stretching_audio") ||
                key.equalsIgnoreCase("enable_verbose_mode") ||
                key.equalsIgnoreCase("network_caching") ||
                key.equalsIgnoreCase("dev_hardware_decoder")) {
            // The lock on the holder class makes release and replacement one step for any code
            // that locks the same class; nothing is created when no instance exists yet.
            synchronized (LibVlcHolder.class) {
                if (LibVlcHolder.instance != null)
                {
                    LibVlcHolder.instance.release();
                    LibVlcHolder.instance = new LibVLC(this);
                }
            }
            // The player restarts only while bound; otherwise just the LibVLC instance is renewed.
            if (mService != null)
                mService.restartMediaPlayer();
        }
    }

    @Override
    public void onConnected(PlaybackService service) {
        mService = service;
    }

    @Override
    public void onDisconnected() {
        mService = null;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Always returns false. For a nested PreferenceScreen it adds a toolbar and copies the
        // activity's content background onto the dialog's window, and any null along the way or
        // any exception ends that work early.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference == null) return false;
        try {
            if (preference instanceof PreferenceScreen) {
                setUpNestedScreen((PreferenceScreen) preference);
                Dialog dialog = ((PreferenceScreen) preference).getDialog();
                if (dialog == null) return false;
                Window window = dialog.getWindow();
                if (window == null) return false;
                Drawable.ConstantState constantState = getWindow().getDecorView().findViewById(android.R.id.content).getBackground().getConstantState();
                if (constantState == null) return false;
                // A new drawable from the constant state is used so the dialog doesn't share the
                // same Drawable object with the activity's content view.
                Drawable background = constantState.newDrawable();
                window.getDecorView().setBackgroundDrawable(background);
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    public void setUpNestedScreen(PreferenceScreen preferenceScreen) {
        final Dialog dialog = preferenceScreen.getDialog();

        // Two getParent steps climb from the dialog's list past its FrameLayout to the
        // LinearLayout of the platform's material layout. The toolbar goes in at index 0,
        // and its navigation click dismisses only this dialog.
        LinearLayout group = (LinearLayout) dialog.findViewById(android.R.id.list).getParent().getParent();

        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, group, false);
        group.addView(toolbar, 0);
        toolbar.setTitle(preferenceScreen.getTitle());
        toolbar.setNavigationIcon(R.drawable.vec_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
