/*
 * The activity supplies the data list, the cell size and the permission flag. The adapter keeps an
 * ErrorReporter only to find the icon folder. Each bind fills the name, picks an icon source and
 * attaches a click listener. BitmapSaveTarget and ShareLinkClickListener receive the adapter and
 * the bound position, so they can act on the right cell and item.
 */
package app.ui.screens;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.error.ErrorReporter;
import app.model.MoreAppInfo;

import com.GalnoTec.VideoPlayer.R;
import com.GalnoTec.VideoPlayer.gui.MoreAppActivity;
import com.GalnoTec.VideoPlayer.util.AppConstant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of promoted apps: name and icon per cell. The icon is read from the temp folder when it
 * was saved there, else Glide loads it from the server; with storage permission the loaded
 * bitmap goes to a BitmapSaveTarget, which also saves it. A tap opens the app's store page.
 */
public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.ViewHolder> {

    public MoreAppActivity activity;
    public ArrayList<MoreAppInfo> items;
    /**
     * Boxed Boolean that onBindViewHolder unboxes, so it must not be null.
     */
    public Boolean hasStoragePermission;
    public int width;
    public int height;
    /**
     * Used only for getTempDirectory, which also creates the folder if it is absent on each bind.
     */
    public ErrorReporter storage;
    public String link;

    public MoreAppAdapter(MoreAppActivity activity, ArrayList<MoreAppInfo> items, Boolean hasStoragePermission, int width, int height) {
        this.activity = activity;
        this.items = items;
        this.hasStoragePermission = hasStoragePermission;
        this.width = width;
        this.height = height;
        storage = new ErrorReporter(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.more_app_item, parent, false);
        // Sizes are fixed when the cell is created: the cell takes height, and the icon is a
        // square with a side equal to width, whatever the cell height.
        view.getLayoutParams().height = height;
        ViewHolder holder = new ViewHolder(view);
        holder.imageView.getLayoutParams().width = width;
        holder.imageView.getLayoutParams().height = width;
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MoreAppInfo app = items.get(position);
        holder.nameView.setText(app.appName);
        // Looks for a file named exactly appIcon in the folder; isFile is false both when the file
        // is absent and when the path is a directory.
        File icon = new File(storage.getTempDirectory(), app.appIcon);
        if (icon.isFile()) {
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(icon.getPath()));
        } else {
            RequestManager glide = Glide.with(activity).applyDefaultRequestOptions(new RequestOptions().centerCrop());
            // With permission, the bitmap form goes to BitmapSaveTarget with this position so it
            // can be saved; without it, Glide places the image directly in the view.
            if (hasStoragePermission)
                glide.asBitmap().load(AppConstant.GetMoreAppIcon() + app.appIcon).into(new BitmapSaveTarget(this, holder, position));
            else
                glide.load(AppConstant.GetMoreAppIcon() + app.appIcon).into(holder.imageView);
        }
        // A new listener is set on every bind and carries the position the cell was bound at.
        holder.itemView.setOnClickListener(new ShareLinkClickListener(this, activity, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_more_app_icon);
            nameView = view.findViewById(R.id.tv_more_app_name);
        }
    }
}
