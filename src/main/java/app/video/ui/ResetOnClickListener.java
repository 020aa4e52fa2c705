/*
 * Dialog button handler that calls VideoPlayerActivity.reset on its activity for any button,
 * ignoring both the dialog and which button was pressed.
 */
package app.video.ui;

import android.content.DialogInterface;

import com.GalnoTec.VideoPlayer.gui.video.VideoPlayerActivity;

public class ResetOnClickListener implements DialogInterface.OnClickListener {

    public final VideoPlayerActivity activity;

    public ResetOnClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoPlayerActivity.reset(activity);
    }
}
