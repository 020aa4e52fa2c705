/*
 * Lists video files on external storage and shows them in a grid with their saved playback
 * positions. onCreateView starts loadVideos, whose thread walks the storage tree through scan and
 * readItem, publishes the list in the volatile foundItems and then posts to handler. showControls
 * copies the list into videoAdapter, sorts it, applies the positions from savedPositions and
 * switches between the loading, empty and grid views. onResume refreshes only the positions, while
 * removeTrack and item clicks act on the adapter's current items.
 */
package app.video.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import app.MediaItem;
import app.player.TrackPlaybackListener;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.video.VideoPlayerActivity;

/**
 * The grid of the video files found on external storage. The files are listed on a background
 * thread, which sends what 100 to the handler when done; showControls() then shows them.
 */
public class VideoListFragment extends Fragment implements TrackPlaybackListener, AdapterView.OnItemClickListener {
    public static final String TAG = "VLC/VideoListFragment";
    /**
     * Compared against the lower-cased file name, and the first suffix that matches is stripped to
     * form the title; for example, Trip.MP4 matches ".mp4".
     */
    public static final String[] VIDEO_EXTENSIONS = {".mp4", ".mkv", ".avi", ".3gp", ".webm", ".mov", ".flv", ".wmv", ".m4v", ".mpg", ".mpeg", ".ts"};

    public VideoGridAdapter videoAdapter;
    /**
     * Created with the fragment, before any view exists, so both the scanning thread and
     * VideoMenuItemClickListener's delete thread have a target.
     */
    public VideoListHandler handler = new VideoListHandler(this);
    public GridView gridView;
    public View loadingView;
    public View emptyView;
    /**
     * Written by the scanning thread and read on the UI thread; volatile makes the finished list
     * visible there. It stays null until the first scan ends.
     */
    public volatile ArrayList<MediaItem> foundItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once per fragment, so a recreated view reuses the same adapter and its items.
        videoAdapter = new VideoGridAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_grid, container, false);
        gridView = (GridView) v.findViewById(R.id.video_grid);
        loadingView = v.findViewById(R.id.video_loading);
        emptyView = v.findViewById(R.id.video_empty);
        gridView.setAdapter(videoAdapter);
        gridView.setOnItemClickListener(this);
        // Every view creation starts a new full scan of storage.
        loadVideos();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming refreshes only the positions, picking up what the player saved meanwhile; the
        // files are not scanned again.
        videoAdapter.updateProgress(savedPositions());
    }

    /** Lists the videos under external storage off the UI thread, then sends what 100. */
    public void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is filled locally and published only when complete, so the UI thread
                // never sees a partial list.
                ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                scan(Environment.getExternalStorageDirectory(), items);
                foundItems = items;
                handler.sendEmptyMessage(100);
            }
        }).start();
    }

    /**
     * Depth-first walk. listFiles returns null for an unreadable path, which ends that branch.
     * Entries starting with a dot are skipped, folders included, so their contents are never
     * visited.
     */
    public static void scan(File dir, ArrayList<MediaItem> items) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("."))
                continue;
            if (file.isDirectory()) {
                scan(file, items);
                continue;
            }
            String lower = name.toLowerCase(Locale.ENGLISH);
            for (String extension : VIDEO_EXTENSIONS) {
                if (lower.endsWith(extension)) {
                    // The title keeps the name's original case minus the matched suffix, so
                    // Clip.Final.MKV gives Clip.Final.
                    items.add(readItem(file, name.substring(0, name.length() - extension.length())));
                    break;
                }
            }
        }
    }

    /**
     * Reads the duration, width and height, and any field the retriever lacks becomes 0 through
     * parse. If the file cannot be opened, all three stay 0, but the item is still returned with
     * its lastModified set.
     */
    public static MediaItem readItem(File file, String title) {
        MediaItem item = new MediaItem(file.getAbsolutePath(), title);
        item.lastModified = file.lastModified();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            item.length = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            item.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            item.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            Log.w(TAG, "No metadata for " + file, e);
        } finally {
            try {
                // Released in finally, so the retriever is freed even when setDataSource throws.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return item;
    }

    private static long parse(String value) {
        try {
            // Missing or non-numeric metadata gives 0: null returns 0 directly, and "12.5" throws
            // NumberFormatException, which also returns 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The positions VideoPlayerActivity saved, by location. */
    public ArrayMap<String, Long> savedPositions() {
        ArrayMap<String, Long> positions = new ArrayMap<String, Long>();
        // Must run while attached to an activity, since getActivity is used without a check.
        SharedPreferences prefs = getActivity().getSharedPreferences(VideoPlayerActivity.POSITIONS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only Long values count as positions; any other type stored in that file is ignored.
            if (entry.getValue() instanceof Long)
                positions.put(entry.getKey(), (Long) entry.getValue());
        }
        return positions;
    }

    @Override
    public void showControls() {
        // Does nothing before the scan finishes or after the fragment detaches.
        if (foundItems == null || getActivity() == null)
            return;
        // Change notifications are off during clear, addAll and resort, so the adapter notifies
        // once, at the explicit call below.
        videoAdapter.setNotifyOnChange(false);
        videoAdapter.clear();
        videoAdapter.addAll(foundItems);
        videoAdapter.resort();
        videoAdapter.updateProgress(savedPositions());
        videoAdapter.notifyDataSetChanged();
        // The views are touched only once onCreateView has assigned them.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(videoAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            gridView.setVisibility(videoAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void removeTrack(MediaItem item) {
        // Called after a file is deleted; when the last item goes, the grid is replaced by the
        // empty view.
        videoAdapter.remove(item);
        if (emptyView != null && videoAdapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    /** Delete is offered only for a file that can be written. */
    public void setContextMenuItems(Menu menu, MediaItem media) {
        // canWrite is false for a file that no longer exists, so delete is hidden then too.
        menu.findItem(R.id.video_list_delete).setVisible(new File(media.getLocation()).canWrite());
    }

    public void playVideo(MediaItem item) {
        VideoPlayerActivity.start(getActivity(), item.getLocation());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current, sorted list.
        playVideo(videoAdapter.getItem(position));
    }
}
