/*
 * Screen showing why playback cannot run. By default it shows the libVLC error message. When the
 * intent has runtimeError set to true and a non-null message extra, it shows that message and
 * swaps the headline to error_problem. The shown text is the error_message_is label, a newline,
 * then the message.
 */
package app.ui.screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.GalnoTec.VideoPlayer.R;

import org.videolan.libvlc.util.VLCUtil;

public class NotCompatibleActivity extends Activity
{
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message;
        setContentView(R.layout.not_compatible);
        message = VLCUtil.getErrorMsg();
        if (this.getIntent().getBooleanExtra("runtimeError", false) && this.getIntent().getStringExtra("message") != null) {
            message = this.getIntent().getStringExtra("message");
            ((TextView)this.findViewById(R.id.message)).setText(R.string.error_problem);
        }
        ((TextView)this.findViewById(R.id.errormsg)).setText((this.getResources().getString(R.string.error_message_is) + "\n") + message);
    }
}
