package app.ui.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.GalnoTec.VideoPlayer.R;

public class ShareLinkClickListener implements View.OnClickListener {

  public final MoreAppAdapter owner;
  public final Context context;
  public final int position;

  public ShareLinkClickListener(MoreAppAdapter owner, Context context, int position) {
    this.owner = owner;
    this.context = context;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    // The item's package is appended to the rate_us_link prefix and kept in owner.link. Opening it
    // needs an app that handles ACTION_VIEW.
    owner.link = context.getString(R.string.rate_us_link) + owner.items.get(position).appPackage;
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(owner.link)));
  }
}
