/*
 * Runs a sticky background countdown that posts at most one app reminder notification per day, and
 * only after the screen has stayed off for a full interval between 10:00 and 22:59. onCreate
 * builds and starts the CountDownTimer. Each tick that finds a display on restarts the countdown.
 * onFinish checks the hour, the stored day and the user's push setting before calling
 * showNotification. Below Android O the service keeps itself running by stopping and restarting
 * through onDestroy, and by scheduling an alarm when its task is removed; from O the timer
 * restarts in place. The notification uses channel KEY_Notification_ONE, which
 * Notification_receiver creates.
 */
package com.GalnoTec.VideoPlayer.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Display;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.SplashScreenActivity;
import com.GalnoTec.VideoPlayer.util.AppConstant;

import app.moreapps.AppPreferences;
import app.error.ErrorReporter;

import java.util.Calendar;

public class NotificationService extends Service {
    public Context appContext = this;
    public Notification notification;
    public ErrorReporter dataHelper;
    public CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds, computed in long arithmetic because durationMinutes is a
     * long; with 120 minutes it is 120 × 60 × 1000 = 7,200,000 ms, two hours.
     */
    public long intervalMillis = AppConstant.durationMinutes * 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        dataHelper = new ErrorReporter(appContext);
        // The second argument makes onTick run every 120,000 ms, so the screen is sampled every
        // two minutes. Because a tick with the screen on restarts the whole countdown, onFinish is
        // reached only after the screen was off at every sample for the full interval.
        countDownTimer = new CountDownTimer(this.intervalMillis, 120000) {

            @Override
            public void onFinish() {
                // notifications are only shown between 10:00 and 22:59
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                boolean IsitTimeToShowPush = hour >= 10 && hour < 23;
                if (IsitTimeToShowPush) {
                    // at most one notification per day of the month
                    if (PreferenceManager.getDefaultSharedPreferences(appContext).getInt("key_display", 0) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                        // If the user has turned pushes off, no day is stored, so this check runs
                        // again at the next finish.
                        if (AppPreferences.isPushNotificationEnabled(appContext)) {
                            // The day is recorded before the notification is posted, and commit
                            // writes it synchronously before showNotification runs.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                            editor.putInt("key_display", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                            editor.commit();
                            showNotification();
                        }

                    }

                    // Below Android O the service stops itself here, and onDestroy then starts it
                    // again with a fresh countdown; from O the countdown starts over in place.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        stopService(new Intent(NotificationService.this, NotificationService.class));
                    } else {
                        start();
                    }
                } else {
                    // Outside the allowed hours the countdown simply starts over, so the next
                    // chance comes one full interval later.
                    start();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                boolean screenOn;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    // A screen counts as on when any display is in a state other than STATE_OFF,
                    // which includes dozing and unknown states.
                    Display[] displays = ((DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
                    screenOn = false;
                    for (Display display : displays) {
                        if (display.getState() != Display.STATE_OFF) {
                            screenOn = true;
                        }
                    }
                } else {
                    // Before KITKAT_WATCH only the PowerManager screen check is available.
                    screenOn = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).isScreenOn();
                }
                // restart the countdown while the user is using the device
                if (screenOn) {
                    // Cancelling and starting again resets the remaining time to the full
                    // intervalMillis.
                    cancel();
                    start();
                }

            }
        }.start();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the old timer so it cannot fire after this instance is gone. Below O,
        // startService then creates a fresh instance whose onCreate starts a new countdown; this
        // is how the stopService call in onFinish restarts the cycle.
        countDownTimer.cancel();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, NotificationService.class));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the incoming
        // intent is not used.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Below O, removing the app from recents schedules a one-shot restart of this service
        // 5,000 ms later on the elapsed-time clock. ELAPSED_REALTIME does not wake a sleeping
        // device, so the restart can wait until it wakes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent restartServiceIntent = new Intent(getApplicationContext(),
                    this.getClass());
            restartServiceIntent.setPackage(getPackageName());

            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000,
                    restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    private void showNotification() {
        Intent splashIntent = new Intent(NotificationService.this, SplashScreenActivity.class);
        // Tapping opens the splash screen; request code 0 with no flags reuses an existing
        // matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(NotificationService.this, 0, splashIntent, 0);
        Notification.Builder nb = new Notification.Builder(NotificationService.this);
        Bitmap bitmapIcon = ((BitmapDrawable) NotificationService.this.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        // From O the channel controls sound, vibration and importance, so only content is set;
        // older versions get defaults, high priority and an explicit vibration pattern instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb = new Notification.Builder(getApplicationContext(), "KEY_Notification_ONE")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bitmapIcon)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.noti_content_str))
                    .setContentIntent(contentIntent)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(getResources().getString(R.string.noti_content_str)));
        } else {
            nb = nb
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bitmapIcon)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.noti_content_str))
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(getResources().getString(R.string.noti_content_str)))
                    .setVibrate(new long[]{1051, 1051, 524, 524});
        }

        KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // When the device is locked the priority drops to the minimum; on O and later the
        // channel's importance takes precedence over this.
        if (myKM.isKeyguardLocked()) {
            nb.setPriority(Notification.PRIORITY_MIN);
        }
        notification = nb.setAutoCancel(true).build();

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 51 is shared with Notification_receiver.showGeneralNotification, so each replaces the
        // other's notification rather than stacking.
        notificationManager.notify(51, notification);
    }

}
