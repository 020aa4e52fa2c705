// Stand-in for libVLC's org.videolan.libvlc.Media: a media given by its file path.
package org.videolan.libvlc;

public class Media {
    public final String path;

    public Media(LibVLC libVLC, String path) {
        this.path = path;
    }
}
