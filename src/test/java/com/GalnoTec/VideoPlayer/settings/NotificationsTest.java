/*
 * Tests of NotificationService and Notification_receiver. hour fakes the wall clock by replacing
 * the default time zone; the after-hook restores the zone saved when the test was built. The
 * countdown is run by advancing the main looper clock 121 minutes and then reading notification
 * 51. The receiver tests call onReceive repeatedly and inspect the posted notifications and their
 * content intents.
 */
package com.GalnoTec.VideoPlayer.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import app.error.ErrorReporter;
import app.moreapps.MoreAppDatabase;
import com.GalnoTec.VideoPlayer.service.*;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    TimeZone zone = TimeZone.getDefault();

    @After public void restore() { TimeZone.setDefault(zone); }

    /** Sets the default zone so that the wall clock reads hour:30 now. */
    static void hour(int h) {
        // Milliseconds into the current UTC day. The offset h·3600000 + 1800000 − now puts local
        // time at h:30. For example, with now at 05:00 UTC and h = 12, the offset is +7.5 h, which
        // gives 12:30. The offset may be negative.
        long now = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (h * 3600000L + 1800000L - now), "T"));
    }

    Notification runCountdown() {
        // Advances the looper clock 121 minutes; it returns null if id 51 was not posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(121));
        return shadowOf(nm).getNotification(51);
    }

    String target(Notification n) {
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        // Activity intents give their class name; the promotion link gives its data URI.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    @Test public void serviceNotifiesAfterScreenOffCountdown() {
        hour(12);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        Notification n = runCountdown();
        assertEquals("com.GalnoTec.VideoPlayer.SplashScreenActivity", target(n));
        nm.cancelAll();
        // key_display is reset to 0 before the second run; after that, the countdown notifies
        // again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_display", 0).commit();
        assertNotNull("the countdown starts again after it notified", runCountdown());
    }

    // Screen on is not driven: onTick's cancel()+start() posts an immediate message each time,
    // so the main looper never becomes idle while a display is on.
    @Test public void serviceRules() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        hour(3);
        Robolectric.buildService(NotificationService.class).create();
        assertNull("outside 10:00-22:59", runCountdown());
        // The same service counts once the hour is inside the window.
        hour(22);
        assertNotNull("counts again", runCountdown());
        nm.cancelAll();
        Robolectric.buildService(NotificationService.class).create();
        assertNull("once a day", runCountdown());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_display", 0)
                .putBoolean("push_notification_key", false).commit();
        Robolectric.buildService(NotificationService.class).create();
        assertNull("notifications off", runCountdown());
    }

    @Test public void receiverPostsGeneralOrPromotion() throws Exception {
        // One cached app, with its icon file saved in the temp directory, so the receiver can
        // build a promotion.
        new MoreAppDatabase(app).insertMoreApp(7, "", "Foo", "com.foo", "", "foo.png", "1", "d", "");
        Bitmap icon = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new java.io.File(new ErrorReporter(app).getTempDirectory(), "foo.png"))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Calls the receiver until two notifications exist, at most 60 times, so both the general
        // one (id 51) and the promotion (id 0) are posted.
        for (int i = 0; i < 60 && shadowOf(nm).size() < 2; i++)
            new Notification_receiver().onReceive(app, new Intent());
        assertNotNull(nm.getNotificationChannel("KEY_Notification_ONE"));
        assertNotNull(nm.getNotificationChannel("KEY_Notification_TWO"));
        assertEquals("com.GalnoTec.VideoPlayer.gui.MainActivity", target(shadowOf(nm).getNotification(51)));
        Notification promo = shadowOf(nm).getNotification(0);
        assertEquals("market://details?id=com.foo", target(promo));
        // The large icon is the 7 px-wide cached file.
        assertEquals(7, ((BitmapDrawable) promo.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());
    }

    @Test public void receiverWithoutCachedAppsPostsGeneral() {
        for (int i = 0; i < 20; i++)
            new Notification_receiver().onReceive(app, new Intent());
        // With no cached app, 20 calls leave only the general notification under id 51.
        assertEquals(1, shadowOf(nm).size());
        assertNotNull(shadowOf(nm).getNotification(51));
    }
}
