/*
 * Binds one popup menu to an adapter position and resolves the item only when an entry is chosen.
 * Play goes straight through the fragment. Delete works on a new thread and posts the item to the
 * fragment's handler only when the file was actually removed.
 */
package app.video.ui;

import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.io.File;

import app.MediaItem;

import com.GalnoTec.VideoPlayer.R;

/**
 * The video_list popup of one grid item: play opens the player, delete removes the file off the
 * UI thread and then sends what 0 with the item.
 */
public class VideoMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final VideoListFragment fragment;
    public final int position;

    public VideoMenuItemClickListener(VideoListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Looked up at click time, so the item is whatever holds this position in the adapter at
        // that moment.
        final MediaItem item = fragment.videoAdapter.getItem(position);
        switch (menuItem.getItemId()) {
            case R.id.video_list_play:
                fragment.playVideo(item);
                return true;
            case R.id.video_list_delete:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // If deletion fails, the item stays in the grid and only a warning is
                        // logged.
                        if (new File(item.getLocation()).delete())
                            fragment.handler.obtainMessage(0, item).sendToTarget();
                        else
                            Log.w(VideoListFragment.TAG, "Could not delete " + item.getLocation());
                    }
                }).start();
                return true;
            default:
                return false;
        }
    }
}
