/*
 * Holds app-wide settings and native accessors backed by the glob-lib library, which the static
 * initializer loads once when the class is first used.
 */
package com.GalnoTec.VideoPlayer.util;

import android.content.Context;

public class AppConstant {
    static {
        // Reading a non-final field such as durationMinutes initializes this class, so
        // NotificationService loads the library as well.
        System.loadLibrary("glob-lib");
    }
    public static native String AddLogRecordDetail();
    public static native String GetPass();
    public static native String GetSenderMail();
    public static native String GetRecipiantMail();
    public static native String SendUserDetail();
    public static native String GetMoreApp();
    public static native String GetMoreAppIcon();
    public static native String GetVersionCode();
    public static native void SetContext(Context context);

    public static String httpMethod = "GET";

    public static String errorPrefix = "ERROR:APP - ";
    public static long durationMinutes=120;
    public static int timeoutSeconds = 30;

    public static String appVersion = "20";

    public static boolean enabled = false;

    public static String thumbnailDirName = "nomediathumb_vid_player";
}
