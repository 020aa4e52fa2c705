/*
 * Click listener that ignores the clicked view and passes the held MoreAppActivity to the static
 * MoreAppActivity.loadFromServer.
 */
package app.ui.screens;

import android.view.View;

import com.GalnoTec.VideoPlayer.gui.MoreAppActivity;

public class MoreAppOpenListener implements View.OnClickListener {

    public final MoreAppActivity activity;

    public MoreAppOpenListener(MoreAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MoreAppActivity.loadFromServer(activity);
    }
}
