/*
 * Bound service that holds a playlist, the index being played and one MediaPlayer created lazily
 * on the shared LibVLC. playIndex starts an entry, and restartMediaPlayer swaps in a new player
 * while keeping the position and paused state. detectHeadset registers or drops a receiver for the
 * becoming-noisy broadcast. onCreate enables it from preferences, and onDestroy disables it and
 * releases the player. PlaybackClient binds to the service and passes it to its callback once
 * connected.
 */
package com.GalnoTec.VideoPlayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import app.MediaItem;
import app.error.LibVlcHolder;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Plays the media list it is handed on a libVLC MediaPlayer made on LibVlcHolder.instance.
 * Clients bind through PlaybackClient.
 */
public class PlaybackService extends Service {
    public ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();
    /**
     * -1 means nothing has been chosen yet; restartMediaPlayer reloads media only when this is a
     * valid index.
     */
    public int currentIndex = -1;
    public MediaPlayer mediaPlayer;
    /** Set on every player this service makes. */
    public MediaPlayer.EventListener eventListener;
    /**
     * Non-null exactly while registered; detectHeadset checks it to avoid registering twice or
     * unregistering an unregistered receiver.
     */
    public BroadcastReceiver headsetReceiver;
    /**
     * Returned by every onBind, so all clients get this same service instance.
     */
    public final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Headset detection defaults to on when the preference has never been set.
        detectHeadset(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_headset_detection", true));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The receiver is dropped before the player is released, so it cannot act on a released
        // player.
        detectHeadset(false);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private LibVLC libVLC() {
        // Checks and creates under the monitor, so two callers never both build an instance.
        synchronized (LibVlcHolder.class) {
            if (LibVlcHolder.instance == null)
                LibVlcHolder.instance = new LibVLC(this);
            return LibVlcHolder.instance;
        }
    }

    /** Plays entry index of mediaList from its start. */
    public void playIndex(int index) {
        // Out-of-range indices, including any index on an empty list, are ignored and leave
        // currentIndex unchanged.
        if (index < 0 || index >= mediaList.size())
            return;
        currentIndex = index;
        // The player is created once and then reused; eventListener is attached only here and in
        // restartMediaPlayer, so it has to be set before the first play.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(libVLC());
            mediaPlayer.setEventListener(eventListener);
        }
        // A new Media is built from the file path each time, so playback starts from the
        // beginning.
        mediaPlayer.setMedia(new Media(libVLC(), mediaList.get(index).getLocation()));
        mediaPlayer.play();
    }

    /** Replaces the player with a new one on the current LibVLC and resumes the current media where it was. */
    public void restartMediaPlayer() {
        long time = 0;
        boolean playing = false;
        if (mediaPlayer != null) {
            // Position and state are read before release, because the old player cannot be queried
            // afterwards.
            time = mediaPlayer.getTime();
            playing = mediaPlayer.isPlaying();
            mediaPlayer.release();
        }
        // Built on libVLC(), which returns whatever instance is current at that moment, such as
        // one rebuilt by settings.
        mediaPlayer = new MediaPlayer(libVLC());
        mediaPlayer.setEventListener(eventListener);
        if (currentIndex >= 0 && currentIndex < mediaList.size()) {
            mediaPlayer.setMedia(new Media(libVLC(), mediaList.get(currentIndex).getLocation()));
            // Plays first, then seeks and pauses again if needed; for example, an item paused at
            // 42000 ms comes back paused at 42 s.
            mediaPlayer.play();
            mediaPlayer.setTime(time);
            if (!playing)
                mediaPlayer.pause();
        }
    }

    /** Pauses playback when the headset is unplugged, while enabled. */
    public void detectHeadset(boolean enable) {
        if (enable && headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Pauses only a running player; a paused or absent one is left alone.
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                }
            };
            registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } else if (!enable && headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * Wraps bindService for one client: connect binds at most once, onServiceConnected passes the
     * service to the callback while bound, and disconnect unbinds and notifies the callback.
     */
    public static class PlaybackClient implements ServiceConnection {
        public interface PlaybackClientCallback {
            void onConnected(PlaybackService s);

            void onDisconnected();
        }

        public final Context context;
        public final PlaybackClientCallback callback;
        /**
         * Holds the result of bindService, so a failed bind leaves it false and connect can be
         * called again.
         */
        public boolean bound;

        public PlaybackClient(Context context, PlaybackClientCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public static Intent createServiceIntent(Context context) {
            return new Intent(context, PlaybackService.class);
        }

        public void connect() {
            if (!bound)
                bound = context.bindService(createServiceIntent(context), this, Context.BIND_AUTO_CREATE);
        }

        public void disconnect() {
            if (bound) {
                // Cleared before unbinding, so a late onServiceConnected is ignored.
                bound = false;
                context.unbindService(this);
                callback.onDisconnected();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is handed over only while bound and only through a LocalBinder; a
            // connection arriving after disconnect is dropped.
            if (bound && service instanceof LocalBinder)
                callback.onConnected(((LocalBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection to the service is lost, not on unbind; bound
            // stays true, so a later reconnection is still passed on.
            callback.onDisconnected();
        }
    }
}
