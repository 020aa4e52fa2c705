/*
 * Fragment showing a history list with pull-to-refresh, where a tap or the Play context item asks
 * the playback service to play that position. Its adapter is created in onCreate and wired to the
 * list in onCreateView. A refresh, onStart, and the first time the fragment becomes visible all
 * run pause(), which redraws the list, resets focus and stops the spinner. Focus links go through
 * updateFocusDown, which needs the host activity to be a MainActivity. needsRefresh, menuVisible,
 * resumed, playbackService and swipeRefreshLayout are fields from BaseListFragment.
 */
package app.ui.screens;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.GalnoTec.VideoPlayer.PlaybackService;
import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.MainActivity;

import app.player.Pausable;
import app.ui.screens.base.BaseListFragment;

import org.videolan.libvlc.util.AndroidUtil;

public class HistoryFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, Pausable {

  public ItemListAdapter adapter;
  public ListView listView;

  @Override
  public void setUserVisibleHint(boolean visible) {
    if (visible && !needsRefresh) {
      needsRefresh = true;
      pause();
    } else {
      needsRefresh = visible;
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Returning false when this fragment's menu isn't shown lets other fragments handle the
    // selected item.
    if (!menuVisible)
      return false;
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    if (info == null)
      return false;
    switch (item.getItemId()) {
      case R.id.history_view_play:
        // The context-menu position is used directly as the playback index. Nothing happens if the
        // service is not bound.
        final int position = info.position;
        PlaybackService service = playbackService;
        if (service != null) {
          service.playIndex(position);
        }
        return true;
      case R.id.history_view_delete:
        return true;
      default:
        return false;
    }
  }

  /**
   * Inner class so it can reach the fragment's swipeRefreshLayout.
   */
  public class ScrollEnableListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
      /* Do nothing */
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      /* Only allow pull-to-refresh while the list is scrolled to the top */
      swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.history_list, container, false);
    listView = (ListView) v.findViewById(android.R.id.list);
    listView.setOnItemClickListener(this);
    listView.setAdapter(adapter);
    // Up goes to the search menu, while left, right and forward stay on the list, so D-pad focus
    // does not leave it sideways.
    listView.setNextFocusUpId(R.id.ml_menu_search);
    listView.setNextFocusLeftId(android.R.id.list);
    listView.setNextFocusRightId(android.R.id.list);
    // setNextFocusForwardId exists only from API 11, hence the version check.
    if (AndroidUtil.isHoneycombOrLater)
      listView.setNextFocusForwardId(android.R.id.list);

    // The adapter built in onCreate must already exist here, since both this call and setAdapter
    // use it.
    updateFocusDown(adapter.isEmpty());
    listView.requestFocus();

    // Long-pressing a row now calls onCreateContextMenu and then onContextItemSelected.
    registerForContextMenu(listView);

    swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
    swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange700));
    swipeRefreshLayout.setOnRefreshListener(this);

    listView.setOnScrollListener(new ScrollEnableListener());
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
    updateFocusDown(adapter.isEmpty());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    PlaybackService service = playbackService;
    if (service != null) {
      service.playIndex(position);
    }
  }

  @Override
  public void pause() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    updateFocusDown(true);
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // onStart runs after onCreateView, so the swipe layout exists when pause() runs here.
    needsRefresh = true;
    pause();
  }

  @Override
  public String getTitle() {
    return getString(R.string.history);
  }

  public final void updateFocusDown(boolean itemsEmpty) {
    // Inflates a fresh copy of the history layout on every call and hands it to MainActivity as
    // the view to use for search focus.
    View emptyView = View.inflate(getActivity(), R.layout.history_list, null);
    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.setMenuFocusDown(itemsEmpty, android.R.id.list);
    mainActivity.setSearchAsFocusDown(itemsEmpty, emptyView, android.R.id.list);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    MenuInflater inflater = getActivity().getMenuInflater();
    inflater.inflate(R.menu.history_view, menu);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter = new ItemListAdapter(getActivity());
  }

  @Override
  public void onRefresh() {
    pause();
  }
}
