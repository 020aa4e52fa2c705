/*
 * Array adapter that binds MediaItem entries to grid or list cards for VideoListFragment, and is
 * also its own comparator. setSortMode picks the key and direction and sorts in place, and resort
 * reapplies the current order. updateProgress copies resume positions, keyed by item location,
 * into the items. getView reuses a card only when it was built for the current listMode, fills in
 * the title, duration, resolution and progress, and loads the thumbnail through Glide.
 */
package app.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.databinding.DataBindingUtil;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.VLCApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.error.ThumbnailCache;
import app.MediaItem;

import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.util.AndroidUtil;

    /**
     * Sorting passes this adapter as a raw Comparator, so compare casts both arguments to
     * MediaItem.
     */
    public class VideoGridAdapter extends ArrayAdapter<MediaItem> implements Comparator {

    /**
     * Sort keys used by setSortMode and compare; setSortMode maps any other value to ITEM_BY_NAME
     * ascending.
     */
    public static final int ITEM_BY_NAME = 0;
    public static final int ITEM_BY_LENGTH = 1;
    public static final int ITEM_BY_DATE = 2;

    /**
     * Owning fragment; it supplies the context, the activity for Glide, and the adapter and menu
     * setup used by each card's more button.
     */
    public VideoListFragment browser;
    /**
     * True picks list cards, false grid cards; changing it takes effect as views are rebound,
     * because getView inflates a new card when a recycled one was built for the other mode.
     */
    public boolean listMode = false;
    public int sortKey = ITEM_BY_NAME;
    public int sortOrder = 1; // > 0 means ASC, < 0 is DESC

    public VideoGridAdapter(VideoListFragment browser) {
        // Resource id 0 is passed because getView inflates its own layouts.
        super(browser.getContext(), 0);
        this.browser = browser;

    }

    // Decodes the default video thumbnail once when the class is loaded
    static {
        Bitmap dummy = ThumbnailCache.getBitmapFromResource(VLCApplication.getAppResources(), R.drawable.video_default);
        new BitmapDrawable(VLCApplication.getAppResources(), dummy);
    }



    /**
     * Items are matched by getLocation(), and items missing from the map keep their old time.
     * Example: a map holding {A: 65000} sets item A's time to 65000 and triggers a single
     * notifyDataSetChanged.
     */
    public void updateProgress(ArrayMap<String, Long> progressMap) {
        boolean changed = false;
        // Positions run from 1 to count and are shifted down by one, so indices 0 to count-1 are
        // visited.
        for (int position = 1; position <= super.getCount(); position++) {
            MediaItem item = getItem(position - 1);
            Long progress = progressMap.get(item.getLocation());
            if (progress != null) {
                item.time = progress;
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }



    /**
     * Re-sorts with the current key and order. An empty list is skipped, and an exception from the
     * sort is printed instead of propagated.
     */
    public void resort() {
        if (!isEmpty()) {
            try {
                super.sort(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The holder is stored as a tag under the R.layout.video_grid key. A recycled view is
        // reused only if its holder's listMode matches the current one.
        if (convertView == null || ((ViewHolder) convertView.getTag(R.layout.video_grid)).listMode != listMode) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            DataBindingUtil.inflate(inflater, listMode ? R.layout.video_list_card : R.layout.video_grid_card_dup, parent, false);
            convertView = inflater.inflate(listMode ? R.layout.video_list_card : R.layout.video_grid_card_dup, parent, false);
            holder.listMode = listMode;
            holder.layout = (LinearLayout) convertView.findViewById(R.id.appwall_layout);
            holder.adView = convertView.findViewById(R.id.appwall_item_ad);
            holder.title = (TextView) convertView.findViewById(R.id.appwall_item_name);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.appwall_item_image);
            holder.details = (TextView) convertView.findViewById(R.id.appwall_item_details);
            holder.resolution = (TextView) convertView.findViewById(R.id.ml_item_resolution);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.ml_item_progress);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.item_more);
            convertView.setTag(R.layout.video_grid, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.video_grid);
        }

        final MediaItem item = getItem(position);
        holder.title.setText(item.getTitle());
        // The item's own picture wins; otherwise the memory cache is checked by location, which
        // can still leave thumbnail null.
        Bitmap thumbnail = item.picture;
        if (thumbnail == null)
            thumbnail = ThumbnailCache.getInstance().getBitmapFromMemCache(item.getLocation());

        // Example: 3,725,000 ms is 1 h 2 min 5 s and shows 01:02:05, while 125,000 ms shows 02:05.
        final long length = item.length;

        // Without a full hour (modulo a day) the length is shown as mm:ss
        holder.details.setText((int) (length / 3600000L % 24L) == 0
                ? String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(length) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(length)),
                TimeUnit.MILLISECONDS.toSeconds(length) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(length)))
                : String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(length),
                TimeUnit.MILLISECONDS.toMinutes(length) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(length)),
                TimeUnit.MILLISECONDS.toSeconds(length) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(length))));

        holder.resolution.setText(String.format("%dx%d", item.width, item.height));

        long lastPos = item.time;


        // Max and progress are both whole seconds from millisecond values; length 125000 with time
        // 62000 gives max 125 and progress 62.
        holder.progress.setMax((int) (length / 1000));
        holder.progress.setProgress((int) (lastPos / 1000));

        try {
            if (thumbnail != null) {
                RequestManager requestManager = Glide.with(browser.getActivity());
                requestManager.applyDefaultRequestOptions(new RequestOptions().centerCrop());
                requestManager.load(thumbnail).into(holder.thumbnail);
            } else {
                RequestManager requestManager = Glide.with(browser.getActivity());
                requestManager.applyDefaultRequestOptions(new RequestOptions().centerCrop());
                // Without a bitmap, Glide loads whatever Thumbnailer.getThumbnail(item) returns.
                requestManager.load(Thumbnailer.getThumbnail(item)).into(holder.thumbnail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set anew on every bind, so it captures this call's position even on
        // recycled views.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                // PopupMenu needs Honeycomb, so older devices turn the click into a long click
                // instead.
                if (AndroidUtil.isHoneycombOrLater) {
                    PopupMenu popupMenu = new PopupMenu(browser.getContext(), anchor);
                    popupMenu.getMenuInflater().inflate(R.menu.video_list, popupMenu.getMenu());
                    // The item is fetched again through the fragment's videoAdapter at click time,
                    // and a null item shows no menu.
                    MediaItem media = browser.videoAdapter.getItem(position);
                    if (media != null) {
                        browser.setContextMenuItems(popupMenu.getMenu(), media);
                        popupMenu.setOnMenuItemClickListener(new VideoMenuItemClickListener(browser, position));
                        popupMenu.show();
                    }
                } else {
                    anchor.performLongClick();
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }



    /**
     * Titles compare case-insensitively by upper-casing with the English locale, while length and
     * date compare numerically. An unknown sortKey leaves comp at 0. Example: with sortOrder -1,
     * lengths 10 and 20 give -1 * -1 = 1, so the longer item sorts first.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        MediaItem l = (MediaItem) lhs;
        MediaItem r = (MediaItem) rhs;
        int comp = 0;

        switch (sortKey) {
            case ITEM_BY_NAME:
                comp = l.getTitle().toUpperCase(Locale.ENGLISH).compareTo(r.getTitle().toUpperCase(Locale.ENGLISH));
                break;
            case ITEM_BY_LENGTH:
                comp = Long.valueOf(l.length).compareTo(r.length);
                break;
            case ITEM_BY_DATE:
                comp = Long.valueOf(l.lastModified).compareTo(r.lastModified);
                break;
        }
        return sortOrder * comp;
    }

    /**
     * Picking the current key again flips the direction, and picking a different key starts
     * ascending. Example: from name ascending, ITEM_BY_NAME gives name descending, then
     * ITEM_BY_DATE gives date ascending. The list is then sorted in place the same way resort
     * does.
     */
    public void setSortMode(int sortModel) {
        switch (sortModel) {
            case ITEM_BY_LENGTH:
                if (sortKey == ITEM_BY_LENGTH)
                    sortOrder *= -1;
                else {
                    sortKey = ITEM_BY_LENGTH;
                    sortOrder = 1;
                }
                break;
            case ITEM_BY_NAME:
                if (sortKey == ITEM_BY_NAME)
                    sortOrder *= -1;
                else {
                    sortKey = ITEM_BY_NAME;
                    sortOrder = 1;
                }
                break;
            case ITEM_BY_DATE:
                if (sortKey == ITEM_BY_DATE)
                    sortOrder *= -1;
                else {
                    sortKey = ITEM_BY_DATE;
                    sortOrder = 1;
                }
                break;
            default:
                sortKey = ITEM_BY_NAME;
                sortOrder = 1;
        }
        if (!isEmpty()) {
            try {
                super.sort(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Caches a card's child views along with the listMode it was inflated for, which getView
     * checks before reuse.
     */
    public static class ViewHolder {
        public View adView;
        public LinearLayout layout;
        public boolean listMode;
        public    TextView title;
        public  ImageView thumbnail;
        public   TextView details;
        public   TextView resolution;
        public  ProgressBar progress;
        public  ImageView moreButton;
    }

}
