package app.ui.screens.base;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.GalnoTec.VideoPlayer.PlaybackService;

/** Common state of the list screens; MainActivity hands in playbackService once it is bound. */
public abstract class BaseListFragment extends Fragment {
    public boolean needsRefresh;
    public boolean menuVisible = true;
    public boolean resumed;
    public PlaybackService playbackService;
    public SwipeRefreshLayout swipeRefreshLayout;

    public abstract String getTitle();

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        menuVisible = visible;
    }
}
