/*
 * Shows a grid of app entries fetched from a server and cached in a local database table. On
 * creation it shows cached rows if there are any; otherwise, when online and no VPN is detected,
 * it requests the first page as type 1. Replies come back through OnResultOut: type 1 wipes the
 * cache and rebuilds the list and grid, and type 2 appends the next page once scrolling reaches
 * the end. loadedCount is sent as the paging offset, and noMoreData blocks overlapping or
 * pointless page requests. A storage permission grant rebuilds the grid so a fresh adapter gets
 * the new flag.
 */
package com.GalnoTec.VideoPlayer.gui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.error.ErrorReporter;
import app.model.HttpResult;
import app.model.MoreAppInfo;
import app.moreapps.MoreAppDatabase;
import app.net.HttpRequestTask;
import app.ui.screens.BackPressListener;
import app.ui.screens.MoreAppAdapter;
import app.ui.screens.MoreAppOpenListener;
import app.ui.screens.MoreAppRetryListener;
import app.ui.screens.VpnCheckRefreshListener;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.VLCApplication;
import com.GalnoTec.VideoPlayer.util.AppConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppActivity extends AppCompatActivity implements HttpRequestTask.ResultListener {

    public LinearLayout         moreAppLayout;
    public RecyclerView         recyclerView;
    public ArrayList<MoreAppInfo> apps;
    public MoreAppAdapter adapter;
    public VLCApplication application;

    public ErrorReporter             connectivityHelper;
    public ProgressDialog            progressDialog;
    public SwipeRefreshLayout        swipeRefreshLayout;
    public LinearLayout              noInternetLayout;
    public LinearLayout              noDataLayout;
    public LinearLayout              noRecordLayout;
    public MoreAppDatabase      dbHelper;

    public JSONObject            currentJson;
    public JSONArray             responseArray;
    public GridLayoutManager     layoutManager;

    /**
     * Set true just before each page request so scroll events during the fetch start no second
     * request; OnResultOut clears it, and a "no record found" reply sets it again to stop paging.
     */
    public boolean               noMoreData        = false;

    public int                   itemWidth;
    public int                   itemHeight;

    /**
     * getSpanCount overwrites this with 4 or 6; the starting value is returned only if the
     * orientation is neither portrait nor landscape.
     */
    public int                   columnCount       = 251;
    /**
     * Count of apps loaded so far, sent to the server as the offset of the next page.
     */
    public int                   loadedCount       = 0;
    public Boolean               hasStoragePermission = false;
    /**
     * Shared by the runtime permission request and the app-settings screen opened from the
     * permission dialog.
     */
    public int                   storagePermissionRequestCode = 123;

    /** Reloads the first page from the server when online and no VPN is active. */
    public static void loadFromServer(MoreAppActivity activity)
    {
        // When offline nothing happens here; unlike onCreate, no no-internet layout is shown.
        if (activity.connectivityHelper.isNetworkAvailable())
        {
            if (activity.connectivityHelper.isVpnConnected()) {
                activity.connectivityHelper.showMessage(activity.moreAppLayout, activity.getResources().getString(R.string.vpn_detected));
            } else {
                activity.progressDialog.show();
                // The offset goes back to 0 so the server returns the first page, and OnResultOut
                // type 1 then counts up from zero.
                activity.loadedCount = 0;
                HttpRequestTask moreAppsTask =  new HttpRequestTask(activity.application.getServerUrl(),
                        activity.getPackageName(), String.valueOf(AppConstant.appVersion),
                        String.valueOf(activity.loadedCount), 1);
                moreAppsTask.listener = activity;
                moreAppsTask.execute();
                activity.noInternetLayout.setVisibility(View.GONE);
                activity.noDataLayout.setVisibility(View.GONE);
                activity.noRecordLayout.setVisibility(View.GONE);
                activity.swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the views inflated
        // afterwards.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref.getBoolean("enable_black_theme", false))
            setTheme(R.style.Theme_VLC_Black);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_app);
        application = (VLCApplication) getApplication();
        connectivityHelper = new ErrorReporter(this);

        recyclerView = findViewById(R.id.rv_more_app);
        moreAppLayout = findViewById(R.id.ll_more_app);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        noDataLayout = findViewById(R.id.ll_no_data);
        noInternetLayout = findViewById(R.id.ll_no_internet);
        noRecordLayout = findViewById(R.id.ll_no_record);

        progressDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);

        dbHelper = new MoreAppDatabase(this);

        hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // On API 23 and above, WRITE_EXTERNAL_STORAGE is requested when missing; both branches
        // send the same request with the same code, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            }
        }
        findViewById(R.id.btn_retry_internet).setOnClickListener(new MoreAppOpenListener(this));
        findViewById(R.id.btn_okay).setOnClickListener(new BackPressListener(this));
        findViewById(R.id.btn_retry).setOnClickListener(new MoreAppRetryListener(this));

        swipeRefreshLayout.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        noRecordLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(new VpnCheckRefreshListener(this));

        // Cached rows are shown first, and the server is contacted only when the cache is empty.
        apps = dbHelper.getAllMoreApps();

        if (apps.size() > 0)
        {
            // Paging continues after the cached rows, so with 20 cached items the first
            // scroll-triggered request sends offset 20.
            loadedCount = apps.size();
            setupRecyclerView();
        }
        else
        {
            if (connectivityHelper.isNetworkAvailable())
            {
                /** Vpn Connection Check */
                if (connectivityHelper.isVpnConnected()) {
                    connectivityHelper.showMessage(moreAppLayout, getResources().getString(R.string.vpn_detected));
                    // Returns with the progress dialog hidden and the empty grid area still
                    // visible.
                    return;
                }

                progressDialog.show();
                // Type 1 marks a first-page load; loadedCount is still 0 here because the cache
                // was empty.
                HttpRequestTask moreAppsTask =  new HttpRequestTask(application.getServerUrl(),
                        getPackageName(), String.valueOf(AppConstant.appVersion),
                        String.valueOf(loadedCount), 1);
                moreAppsTask.listener = this;
                moreAppsTask.execute();
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by HttpRequestTask with the raw body. Every layout is reset to the grid view first,
     * so an earlier no-data, no-record or no-internet screen is cleared before the reply is
     * handled.
     */
    @Override
    public void OnResultOut(String response, int type, HttpResult result)
    {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        noRecordLayout.setVisibility(View.GONE);

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // Cleared on every reply so the next scroll to the end can request again, unless a "no
        // record found" reply sets it back below.
        noMoreData = false;
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        if (type == 1)
        {
            try
            {
                // The server reports an empty result as a quoted JSON string, quotes included;
                // case is ignored.
                if (response.equalsIgnoreCase("\"no record found\"")) {
                    noMoreData = true;
                    noRecordLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    return;
                }
                // The body is parsed before the table is wiped, so a malformed reply jumps to the
                // catch with the old cache still in place.
                responseArray = new JSONArray(response);
                apps = new ArrayList<>();
                try {
                    dbHelper.database = dbHelper.getWritableDatabase();
                    // Deleting every row of TBL_MORE_APP drops the old cache, so afterwards the
                    // table holds only the rows inserted from this reply.
                    dbHelper.database.delete("TBL_MORE_APP", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbHelper.database.close();
                }
                connectivityHelper.clearTempFiles();

                for (int i = 0; i < responseArray.length(); i++)
                {
                    currentJson = responseArray.getJSONObject(i);

                    if (currentJson != null)
                    {
                        MoreAppInfo moreAppInfo = GetMoreAppModel(currentJson);
                        // Each item is written to the cache as it is added to the list, so the
                        // table and apps keep the same order.
                        dbHelper.insertMoreApp(moreAppInfo.id, moreAppInfo.assignPackage,    moreAppInfo.appName,
                                moreAppInfo.appPackage,                        moreAppInfo.appLink,
                                moreAppInfo.appIcon,                        moreAppInfo.priorityId,
                                moreAppInfo.description,                        moreAppInfo.entryDate);

                        apps.add(moreAppInfo);
                        // loadedCount isn't reset here; callers set it to 0 before a type 1
                        // request, so after a 30-item reply it is 30.
                        loadedCount++;
                    }
                }

                if (apps != null)
                    setupRecyclerView();

            } catch (Exception ex) {
                ex.printStackTrace();
                // The report carries the server URL, the exception text, a tag naming this branch
                // and the request's HttpResult.
                connectivityHelper.sendErrorReport(application.getServerUrl(), ex.toString(), "OnResultOut -> LOAD_FROM_SERVER_METHOD:", result);
                swipeRefreshLayout.setVisibility(View.GONE);
                // Any parse or database failure in a first-page load replaces the grid with the
                // no-data layout.
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (type == 2)
        {
            try
            {
                // For a later page, "no record found" only stops further paging; the grid keeps
                // its items.
                if (response.equalsIgnoreCase("\"no record found\"")) {
                    noMoreData = true;
                    return;
                }
                responseArray = new JSONArray(response);

                for (int i = 0; i < responseArray.length(); i++) {

                    currentJson = responseArray.getJSONObject(i);
                    if (currentJson != null) {
                        MoreAppInfo moreAppInfo = GetMoreAppModel(currentJson);
                        dbHelper.insertMoreApp(moreAppInfo.id, moreAppInfo.assignPackage,    moreAppInfo.appName,
                                moreAppInfo.appPackage,                        moreAppInfo.appLink,
                                moreAppInfo.appIcon,                        moreAppInfo.priorityId,
                                moreAppInfo.description,                        moreAppInfo.entryDate);
                        apps.add(moreAppInfo);
                        // After a first page of 20 and a second page of 20, loadedCount is 40, the
                        // offset of the next request.
                        loadedCount++;
                    }
                }
                // The adapter holds the apps list, so the grid keeps its scroll position.
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
                // noMoreData is already false at this point, so the next scroll to the end asks
                // for the same page again.
                connectivityHelper.sendErrorReport(application.getServerUrl(), ex.toString(), "OnResultOut -> LOAD_MORE_DATA_METHOD:", result);
            }
        }
    }

    /**
     * Maps one server JSON object to a MoreAppInfo; the opt getters give 0 or an empty string for
     * missing keys instead of throwing. Name, packages and link go through Html.fromHtml, so HTML
     * entities and tags become plain text, while icon, priority, description and date are kept as
     * sent.
     */
    public final MoreAppInfo GetMoreAppModel(JSONObject json)
    {
        MoreAppInfo mapModel = new MoreAppInfo();

        mapModel.id = json.optInt("Assignapp_ID");
        mapModel.assignPackage = Html.fromHtml(json.optString("Assignapp_Package")).toString();
        mapModel.appName = Html.fromHtml(json.optString("App_Name")).toString();
        mapModel.appPackage = Html.fromHtml(json.optString("App_Package")).toString();
        mapModel.appLink = Html.fromHtml(json.optString("App_Link")).toString();
        mapModel.appIcon = json.optString("App_Icon");
        mapModel.priorityId = json.optString("PriorityID");
        mapModel.description = json.optString("Description");
        mapModel.entryDate = json.optString("EntryDate");
        return mapModel;
    }

    /**
     * Every network error is reported. Only a failed first-page load swaps the grid for the
     * no-data layout; after a failed later page, noMoreData stays true as set before the request,
     * so scrolling sends nothing more until another reply clears it.
     */
    @Override
    public void OnErrorFind(String error, int type, HttpResult result)
    {
        connectivityHelper.sendErrorReport(application.getServerUrl(), error, "OnErrorFind", result);
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        if (type == 1)
        {
            swipeRefreshLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new layout manager and adapter over apps, which is why the permission
     * handlers call it to pass the updated storage flag.
     */
    public final void setupRecyclerView()
    {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen width is split across the span count plus 0.8, leaving spare room; on a
        // 1080-pixel-wide portrait screen, 1080 / 4.8 = 225 pixels.
        double width = displaymetrics.widthPixels / (getSpanCount() + 0.8);
        itemWidth = (int)width;
        // Height is width plus half of it in integer division: 225 gives 225 + 112 = 337 pixels.
        itemHeight = itemWidth / 2 + itemWidth;

        layoutManager = new GridLayoutManager(recyclerView.getContext(), getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MoreAppAdapter(this, apps, hasStoragePermission,   itemWidth, itemHeight);
        recyclerView.setAdapter(adapter);

        // Old listeners are removed first so a rebuild doesn't stack several paging listeners on
        // the same view.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int  visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // True when the last child on screen reaches the end of the data, e.g. first
                // visible position 16 plus 8 visible children is at least 24 items.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount)
                {
                    // findFirstVisibleItemPosition gives -1 (RecyclerView.NO_POSITION) when
                    // nothing is laid out, so an empty grid never asks for more.
                    if (pastVisibleItems >= 0)
                    {
                        if (!noMoreData && connectivityHelper.isNetworkAvailable())
                        {
                            /** Vpn Connection Check */
                            if (connectivityHelper.isVpnConnected()) {
                                connectivityHelper.showMessage(moreAppLayout, getResources().getString(R.string.vpn_detected));
                                return;
                            }

                            progressDialog.show();
                            // Set before the request goes out, so further onScrolled calls during
                            // the fetch start no duplicate request.
                            noMoreData = true;
                            HttpRequestTask moreAppsTask =  new HttpRequestTask(application.getServerUrl(),
                                    getPackageName(), String.valueOf(AppConstant.appVersion),
                                    String.valueOf(loadedCount), 2);
                            moreAppsTask.listener = MoreAppActivity.this;
                            moreAppsTask.execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns 4 columns in portrait and 6 in landscape and stores the choice in columnCount; any
     * other orientation keeps the previous value.
     */
    public final int getSpanCount()
    {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 4;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 6;
        }
        return columnCount;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shares storagePermissionRequestCode with the app-settings screen launched from the
        // permission dialog below. That screen returns no result, so the permission itself is
        // checked.
        if (requestCode == storagePermissionRequestCode && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            hasStoragePermission = true;
            setupRecyclerView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home item acts as back, and the call still passes on to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Adds the toolbar after setContentView has run, at index 0 of the root LinearLayout so it
        // sits above the content.
        ViewGroup group = findViewById(R.id.ll_more_app);
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, group, false);
        group.addView(toolbar, 0);
        toolbar.setTitle(R.string.more_app);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.vec_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storagePermissionRequestCode)
        {
            // The grid is rebuilt only when it already has items; a later grid reads the flag.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
                if (apps.size() > 0) {
                    setupRecyclerView();
                }
            }
            else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission))
                        .setMessage(getString(R.string.storage_permission))
                        .setCancelable(true)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, storagePermissionRequestCode);
                                Toast.makeText(MoreAppActivity.this, getString(R.string.grant_storage), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
            }
        }
    }
}
