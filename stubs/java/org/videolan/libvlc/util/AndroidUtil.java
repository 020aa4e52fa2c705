// Stand-in for libVLC's org.videolan.libvlc.util.AndroidUtil (platform version checks).
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {
    public static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}
