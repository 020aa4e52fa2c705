/*
 * Selects an audio track on the activity's media player, first logging the choice through Tracker
 * with the code 14. The index -1 and any non-negative index are accepted. A smaller index or a
 * missing player returns false and changes nothing.
 */
package app.video.ui;

import app.moreapps.Tracker;

import com.GalnoTec.VideoPlayer.gui.video.VideoPlayerActivity;

public class AudioTrackSelectListener implements VideoPlayerActivity.TrackSelectListener {

    public final VideoPlayerActivity activity;

    public AudioTrackSelectListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean selectTrack(int index) {
        if (index >= -1 && activity.mediaPlayer != null) {
            Tracker.getInstance().track(activity.currentMedia, 14, index);
            activity.mediaPlayer.setAudioTrack(index);
            return true;
        } else {
            return false;
        }
    }
}
