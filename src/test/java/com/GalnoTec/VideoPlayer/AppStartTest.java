/*
 * Runs the app start end to end under Robolectric. The splash activity must start MainActivity,
 * which is then built from that same intent and given about a second of looper idling. Its toolbar
 * title, video count, banner children and menu titles are printed to standard output, and its
 * window is drawn to a PNG.
 */
package com.GalnoTec.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.GalnoTec.VideoPlayer.gui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The start: the launcher activity leads to the main screen, which is printed and saved as target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensMainScreen() throws Exception {
        // Started before the splash activity, whose onCreate launches the lookup task.
        StubServer.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash activity finishes in onCreate, so the started intent is the only trace of
        // where it leads.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Twenty rounds of idling plus a 50 ms sleep give background loading about one second.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View grid = main.videoFragment.getView();
        assertNotNull(grid);
        System.out.println("Main screen: title \"" + main.getSupportActionBar().getTitle() + "\", video grid with "
                + main.videoFragment.videoAdapter.getCount() + " videos, banner container with "
                + main.bannerLayout.getChildCount() + " views");
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        // The main toolbar must carry no navigation icon.
        assertNull(toolbar.getNavigationIcon());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }

        View decor = main.getWindow().getDecorView();
        // setup has laid out the decor view, so its size gives the bitmap dimensions; a zero size
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        png.getParentFile().mkdirs();
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
