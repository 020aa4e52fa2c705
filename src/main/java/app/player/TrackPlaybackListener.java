/*
 * Callbacks for showing the loaded list and for dropping one removed item from it.
 */
package app.player;

import app.MediaItem;

public interface TrackPlaybackListener {
    void showControls();

    void removeTrack(MediaItem item);
}
