/*
 * Keeps the running Application in a static field so code without a Context can reach its
 * resources. getAppResources must not be called before onCreate has set instance.
 */
package com.GalnoTec.VideoPlayer;

import android.app.Application;
import android.content.res.Resources;

import com.GalnoTec.VideoPlayer.util.AppConstant;

public class VLCApplication extends Application {
    public static VLCApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    /** Address of the more-apps list. */
    public String getServerUrl() {
        return AppConstant.GetMoreApp();
    }
}
