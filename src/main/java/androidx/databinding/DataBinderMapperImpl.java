package androidx.databinding;

import android.view.View;

import app.databinding.EmptyBindingImpl;

import com.GalnoTec.VideoPlayer.R;

/**
 * What a data-binding build would generate: maps the video card layouts to their binding. Other
 * layouts have none.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.video_grid_card_dup || layoutId == R.layout.video_list_card)
            return new EmptyBindingImpl(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
