/*
 * Dialog that shows the loader layout and cannot be dismissed by the back key or by touching
 * outside it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.GalnoTec.VideoPlayer.R;

public class LoaderDialog extends Dialog {
  public LoaderDialog(final Context context) {
    super(context);
    setContentView(R.layout.dialog_loader_view);
    setCancelable(false);
  }
}
