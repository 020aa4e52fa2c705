/*
 * Click listener that sends every click to the held MoreAppActivity's onBackPressed, so the
 * clicked view behaves like the system back action.
 */
package app.ui.screens;

import android.view.View;

import com.GalnoTec.VideoPlayer.gui.MoreAppActivity;

public class BackPressListener implements View.OnClickListener {

    public final MoreAppActivity activity;

    public BackPressListener(MoreAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
