/*
 * Closes the video player through VideoPlayerActivity.exit, passing 4, whenever the dialog it is
 * attached to is cancelled instead of answered with a button.
 */
package app.video.ui;

import android.content.DialogInterface;

import com.GalnoTec.VideoPlayer.gui.video.VideoPlayerActivity;

public class ExitOnCancelListener implements DialogInterface.OnCancelListener {

    public final VideoPlayerActivity activity;

    public ExitOnCancelListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VideoPlayerActivity.exit(activity, 4);
    }
}
