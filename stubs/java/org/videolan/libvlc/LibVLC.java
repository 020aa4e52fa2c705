// Stand-in for libVLC's org.videolan.libvlc.LibVLC (the native engine instance); no renderer is built.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    public LibVLC(Context context) {
    }

    public void release() {
        // the stand-in holds nothing native
    }
}
