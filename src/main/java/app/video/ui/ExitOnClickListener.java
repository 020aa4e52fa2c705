/*
 * Dialog button handler that closes the video player through VideoPlayerActivity.exit, passing 4,
 * whichever button was pressed, so it ends the same way as ExitOnCancelListener.
 */
package app.video.ui;

import android.content.DialogInterface;

import com.GalnoTec.VideoPlayer.gui.video.VideoPlayerActivity;

public class ExitOnClickListener implements DialogInterface.OnClickListener {

    public final VideoPlayerActivity activity;

    public ExitOnClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoPlayerActivity.exit(activity, 4);
    }
}
