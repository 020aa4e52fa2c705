/*
 * Robolectric tests that drive the video list fragment and the player against files created under
 * the shadow external storage. Durations, sizes and frames are supplied through
 * ShadowMediaMetadataRetriever. The helpers create files (video), pump the main looper until a
 * condition holds (waitFor), host a VideoListFragment in a bare activity (grid), and bind a real
 * PlaybackService to a started VideoPlayerActivity (player). Positions that the player saves in
 * POSITIONS are read back by a later grid, which links the two flows. Shadow state such as the
 * latest dialog, popup or toast is read right after each action.
 */
package app.video.ui;

import static android.media.MediaMetadataRetriever.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import app.MediaItem;
import app.moreapps.Tracker;
import com.GalnoTec.VideoPlayer.PlaybackService;
import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.video.VideoPlayerActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {
    Application app = RuntimeEnvironment.getApplication();
    File root = Environment.getExternalStorageDirectory();
    PlaybackService service;
    ActivityController<VideoPlayerActivity> controller;

    /**
     * Creates an empty file and registers only its duration, in milliseconds. modified sets the
     * timestamp that the date sort compares.
     */
    File video(String name, long length, long modified) throws Exception {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        f.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, "" + length);
        return f;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each time, which gives
     * background work about 5 s. The final assert fails the test if done is still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Waits until the loading view is gone and exactly count cards are laid out; count 0 covers an
     * empty list.
     */
    VideoListFragment grid(int count) throws Exception {
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        VideoListFragment f = new VideoListFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        waitFor(() -> f.loadingView.getVisibility() == View.GONE && f.gridView.getChildCount() == count);
        return f;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Joins the titles in adapter order with single spaces, so an order check compares one string.
     */
    static String titles(VideoGridAdapter ad) {
        String s = "";
        for (int i = 0; i < ad.getCount(); i++)
            s += ad.getItem(i).getTitle() + " ";
        return s.trim();
    }

    /**
     * granted decides whether READ_EXTERNAL_STORAGE is held before start. Binding to
     * PlaybackService is routed to the real service's binder, so onConnected can run during setup.
     * The idle lets the binding callback and the first events arrive.
     */
    VideoPlayerActivity player(String path, boolean granted) {
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        service = Robolectric.setupService(PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
        controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.EXTRA_LOCATION, path)).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void gridListsVideosWithDetailsProgressAndThumbnail() throws Exception {
        File a = video("Movies/a.mp4", 3725000, 1000);
        video("b.mkv", 125000, 1000);
        // notes.txt must be left out, so the grid expects two cards.
        new File(root, "notes.txt").createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), METADATA_KEY_VIDEO_HEIGHT, "1080");
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(a.getPath(), 1, frame);
        // 90500 ms shows as 90 on a bar whose max is 3725 (3725000 ms), so both values are whole
        // seconds with the fraction dropped.
        app.getSharedPreferences(VideoPlayerActivity.POSITIONS, 0).edit().putLong(a.getPath(), 90500).commit();

        VideoListFragment f = grid(2);
        View card = f.gridView.getChildAt(0);
        // 3725000 ms is 1 h 2 min 5 s, printed as 01:02:05.
        assertEquals("a 01:02:05 1920x1080", text(card, R.id.appwall_item_name) + " "
                + text(card, R.id.appwall_item_details) + " " + text(card, R.id.ml_item_resolution));
        ProgressBar bar = card.findViewById(R.id.ml_item_progress);
        assertEquals("90 of 3725", bar.getProgress() + " of " + bar.getMax());
        ImageView image = card.findViewById(R.id.appwall_item_image);
        // The thumbnail arrives later, so the test waits for the red frame instead of checking at
        // once.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);

        f.videoAdapter.listMode = true;
        // Given the grid card as convertView in list mode, the adapter must build a new row, since
        // the holder records the mode it was made for.
        View row = f.videoAdapter.getView(1, card, f.gridView);
        assertNotSame(card, row);
        assertTrue(((VideoGridAdapter.ViewHolder) row.getTag(R.layout.video_grid)).listMode);
        // 125000 ms shows as 02:05, with no hours field.
        assertEquals("b 02:05", text(row, R.id.appwall_item_name) + " " + text(row, R.id.appwall_item_details));
    }

    @Test
    public void sortsByNameLengthDateAndSearchesByTitle() throws Exception {
        video("holiday.mp4", 1000, 2000000);
        video("Beach.mp4", 2000, 3000000);
        video("city.avi", 3000, 1000000);
        VideoGridAdapter ad = grid(3).videoAdapter;
        // The default order is by name, ignoring case.
        assertEquals("Beach city holiday", titles(ad));
        // Mode 1 sorts by length, shortest first (1000, 2000, 3000 ms); choosing the same mode
        // again reverses it.
        ad.setSortMode(1);
        assertEquals("holiday Beach city", titles(ad));
        ad.setSortMode(1);
        assertEquals("city Beach holiday", titles(ad));
        // Mode 2 sorts by modified time, oldest first: city 1000000, holiday 2000000, Beach
        // 3000000.
        ad.setSortMode(2);
        assertEquals("city holiday Beach", titles(ad));
        ad.setSortMode(2);
        assertEquals("Beach holiday city", titles(ad));
        ad.setSortMode(0);
        // The first call returns to ascending name order and the second reverses it.
        ad.setSortMode(0);
        assertEquals("holiday city Beach", titles(ad));

        ad.getFilter().filter("ho");
        // Filtering completes asynchronously, so the count is polled; only holiday starts with
        // "ho".
        waitFor(() -> ad.getCount() == 1);
        assertEquals("holiday", ad.getItem(0).getTitle());
    }

    @Test
    public void popupPlaysAndDeletes() throws Exception {
        video("a.mp4", 1000, 1000);
        File b = video("b.mp4", 1000, 1000);
        VideoListFragment f = grid(2);
        assertEquals(View.VISIBLE, f.gridView.getVisibility());
        // Opens the menu of the second card (b), to check that the popup acts on the item that was
        // clicked.
        f.gridView.getChildAt(1).findViewById(R.id.item_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.video_list_play));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Play starts VideoPlayerActivity with b's path as EXTRA_LOCATION.
        assertEquals(b.getPath(), started.getStringExtra(VideoPlayerActivity.EXTRA_LOCATION));

        assertTrue(menu.findItem(R.id.video_list_delete).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.video_list_delete));
        // The removal is awaited; after it the file is gone from disk and only a remains.
        waitFor(() -> f.videoAdapter.getCount() == 1);
        assertFalse(b.exists());
        assertEquals("a", f.videoAdapter.getItem(0).getTitle());
    }

    @Test
    public void playerPlaysChoosesTracksAndSavesPosition() throws Exception {
        File a = video("a.mp4", 600000, 1000);
        VideoPlayerActivity p = player(a.getPath(), true);
        // The activity must use the service's own player instance and be playing right after
        // setup.
        assertSame(service.mediaPlayer, p.mediaPlayer);
        assertTrue(p.mediaPlayer.isPlaying());

        p.findViewById(R.id.player_audio).performClick();
        // Item 0 carries track id -1, which the player then reports as its audio track.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(-1, p.mediaPlayer.getAudioTrack());
        p.findViewById(R.id.player_subtitle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Both choices are recorded in Tracker under the file path.
        assertEquals("{14=-1, 15=-1}", Tracker.getInstance().choices.get(a.getPath()).toString());

        // Advancing the clock 42 s makes the saved time 42000 ms, which a fresh grid shows as
        // progress 42 after stop.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(42));
        controller.pause().stop();
        assertFalse(service.mediaPlayer.isPlaying());
        View card = grid(1).gridView.getChildAt(0);
        assertEquals(42, ((ProgressBar) card.findViewById(R.id.ml_item_progress)).getProgress());
    }

    @Test
    public void unplayableFileShowsErrorDialogThatResetsOrExits() throws Exception {
        File later = new File(root, "later.mp4");
        // The path does not exist yet, so playback fails and the error dialog opens. After the
        // file is created, the positive button replays it.
        VideoPlayerActivity p = player(later.getPath(), true);
        assertFalse(p.mediaPlayer.isPlaying());
        later.createNewFile();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(p.mediaPlayer.isPlaying());

        String missing = new File(root, "missing.mp4").getPath();
        p = player(missing, true);
        // With a file that stays missing, the negative button finishes with result code 4;
        // cancelling the dialog below gives the same code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(p.isFinishing());
        assertEquals(4, shadowOf(p).getResultCode());

        p = player(missing, true);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(p.isFinishing());
        assertEquals(4, shadowOf(p).getResultCode());
    }

    @Test
    public void withoutStoragePermissionAsksThenOpensSettingsOrLeaves() throws Exception {
        VideoPlayerActivity p = player(video("a.mp4", 1000, 1000).getPath(), false);
        // Without the permission no binding happens, so no player is attached.
        assertNull(p.mediaPlayer);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button opens this package's app details settings for result and shows the
        // grant hint.
        Intent settings = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(app.getString(R.string.grant_storage), ShadowToast.getTextOfLatestToast());

        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The negative button shows the permission text and finishes the activity.
        assertEquals(app.getString(R.string.storage_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
    }

    @Test
    public void durationFormatSortResetAndProgressOnlyOnMatch() throws Exception {
        // Items are added straight to an empty adapter, so formatting and sorting are tested
        // without files.
        VideoListFragment f = grid(0);
        VideoGridAdapter ad = f.videoAdapter;
        MediaItem day = new MediaItem("/x/day", "day");
        day.length = 86400000;
        MediaItem hour = new MediaItem("/x/h", "h");
        hour.length = 3599000;
        ad.add(day);
        ad.add(hour);
        // 86400000 ms is exactly 24 h and shows as 00:00, because hours wrap at a day.
        assertEquals("00:00", text(ad.getView(0, null, f.gridView), R.id.appwall_item_details));
        // 3599000 ms shows as 59:59, still without an hours field.
        assertEquals("59:59", text(ad.getView(1, null, f.gridView), R.id.appwall_item_details));
        // Mode 0 while mode 0 is already active reverses the name order, giving h before day.
        ad.setSortMode(0);
        assertEquals("h day", titles(ad));
        // An unknown mode such as 7 gives ascending name order.
        ad.setSortMode(7);
        assertEquals("day h", titles(ad));

        int[] changes = {0};
        ad.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        ArrayMap<String, Long> saved = new ArrayMap<>();
        saved.put("/other", 5000L);
        // A saved time for a path that no item has causes no notification.
        ad.updateProgress(saved);
        assertEquals(0, changes[0]);
        saved.put("/x/h", 5000L);
        // A matching path copies its time into the item and notifies observers once.
        ad.updateProgress(saved);
        assertEquals(1, changes[0]);
        assertEquals(5000, hour.time);
    }
}
