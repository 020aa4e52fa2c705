/*
 * Extracts a frame from a video file synchronously on the calling thread and stores it in the
 * shared cache under the file path. The retriever is released on every path.
 */
package app.video.ui;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import app.MediaItem;
import app.error.ThumbnailCache;

/**
 * Thumbnail of a video: a frame taken with MediaMetadataRetriever, kept in ThumbnailCache under
 * the item's location.
 */
public class Thumbnailer {
    public static Bitmap getThumbnail(MediaItem item) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(item.getLocation());
            frame = retriever.getFrameAtTime();
        } catch (Exception e) {
            // On failure frame stays null; addBitmapToMemCache skips null, so nothing is cached
            // and null is returned.
            Log.w("VLC/Thumbnail", "No frame for " + item.getLocation(), e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        ThumbnailCache.getInstance().addBitmapToMemCache(item.getLocation(), frame);
        return frame;
    }
}
