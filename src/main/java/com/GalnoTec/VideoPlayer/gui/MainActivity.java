package com.GalnoTec.VideoPlayer.gui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.GalnoTec.VideoPlayer.PlaybackService;
import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.util.CustomSlidingUpPanel;

import app.ads.AdConfig;
import app.ads.BannerAds;
import app.ads.InterstitialAdManager;
import app.ui.dialog.LoaderDialog;
import app.ui.screens.HistoryFragment;
import app.video.ui.VideoGridAdapter;
import app.video.ui.VideoListFragment;

/**
 * Main screen: the video grid, a banner under it and the history list in a sliding panel.
 * History and More apps first run one interstitial flow; onAdComplete then navigates.
 */
public class MainActivity extends AppCompatActivity implements InterstitialAdManager.AdFlowListener,
        PlaybackService.PlaybackClient.PlaybackClientCallback, SearchView.OnQueryTextListener {

    public CustomSlidingUpPanel slidingPanel;
    public LinearLayout bannerLayout;
    public VideoListFragment videoFragment;
    public HistoryFragment historyFragment;
    public InterstitialAdManager adManager;
    public PlaybackService.PlaybackClient playbackClient;
    public Menu menu;
    /** Menu item id waiting for the interstitial flow to end. */
    public int pendingItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_black_theme", false))
            setTheme(R.style.Theme_VLC_Black);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
        slidingPanel = findViewById(R.id.sliding_layout);
        bannerLayout = findViewById(R.id.banner_container);

        FragmentManager fm = getSupportFragmentManager();
        videoFragment = (VideoListFragment) fm.findFragmentById(R.id.fragment_placeholder);
        historyFragment = (HistoryFragment) fm.findFragmentById(R.id.history_panel);
        if (videoFragment == null) {
            videoFragment = new VideoListFragment();
            historyFragment = new HistoryFragment();
            fm.beginTransaction().add(R.id.fragment_placeholder, videoFragment)
                    .add(R.id.history_panel, historyFragment).commit();
        }

        adManager = new InterstitialAdManager(this);
        adManager.listener = this;
        adManager.dialog = new LoaderDialog(this);
        playbackClient = new PlaybackService.PlaybackClient(this, this);

        new BannerAds().showBanner(this, bannerLayout, BannerAds.BannerType.BANNER_SMALL);
    }

    @Override
    public void onStart() {
        super.onStart();
        playbackClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        playbackClient.disconnect();
    }

    @Override
    public void onConnected(PlaybackService service) {
        historyFragment.playbackService = service;
    }

    @Override
    public void onDisconnected() {
        historyFragment.playbackService = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.main_menu, menu);
        ((SearchView) menu.findItem(R.id.ml_menu_search).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // ArrayAdapter's filter keeps the items whose text (the title) or one of its words starts with text.
        videoFragment.videoAdapter.getFilter().filter(text);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        return onQueryTextChange(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ml_menu_sortby_name || id == R.id.ml_menu_sortby_length || id == R.id.ml_menu_sortby_date) {
            // The same key again reverses.
            videoFragment.videoAdapter.setSortMode(id == R.id.ml_menu_sortby_name ? VideoGridAdapter.ITEM_BY_NAME
                    : id == R.id.ml_menu_sortby_length ? VideoGridAdapter.ITEM_BY_LENGTH : VideoGridAdapter.ITEM_BY_DATE);
            return true;
        }
        if (id == R.id.ml_menu_history || id == R.id.ml_menu_more_apps) {
            pendingItemId = id;
            startInterstitialFlow();
            return true;
        }
        if (id == R.id.ml_menu_settings) {
            startActivityForResult(new Intent(this, PreferencesActivity.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PreferencesActivity asks for a restart when the theme changed.
        if (resultCode == PreferencesActivity.RESULT_RESTART)
            recreate();
    }

    /**
     * Shows one interstitial, then onAdComplete. Audience Network goes first for sequence "2"
     * and "4", and for "5"/"6" when the closed-interstitial total is odd; AdMob otherwise. An ad
     * that is already loaded shows at once, else the LoaderDialog covers its load.
     */
    public void startInterstitialFlow() {
        if (!AdConfig.getAdShowFlag(this).equalsIgnoreCase("true")) {
            onAdComplete();
            return;
        }
        String sequence = AdConfig.getAdShowSequence(this);
        boolean odd = PreferenceManager.getDefaultSharedPreferences(this).getLong("key_ad_load_count_all_inter", 0) % 2 != 0;
        if (sequence.equals("2") || sequence.equals("4") || ((sequence.equals("5") || sequence.equals("6")) && odd)) {
            if (adManager.fbInterstitial.isAdLoaded()) {
                adManager.initFbListener();
                adManager.fbInterstitial.show();
            } else {
                // The listener goes on the new instance that loadFbInterstitial makes.
                adManager.loadFbInterstitial();
                adManager.initFbListener();
                adManager.showDialog();
            }
        } else {
            adManager.initAdmobListener();
            if (adManager.admobLoader.isLoaded()) {
                adManager.admobLoader.show();
            } else {
                adManager.loadAdmobInterstitial();
                adManager.showDialog();
            }
        }
    }

    @Override
    public void onAdComplete() {
        if (pendingItemId == R.id.ml_menu_history) {
            slidingPanel.setPanelState(CustomSlidingUpPanel.PanelState.EXPANDED);
        } else if (pendingItemId == R.id.ml_menu_more_apps) {
            startActivity(new Intent(this, MoreAppActivity.class));
        }
        pendingItemId = 0;
    }

    /** Back first collapses the history panel while it is expanded. */
    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState() == CustomSlidingUpPanel.PanelState.EXPANDED)
            slidingPanel.setPanelState(CustomSlidingUpPanel.PanelState.COLLAPSED);
        else
            super.onBackPressed();
    }

    /** Down from the menu items goes to the list with id, or stays in the toolbar while it is empty. */
    public void setMenuFocusDown(boolean itemsEmpty, int id) {
        if (menu == null)
            return;
        for (int i = 0; i < menu.size(); i++) {
            View v = findViewById(menu.getItem(i).getItemId());
            if (v != null)
                v.setNextFocusDownId(itemsEmpty ? R.id.ml_menu_search : id);
        }
    }

    /** Down from the search box goes to the list with id, or to the empty view while the list is empty. */
    public void setSearchAsFocusDown(boolean itemsEmpty, View emptyView, int id) {
        View search = findViewById(R.id.ml_menu_search);
        if (search != null)
            search.setNextFocusDownId(itemsEmpty ? emptyView.getId() : id);
    }
}
