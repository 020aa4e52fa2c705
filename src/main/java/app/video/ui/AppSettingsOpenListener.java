/*
 * Dialog button handler that opens the system app-details settings screen for this app's package
 * and shows the grant_storage string as a short toast. The screen is started for a result under
 * the request code given at construction, so the activity's result handling can tell it apart.
 */
package app.video.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.video.VideoPlayerActivity;

public class AppSettingsOpenListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity activity;
    public final int requestCode;

    public AppSettingsOpenListener(VideoPlayerActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme URI tells the details screen which app to show.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
        Toast.makeText(activity, activity.getString(R.string.grant_storage), Toast.LENGTH_SHORT).show();
    }
}
