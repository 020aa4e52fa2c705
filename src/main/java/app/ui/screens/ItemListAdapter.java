/*
 * List adapter for history rows that inflates list_item and caches its title, artist and cover
 * views in an ItemViewHolder kept in the row's tag. Recycled rows reuse that holder instead of
 * looking the views up again. It reports a count of zero.
 */
package app.ui.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalnoTec.VideoPlayer.R;

public class ItemListAdapter extends BaseAdapter {
  /**
   * Created once from the constructor's context and reused for every row inflation.
   */
  public LayoutInflater inflater;

  public ItemListAdapter(Context context) {
    inflater = LayoutInflater.from(context);

  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public Object getItem(int position) {

    throw null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ItemViewHolder holder;

    // A null convertView means no row is available for reuse, so one is inflated and its holder is
    // built. Otherwise the holder stored earlier with setTag is read back.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.list_item, parent, false);
      holder = new ItemViewHolder();

      holder.titleText = (TextView) convertView.findViewById(R.id.title);
      holder.artistText = (TextView) convertView.findViewById(R.id.artist);
      holder.coverImage = (ImageView) convertView.findViewById(R.id.cover);

      convertView.setTag(holder);
    } else {
      holder = (ItemViewHolder) convertView.getTag();
    }

    throw null;
  }

  /**
   * Holds the row's child views so findViewById runs once per inflated row.
   */
  public static class ItemViewHolder {
    public ImageView coverImage;
    public TextView artistText;
    public TextView titleText;
  }
}
