/*
 * Handles a broadcast by posting one of two notifications at random. One is a general reminder
 * that opens MainActivity. The other promotes an app read from MoreAppDatabase and opens a link
 * built from the rate_us_link string plus that app's package. On Android O and later it first
 * registers the two channels these rely on, including KEY_Notification_ONE, which
 * NotificationService also uses. The promotion uses ID 0 and the reminder ID 51, so one of each
 * can be visible at once. The database and temp-directory helpers are created fresh on each
 * broadcast.
 */
package com.GalnoTec.VideoPlayer.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.MainActivity;

import app.moreapps.MoreAppDatabase;
import app.model.MoreAppInfo;
import app.error.ErrorReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class Notification_receiver extends BroadcastReceiver {
    public String logTag = "_*_*_*_";
    /**
     * Hold the last notifications built; each broadcast overwrites them.
     */
    public Notification generalNotification, moreAppNotification;
    public MoreAppDatabase dbHelper;
    public ArrayList<MoreAppInfo> moreApps;
    public ErrorReporter storage;
    /**
     * Large icon for the promotion: the decoded cached icon file, or the launcher bitmap when no
     * file exists.
     */
    public Bitmap largeIcon;

    @Override
    public void onReceive(Context context, Intent intent) {
        dbHelper = new MoreAppDatabase(context);
        storage = new ErrorReporter(context);
        Log.d(logTag, "Notification_receiver: ");
        // Channels are created on every broadcast. Re-creating an existing ID keeps the user's
        // settings for it, and the notifications below need these IDs to exist on O and later or
        // they are not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The app channel uses high importance with a custom vibration pattern; the promotion
            // channel below uses default importance and is public on the lock screen.
            NotificationChannel channel = new NotificationChannel("KEY_Notification_ONE", "App Notification", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);

            NotificationChannel channel1 = new NotificationChannel("KEY_Notification_TWO", "MoreApp Notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel1.enableLights(true);
            channel1.setLightColor(Color.RED);
            channel1.enableVibration(true);
            channel1.setShowBadge(true);
            channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel1);
        }
        Random rand = new Random();
        // nextInt(2) gives 0 or 1, so random_no is 3 or 4 with equal odds; 3 shows the general
        // notification and 4 tries a promotion.
        int random_no = rand.nextInt(2) + 3;
        if (random_no == 3) {
            showGeneralNotification(context);
        } else {
            // An empty result falls through to the general notification in the else branch below.
            moreApps = dbHelper.getAllMoreApps();
            Random rannum = new Random();
            if (moreApps.size() > 0) {
                int minRan = 0;
                // Picks a valid index from 0 to count - 1, e.g. 5 rows give nextInt(5), so 0–4.
                int maxRan = moreApps.size() - 1;
                int newRandom = rannum.nextInt(maxRan - minRan + 1) + minRan;
                // The icon is looked up by the row's appIcon name inside the helper's temp
                // directory. If the file exists but cannot be decoded, decodeFile returns null and
                // the notification gets no large icon.
                File iconFile = new File(storage.getTempDirectory(), moreApps.get(newRandom).appIcon);
                if (iconFile.exists()) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    largeIcon = BitmapFactory.decodeFile(iconFile.toString(), bmOptions);
                } else {
                    largeIcon = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
                }

                PendingIntent contentIntent;
                // Request code 2 keeps this PendingIntent apart from the general one (code 0).
                // FLAG_CANCEL_CURRENT drops any earlier one, so the link always points to the app
                // chosen now.
                contentIntent = PendingIntent.getActivity(context, 2, new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getResources().getString(R.string.rate_us_link)
                                + moreApps.get(newRandom).appPackage)), PendingIntent.FLAG_CANCEL_CURRENT);

                Notification.Builder nb = new Notification.Builder(context);
                // Both branches set the same content. From O the builder is bound to
                // KEY_Notification_TWO, whose settings take precedence over the defaults, priority
                // and vibration set here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nb = new Notification.Builder(context, "KEY_Notification_TWO")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(moreApps.get(newRandom).appName)
                            .setContentText(moreApps.get(newRandom).description)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText(moreApps.get(newRandom).description))
                            .setVibrate(new long[]{1051, 1051, 524, 524});
                } else {
                    nb = nb
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(moreApps.get(newRandom).appName)
                            .setContentText(moreApps.get(newRandom).description)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText(moreApps.get(newRandom).description))
                            .setVibrate(new long[]{1051, 1051, 524, 524});
                }

                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // Locked devices get minimum priority, which only has an effect below O.
                if (myKM.isKeyguardLocked()) {
                    nb.setPriority(Notification.PRIORITY_MIN);
                }
                moreAppNotification = nb.setAutoCancel(true).build();
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // ID 0 differs from the general notification's 51, so a new promotion replaces
                // only an older promotion.
                notificationManager.notify(0, moreAppNotification);
                Log.d(logTag, "My_More_App_Notification: ");

            } else {
                showGeneralNotification(context);
            }
        }
    }

    /**
     * Builds the same reminder as NotificationService.showNotification, except that a tap opens
     * MainActivity. On O and later it depends on KEY_Notification_ONE existing, which onReceive
     * creates before either of its calls here.
     */
    public final void showGeneralNotification(Context context) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 0 with no flags reuses any matching PendingIntent already registered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        Bitmap bitmapIcon;
        Notification.Builder nb = new Notification.Builder(context);
        bitmapIcon = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb = new Notification.Builder(context, "KEY_Notification_ONE")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bitmapIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.noti_content_str))
                    .setContentIntent(contentIntent)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(context.getResources().getString(R.string.noti_content_str)));
        } else {
            nb = nb
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bitmapIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.noti_content_str))
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(context.getResources().getString(R.string.noti_content_str)))
                    .setVibrate(new long[]{1051, 1051, 524, 524});
        }

        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.isKeyguardLocked()) {
            nb.setPriority(Notification.PRIORITY_MIN);
        }
        generalNotification = nb.setAutoCancel(true).build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 51 is also used by NotificationService, so whichever posts last replaces the other.
        notificationManager.notify(51, generalNotification);
        Log.d(logTag, "show General Notification: ");
    }
}
