package app;

import android.graphics.Bitmap;

/**
 * One video file: its location (the file path), title and what the grid shows of it. time is the
 * saved position in ms, length the duration in ms.
 */
public class MediaItem {
    public final String location;
    public final String title;
    public long time;
    public Bitmap picture;
    public long length;
    public int width;
    public int height;
    public long lastModified;

    public MediaItem(String location, String title) {
        this.location = location;
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    /** The adapter's filter matches on this, so searching goes by title. */
    @Override
    public String toString() {
        return title;
    }
}
