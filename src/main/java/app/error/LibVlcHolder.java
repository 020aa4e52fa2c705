package app.error;

import org.videolan.libvlc.LibVLC;

/**
 * The one LibVLC of the app. PlaybackService creates it when null; settings rebuild it. Guard
 * with the LibVlcHolder.class monitor.
 */
public class LibVlcHolder {
    public static LibVLC instance;
}
