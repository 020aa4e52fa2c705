/*
 * Tests of MoreAppActivity against StubServer on a small 320×340 dp screen, so one page fills more
 * than the grid. Each test starts the server and notes how many requests it already has, so hits
 * counts only this test's requests. Loading and icon fetches run off the main thread, so until
 * polls and drains the looper. The MoreAppDatabase cache carries data between activity instances.
 * AppConstant.httpMethod is static: PUT makes the server fail, and it is reset after every test.
 */
package com.GalnoTec.VideoPlayer.moreapps;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.error.ErrorReporter;
import app.moreapps.MoreAppDatabase;
import app.ui.screens.MoreAppAdapter;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.MoreAppActivity;
import com.GalnoTec.VideoPlayer.util.AppConstant;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The more-apps screen as a user drives it, against the server stand-in (pages of 16 of 24 apps). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h340dp")
public class MoreAppActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    /**
     * The size of StubServer.REQUESTS when this test started.
     */
    int seen;

    @Before
    public void start() throws Exception {
        StubServer.start();
        // REQUESTS keeps entries from earlier tests, so the current size is recorded.
        seen = StubServer.REQUESTS.size();
    }

    @After
    public void reset() {
        AppConstant.httpMethod = "GET";
        // Clears Glide's singleton so no loads or cache state carry into the next test.
        Glide.tearDown();
    }

    static void until(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 s. Each round drains the looper so callbacks posted
        // from background threads run. The final assert fails without a message on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Requests the server got in this test whose address holds the text. */
    long hits(String text) {
        // The server thread appends to REQUESTS, so the list is read under its lock; skip(seen)
        // drops requests from earlier tests.
        synchronized (StubServer.REQUESTS) {
            return StubServer.REQUESTS.stream().skip(seen).filter(r -> r.contains(text)).count();
        }
    }

    /**
     * A fixed wait then a drain, for checking that nothing more happened, such as an extra
     * request.
     */
    static void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    void vpnOn() {
        // Registers a connected VPN network next to the active one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The pull-to-refresh gesture: the spinner starts and the layout's listener runs. */
    static void pull(MoreAppActivity a) throws Exception {
        // The listener is private in SwipeRefreshLayout and a drag can't be simulated, so it is
        // read by reflection. Setting refreshing first lets tests check that the listener stops
        // the spinner.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        a.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.swipeRefreshLayout)).onRefresh();
    }

    static MoreAppActivity open() {
        return Robolectric.buildActivity(MoreAppActivity.class).setup().get();
    }

    static MoreAppAdapter.ViewHolder cell(MoreAppActivity a, int i) {
        // Null before the grid exists or when position i is not laid out.
        return a.recyclerView == null ? null : (MoreAppAdapter.ViewHolder) a.recyclerView.findViewHolderForAdapterPosition(i);
    }

    static int rows() {
        // Counts rows through a new database helper, so it reads what is stored and not the
        // activity's list.
        return new MoreAppDatabase(RuntimeEnvironment.getApplication()).getAllMoreApps().size();
    }

    @Test
    public void firstOpenFetchesShowsAndCachesThenOpensFromCache() throws Exception {
        MoreAppActivity a = open();
        until(() -> cell(a, 0) != null && cell(a, 0).imageView.getDrawable() != null);
        // The first page is asked with the app's package, version 20 and offset 0.
        assertEquals(1, hits("/moreapps?package=com.GalnoTec.VideoPlayer&version=20&offset=0"));
        assertEquals("Quick Notes", cell(a, 0).nameView.getText().toString());
        assertEquals(1, hits("/icons/icon_01.png"));
        // The page is cached: 16 rows.
        assertEquals(16, rows());
        MoreAppActivity b = open();
        until(() -> cell(b, 0) != null);
        assertEquals(16, b.adapter.getItemCount());
        assertEquals("Quick Notes", cell(b, 0).nameView.getText().toString());
        // The second open fills all 16 cells from the cache; the server still has just one page
        // request.
        assertEquals(1, hits("/moreapps"));
    }

    @Test
    public void scrollingToTheEndAppendsPagesUntilNoRecordFound() throws Exception {
        MoreAppActivity a = open();
        until(() -> cell(a, 0) != null);
        // 10000 px reaches the end of the grid on this screen, which triggers the next page.
        a.recyclerView.scrollBy(0, 10000);
        // 16 from the first page plus 8 from the second.
        until(() -> a.apps.size() == 24 && a.adapter.getItemCount() == 24);
        assertTrue("the grid stays scrolled down", a.layoutManager.findFirstVisibleItemPosition() > 0);
        assertEquals(1, hits("offset=16"));
        assertEquals(24, rows());
        a.recyclerView.scrollBy(0, 10000);
        // The third page, at offset 24, has no record; noMoreData is set and the progress dialog
        // closes.
        until(() -> hits("offset=24") == 1 && a.noMoreData && !a.progressDialog.isShowing());
        a.recyclerView.scrollBy(0, -100);
        a.recyclerView.scrollBy(0, 10000);
        settle();
        // Scrolling to the end again sends nothing: three page requests in all, at offsets 0, 16
        // and 24.
        assertEquals(3, hits("/moreapps"));
        assertEquals(24, a.adapter.getItemCount());
    }

    @Test
    public void pullToRefreshReloadsFirstPageAndReplacesCache() throws Exception {
        MoreAppDatabase db = new MoreAppDatabase(app);
        // Twenty cached rows exist before the open, so the screen first shows them.
        for (int id = 101; id <= 120; id++)
            db.insertMoreApp(id, "", "Old " + id, "old.app", "", "old.png", "", "", "");
        MoreAppActivity a = open();
        assertEquals("Old 101", a.apps.get(0).appName);
        pull(a);
        until(() -> a.apps.size() == 16 && !a.swipeRefreshLayout.isRefreshing());
        assertEquals(1, hits("offset=0"));
        // The refresh replaces the cache: the 20 old rows become the 16 fetched ones.
        assertEquals("Quick Notes", new MoreAppDatabase(app).getAllMoreApps().get(0).appName);
        assertEquals(16, rows());
        // The static reload starts at offset 0 again, and loadedCount ends at one page, 16.
        MoreAppActivity.loadFromServer(a);
        until(() -> hits("/moreapps") == 2 && !a.progressDialog.isShowing());
        assertEquals("the reload asks for the first page again", 2, hits("offset=0"));
        assertEquals(16, a.loadedCount);
    }

    @Test
    public void offlineShowsNoInternetAndItsRetryLoadsOnceOnline() throws Exception {
        // Kept so the same network can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MoreAppActivity a = open();
        assertEquals(View.VISIBLE, a.noInternetLayout.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.btn_retry_internet).performClick();
        until(() -> cell(a, 0) != null);
        assertEquals(View.GONE, a.noInternetLayout.getVisibility());
        assertEquals(1, hits("offset=0"));
    }

    @Test
    public void vpnShowsMessageAndSendsNoRequest() throws Exception {
        vpnOn();
        MoreAppActivity a = open();
        assertEquals(a.getString(R.string.vpn_detected), ShadowToast.getTextOfLatestToast());
        // Waits so that a request sent late would still be counted.
        settle();
        assertEquals(0, hits("/moreapps"));
        // The adapter is never created when a VPN is detected.
        assertNull(a.adapter);
    }

    @Test
    public void serverErrorIsReportedAndNoDataButtonsRetryAndGoBack() throws Exception {
        // The log size before the open, so get(logs) below is this test's first report.
        int logs = StubServer.LOG.size();
        // With PUT the server answers HTTP 405, and the activity posts an error report.
        AppConstant.httpMethod = "PUT";
        MoreAppActivity a = open();
        until(() -> a.noDataLayout.getVisibility() == View.VISIBLE && StubServer.LOG.size() > logs);
        String report = StubServer.LOG.get(logs);
        assertTrue(report, report.startsWith("message=" + AppConstant.errorPrefix + "OnErrorFind HTTP 405")
                && report.contains("&status=405&package=com.GalnoTec.VideoPlayer&version=20"));
        // The okay button finishes the activity; a second open shows the no-data screen again.
        a.findViewById(R.id.btn_okay).performClick();
        assertTrue(a.isFinishing());
        MoreAppActivity b = open();
        until(() -> b.noDataLayout.getVisibility() == View.VISIBLE);
        AppConstant.httpMethod = "GET";
        // With GET restored, retry loads the grid and hides the no-data layout.
        b.findViewById(R.id.btn_retry).performClick();
        until(() -> cell(b, 0) != null && b.noDataLayout.getVisibility() == View.GONE);
    }

    @Test
    public void tappingAnAppOpensItsStorePage() throws Exception {
        MoreAppActivity a = open();
        until(() -> cell(a, 1) != null);
        cell(a, 1).itemView.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Cell 1 opens the store details page for its package.
        assertEquals("market://details?id=com.example.pocketradio", i.getDataString());
    }

    @Test
    public void storagePermissionViaSettingsSavesIconsWhichLaterShowFromFiles() throws Exception {
        MoreAppActivity a = open();
        // The first open starts an activity for result with request code 123, the code later
        // passed to onRequestPermissionsResult.
        assertEquals(123, shadowOf(a).getNextStartedActivityForResult().requestCode);
        until(() -> cell(a, 0) != null);
        // -1 is PackageManager.PERMISSION_DENIED. The dialog shown then leads, through its
        // positive button, to the app details settings.
        a.onRequestPermissionsResult(123, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.GalnoTec.VideoPlayer", settings.getDataString());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // After the grant, returning RESULT_OK from settings makes the activity save the icons
        // into the ErrorReporter temp directory.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        File icon = new File(new ErrorReporter(app).getTempDirectory(), "icon_01.png");
        until(icon::isFile);
        // The saved icon is the 64 px image the server sent.
        assertEquals(64, BitmapFactory.decodeFile(icon.getPath()).getWidth());
        // The file is replaced by a 7×7 PNG, so a width of 7 on the next open shows the icon was
        // read from the file and not fetched.
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MoreAppActivity b = open();
        until(() -> cell(b, 0) != null);
        assertEquals(7, ((BitmapDrawable) cell(b, 0).imageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void refreshOfflineOrBehindVpnOnlyStopsTheSpinner() throws Exception {
        MoreAppActivity a = open();
        until(() -> cell(a, 0) != null);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the pull only stops the spinner.
        pull(a);
        assertFalse(a.swipeRefreshLayout.isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(online);
        vpnOn();
        pull(a);
        assertFalse(a.swipeRefreshLayout.isRefreshing());
        assertEquals(a.getString(R.string.vpn_detected), ShadowToast.getTextOfLatestToast());
        settle();
        // Neither pull reached the server; only the first page request was counted, and the grid
        // keeps its 16 apps.
        assertEquals(1, hits("/moreapps"));
        assertEquals(16, a.apps.size());
    }

    @Test
    public void failedLoadMoreKeepsTheGridReportsAndStopsPaging() throws Exception {
        int logs = StubServer.LOG.size();
        MoreAppActivity a = open();
        until(() -> cell(a, 0) != null);
        AppConstant.httpMethod = "PUT";
        // The next-page request fails with 405 and is reported.
        a.recyclerView.scrollBy(0, 10000);
        until(() -> StubServer.LOG.size() > logs && !a.progressDialog.isShowing());
        AppConstant.httpMethod = "GET";
        a.recyclerView.scrollBy(0, -100);
        a.recyclerView.scrollBy(0, 10000);
        settle();
        // Reaching the end again after the failure sends nothing, so there are two requests in
        // all. The grid stays visible with its 16 items.
        assertEquals(2, hits("/moreapps"));
        assertEquals(View.VISIBLE, a.swipeRefreshLayout.getVisibility());
        assertEquals(16, a.adapter.getItemCount());
    }
}
