/*
 * Forwards messages to a TrackPlaybackListener held through WeakRefHandler. what 100 calls
 * showControls, and what 0 removes the MediaItem carried in obj. Messages are dropped once the
 * owner is gone, and also for any other what value.
 */
package app.video.ui;

import android.os.Message;

import app.error.WeakRefHandler;
import app.player.TrackPlaybackListener;
import app.MediaItem;

/**
 * Handler that prevent memory leak
 */
public class VideoListHandler extends WeakRefHandler<TrackPlaybackListener> {
    public VideoListHandler(TrackPlaybackListener owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        TrackPlaybackListener owner = getOwner();
        if (owner != null) {
            switch (msg.what) {
                case 100:
                    owner.showControls();
                    break;
                case 0:
                    owner.removeTrack((MediaItem) msg.obj);
                    break;
            }
        }
    }
}
