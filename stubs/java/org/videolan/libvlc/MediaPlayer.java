// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer. Nothing is decoded or drawn: the player keeps
// its media, state, position (running on the clock while playing) and selected tracks; a media whose file
// cannot be opened reports EncounteredError to the event listener, on the main thread.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class MediaPlayer {
    public static class Event {
        public static final int EncounteredError = 0x10a;
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final int IDLE = 0, PLAYING = 3, PAUSED = 4, STOPPED = 5, ERROR = 7;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private int state = IDLE;
    private long position;
    private long startedAt;
    private int audioTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
        state = IDLE;
        position = 0;
        audioTrack = -1;
        spuTrack = -1;
    }

    /**
     * Only checks that the path names an existing file, and nothing is decoded. Unlike libVLC, no
     * Playing, Paused, Stopped or EndReached event is ever sent.
     */
    public void play() {
        if (media == null || state == PLAYING)
            return;
        if (!new File(media.path).isFile()) {
            state = ERROR;
            post(Event.EncounteredError);
            return;
        }
        if (state != PAUSED)
            audioTrack = 1;
        state = PLAYING;
        startedAt = SystemClock.elapsedRealtime();
    }

    public void pause() {
        if (state != PLAYING)
            return;
        position = getTime();
        state = PAUSED;
    }

    public void stop() {
        if (media == null)
            return;
        state = STOPPED;
        position = 0;
    }

    public void release() {
        stop();
        listener = null;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public long getTime() {
        // The time has no end, since this stub knows no media length.
        return state == PLAYING ? position + SystemClock.elapsedRealtime() - startedAt : position;
    }

    public void setTime(long time) {
        position = time;
        startedAt = SystemClock.elapsedRealtime();
    }

    /** An opened media has one audio track (id 1) and no subtitle track; -1 disables. */
    public TrackDescription[] getAudioTracks() {
        // Every opened media gives this same single audio track, whatever the file holds.
        if (state != PLAYING && state != PAUSED)
            return null;
        return new TrackDescription[]{new TrackDescription(-1, "Disable"), new TrackDescription(1, "Track 1")};
    }

    public TrackDescription[] getSpuTracks() {
        if (state != PLAYING && state != PAUSED)
            return null;
        return new TrackDescription[]{new TrackDescription(-1, "Disable")};
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        audioTrack = index;
        return true;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onEvent(new Event(type));
            }
        });
    }
}
