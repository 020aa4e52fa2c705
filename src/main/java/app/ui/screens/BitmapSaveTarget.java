/*
 * Glide target that, once an app icon bitmap has loaded, shows it in the adapter row's image view
 * and then caches it as a PNG file in the storage temp directory, named after the item's appIcon.
 */
package app.ui.screens;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapSaveTarget extends SimpleTarget {
  public final MoreAppAdapter owner;
  public final MoreAppAdapter.ViewHolder holder;
  public final int position;


  public BitmapSaveTarget(MoreAppAdapter owner, MoreAppAdapter.ViewHolder holder, int position) {
    this.owner = owner;
    this.holder = holder;
    this.position = position;
  }


  @Override
  public void onResourceReady(Object resource, Transition transition) {
    final Bitmap bitmap = (Bitmap) resource;
    holder.imageView.setImageBitmap(bitmap);
    // The item at the captured position supplies the file name, so owner.items must still hold
    // that position when the load finishes.
    File temp = new File(owner.storage.getTempDirectory(), owner.items.get(position).appIcon);
    FileOutputStream out;
    try {
      // The "." resolves to the temp directory itself; appending the separator keeps a sibling
      // such as /t2 from matching /t. Example: appIcon "../a.png" in /t resolves to /a.png, which
      // does not start with "/t/", so nothing is written.
      String basePath = new File(owner.storage.getTempDirectory(), ".").getCanonicalPath();
      if (!temp.getCanonicalPath().startsWith(basePath + File.separator))
        return;
      // Deleting first and recreating gives a fresh empty file each time.
      if (temp.exists())
        temp.delete();
      if (!temp.exists())
        temp.createNewFile();
      out = new FileOutputStream(temp);
      // PNG is lossless, so Android ignores the quality value 10 here. Any failure is only logged,
      // and the image stays shown.
      bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
