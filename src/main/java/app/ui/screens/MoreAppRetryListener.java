/*
 * Retry click listener that passes the held MoreAppActivity to the static
 * MoreAppActivity.loadFromServer, ignoring which view was clicked.
 */
package app.ui.screens;

import android.view.View;

import com.GalnoTec.VideoPlayer.gui.MoreAppActivity;

public class MoreAppRetryListener implements View.OnClickListener {

    public final MoreAppActivity activity;

    public MoreAppRetryListener(MoreAppActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        MoreAppActivity.loadFromServer(activity);
    }
}
