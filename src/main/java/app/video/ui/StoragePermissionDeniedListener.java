package app.video.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.video.VideoPlayerActivity;

public class StoragePermissionDeniedListener implements DialogInterface.OnClickListener {


    public final VideoPlayerActivity activity;

    public StoragePermissionDeniedListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * The toast is shown first, then the screen is left through back handling, followed by stopPlayback().
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity,activity.getResources().getString(R.string.storage_permission), Toast.LENGTH_SHORT).show();
        activity.onBackPressed();
        activity.stopPlayback();
    }
}
