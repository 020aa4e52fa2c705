package com.GalnoTec.VideoPlayer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.GalnoTec.VideoPlayer.MyAsynctask.IpServiceCallTask;
import com.GalnoTec.VideoPlayer.gui.MainActivity;
import com.GalnoTec.VideoPlayer.service.NotificationService;
import com.GalnoTec.VideoPlayer.service.Notification_receiver;

import app.ui.screens.NotCompatibleActivity;

import org.videolan.libvlc.util.VLCUtil;

/** Launcher: checks the CPU, starts the notification machinery and the address lookup, then opens MainActivity. */
public class SplashScreenActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!VLCUtil.hasCompatibleCPU(this)) {
            // NotCompatibleActivity shows VLCUtil.getErrorMsg() itself.
            startActivity(new Intent(this, NotCompatibleActivity.class));
            finish();
            return;
        }
        startService(new Intent(this, NotificationService.class));
        // Flag 0: the same request code and intent update the existing alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, new Intent(this, Notification_receiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
        new IpServiceCallTask().execute();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
