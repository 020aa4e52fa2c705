package app.ui.screens;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.MoreAppActivity;
import com.GalnoTec.VideoPlayer.util.AppConstant;

import app.net.HttpRequestTask;

/**
 * Pull-to-refresh handler for MoreAppActivity that checks connectivity before reloading. With no
 * network it just stops the spinner. With a VPN it shows the vpn_detected message and stops the
 * spinner. Otherwise it resets the loaded count and starts an HTTP request.
 */
public class VpnCheckRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

  public final MoreAppActivity activity;

  public VpnCheckRefreshListener(MoreAppActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onRefresh() {
    if (activity.connectivityHelper.isNetworkAvailable()) {
      if (activity.connectivityHelper.isVpnConnected()) {
        activity.connectivityHelper.showMessage(activity.moreAppLayout, activity.getResources().getString(R.string.vpn_detected));
        activity.swipeRefreshLayout.setRefreshing(false);
      } else {
        // The count is reset before it is turned into the request argument, so a refresh always
        // sends "0".
        activity.loadedCount = 0;
        HttpRequestTask task = new HttpRequestTask(activity.application.getServerUrl(), activity.getPackageName(), String.valueOf(AppConstant.appVersion), String.valueOf(activity.loadedCount), 1);
        // The activity is assigned as listener before execute(), and the spinner keeps running on
        // this path.
        task.listener = activity;
        task.execute();
      }
    } else {
      activity.swipeRefreshLayout.setRefreshing(false);
    }
  }
}
