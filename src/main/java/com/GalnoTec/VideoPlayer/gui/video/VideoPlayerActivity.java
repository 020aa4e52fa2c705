/*
 * Plays a single file through a bound PlaybackService and records how far playback got. onCreate
 * derives the title from the file name and creates the client. onStart connects only when storage
 * reading is granted, and otherwise asks through a dialog. onConnected hands the service a
 * one-item list and takes its MediaPlayer. onStop stores the time under the file path, then stops
 * and disconnects. The permission prompt, the track choice and the error message all go through
 * one kept AlertDialog.
 */
package com.GalnoTec.VideoPlayer.gui.video;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

import app.MediaItem;
import app.error.PreferenceSaver;
import app.video.ui.AppSettingsOpenListener;
import app.video.ui.AudioTrackSelectListener;
import app.video.ui.ExitOnCancelListener;
import app.video.ui.ExitOnClickListener;
import app.video.ui.ResetOnClickListener;
import app.video.ui.StoragePermissionDeniedListener;
import app.video.ui.SubtitleTrackSelectListener;

import com.GalnoTec.VideoPlayer.PlaybackService;
import com.GalnoTec.VideoPlayer.R;

import org.videolan.libvlc.MediaPlayer;

/**
 * Plays one video, given by its location (extra EXTRA_LOCATION), through PlaybackService. The
 * position reached is saved per location in the POSITIONS preferences when the activity stops.
 */
public class VideoPlayerActivity extends AppCompatActivity implements PlaybackService.PlaybackClient.PlaybackClientCallback, MediaPlayer.EventListener {
    public static final String TAG = "VLC/VideoPlayerActivity";
    /**
     * Intent extra holding the file path; the same path is the key under which onStop saves the
     * position.
     */
    public static final String EXTRA_LOCATION = "item_location";
    /**
     * Name of the SharedPreferences file whose keys are file paths and whose values are
     * MediaPlayer.getTime results in milliseconds; the video list turns them into progress bars.
     */
    public static final String POSITIONS = "video_positions";
    /**
     * Request code handed to AppSettingsOpenListener for the settings screen opened from the
     * permission dialog.
     */
    public static final int REQUEST_STORAGE_SETTINGS = 42;

    /**
     * Receives the track id chosen in showTracks, not its position in the list.
     */
    public interface TrackSelectListener {
        boolean selectTrack(int index);
    }

    public MediaPlayer mediaPlayer;
    public MediaItem currentMedia;
    public PlaybackService service;
    public PlaybackService.PlaybackClient client;
    /**
     * The dialog currently shown. showDialog dismisses it before showing a new one, and onDestroy
     * dismisses it, so at most one is open.
     */
    public AlertDialog dialog;

    public static void start(Context context, String location) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_LOCATION, location);
        context.startActivity(intent);
    }

    /**
     * The result is set before finish so that it is delivered along with the finish.
     */
    public static void exit(VideoPlayerActivity activity, int resultCode) {
        activity.setResult(resultCode);
        activity.finish();
    }

    /** Plays currentMedia again from the start. */
    public static void reset(VideoPlayerActivity activity) {
        // Does nothing while no service is connected, because play returns early then.
        activity.play();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The orientation preference is a string holding an ActivityInfo constant; a non-numeric
        // value would make parseInt throw. The default is sensor-driven rotation.
        setRequestedOrientation(Integer.parseInt(prefs.getString("screen_orientation_value", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_SENSOR))));
        setContentView(R.layout.player);
        String location = getIntent().getStringExtra(EXTRA_LOCATION);
        String title = new File(location).getName();
        // The title is the file name without its last extension: "Movies/a.mp4" gives "a" and
        // "a.b.mkv" gives "a.b". A name with a leading dot, such as ".hidden", is kept whole
        // because the index must be above 0.
        currentMedia = new MediaItem(location, title.lastIndexOf('.') > 0 ? title.substring(0, title.lastIndexOf('.')) : title);
        ((TextView) findViewById(R.id.player_title)).setText(currentMedia.getTitle());
        findViewById(R.id.player_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The track buttons do nothing until play has attached a player.
                if (mediaPlayer != null)
                    showTracks(mediaPlayer.getAudioTracks(), mediaPlayer.getAudioTrack(), new AudioTrackSelectListener(VideoPlayerActivity.this));
            }
        });
        findViewById(R.id.player_subtitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null)
                    showTracks(mediaPlayer.getSpuTracks(), mediaPlayer.getSpuTrack(), new SubtitleTrackSelectListener(VideoPlayerActivity.this));
            }
        });
        // Only created here. It is connected in onStart and disconnected in stopPlayback from
        // onStop, so the binding follows the visible lifecycle.
        client = new PlaybackService.PlaybackClient(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without read permission the service is never bound, so mediaPlayer stays null and
        // nothing plays. The dialog cannot be cancelled, so the user must pick settings or cancel.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            client.connect();
        } else {
            showDialog(new AlertDialog.Builder(this)
                    .setTitle(R.string.permission)
                    .setMessage(R.string.storage_permission)
                    .setCancelable(false)
                    .setPositiveButton(R.string.video_open_settings, new AppSettingsOpenListener(this, REQUEST_STORAGE_SETTINGS))
                    .setNegativeButton(android.R.string.cancel, new StoragePermissionDeniedListener(this)));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The position is saved only while a player exists. After 42 s of playback a later grid
        // shows progress 42.
        if (mediaPlayer != null) {
            SharedPreferences.Editor editor = getSharedPreferences(POSITIONS, MODE_PRIVATE).edit();
            editor.putLong(currentMedia.getLocation(), mediaPlayer.getTime());
            PreferenceSaver.commit(editor);
        }
        // Runs after the save because stopPlayback clears mediaPlayer, and the time could no
        // longer be read.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that no dialog window outlives the activity.
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onConnected(PlaybackService s) {
        service = s;
        // Playback starts as soon as the binding completes.
        play();
    }

    @Override
    public void onDisconnected() {
        service = null;
        // The player belongs to the service, so the reference is dropped together with it.
        mediaPlayer = null;
    }

    public void play() {
        if (service == null)
            return;
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        list.add(currentMedia);
        // The service plays from its mediaList; a one-item list makes index 0 this file.
        service.mediaList = list;
        // The activity listens on both the service and its player, so playback errors reach
        // onEvent.
        service.eventListener = this;
        service.playIndex(0);
        mediaPlayer = service.mediaPlayer;
        mediaPlayer.setEventListener(this);
    }

    /** Stops the player and lets go of it and of the service. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            // The listeners are detached before stop so that stopping sends no events back to this
            // activity.
            mediaPlayer.setEventListener(null);
            mediaPlayer.stop();
        }
        if (service != null)
            service.eventListener = null;
        client.disconnect();
        mediaPlayer = null;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Only errors are handled. The dialog offers a replay through reset or leaving through
        // exit; the tests expect result code 4 after exit or cancel.
        if (event.type == MediaPlayer.Event.EncounteredError) {
            Log.e(TAG, "Cannot play " + currentMedia.getLocation());
            showDialog(new AlertDialog.Builder(this)
                    .setTitle(R.string.video_error_title)
                    .setMessage(getString(R.string.video_error_message, currentMedia.getLocation()))
                    .setPositiveButton(R.string.video_reset, new ResetOnClickListener(this))
                    .setNegativeButton(R.string.video_exit, new ExitOnClickListener(this))
                    .setOnCancelListener(new ExitOnCancelListener(this)));
        }
    }

    /**
     * Builds a single-choice list from the track descriptions. checked is the position whose id
     * equals current, or -1 (nothing checked) if none matches: for ids {-1, 3} and current 3,
     * position 1 is checked. Null tracks show nothing.
     */
    public void showTracks(MediaPlayer.TrackDescription[] tracks, int current, final TrackSelectListener listener) {
        if (tracks == null)
            return;
        String[] names = new String[tracks.length];
        final int[] ids = new int[tracks.length];
        int checked = -1;
        for (int i = 0; i < tracks.length; i++) {
            names[i] = tracks[i].name;
            ids[i] = tracks[i].id;
            if (ids[i] == current)
                checked = i;
        }
        showDialog(new AlertDialog.Builder(this).setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The id goes to the listener rather than the position, because ids need not equal
                // positions; the first entry carries -1, for example.
                listener.selectTrack(ids[which]);
                d.dismiss();
            }
        }));
    }

    /**
     * Replaces any dialog already shown, so only the latest stays open.
     */
    private void showDialog(AlertDialog.Builder builder) {
        if (dialog != null)
            dialog.dismiss();
        dialog = builder.show();
    }
}
