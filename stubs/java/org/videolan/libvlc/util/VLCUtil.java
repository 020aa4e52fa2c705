// Stand-in for libVLC's org.videolan.libvlc.util.VLCUtil (the CPU check libVLC runs before loading).
package org.videolan.libvlc.util;

import android.content.Context;

public class VLCUtil {
    /** Why the CPU is not compatible; null (the default) means it is. Tests set it for the incompatible path. */
    public static String errorMsg = null;

    public static String getErrorMsg() {
        return errorMsg;
    }

    public static boolean hasCompatibleCPU(Context context) {
        return errorMsg == null;
    }
}
