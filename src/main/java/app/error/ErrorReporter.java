/*
 * Wraps a Context to answer connectivity questions, show toasts, manage one folder on external
 * storage and post error reports. Each method reads the stored context when it is called.
 * getTempDirectory creates the folder lazily, and clearTempFiles relies on it. sendErrorReport
 * builds its form on the calling thread and then posts it from a new thread, so the caller never
 * waits on the network.
 */
package app.error;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.model.HttpResult;

import com.GalnoTec.VideoPlayer.MyAsynctask.IpServiceCallTask;
import com.GalnoTec.VideoPlayer.util.AppConstant;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Network state, messages, the icon folder on external storage and error reports to the server.
 */
public class ErrorReporter {

    /**
     * Used for system services and the package name; showMessage takes its context from the view
     * it is given instead.
     */
    public Context context;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isVpnConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the VPN network type; a null NetworkInfo counts as not connected.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return info != null && info.isConnected();
    }

    public void showMessage(View view, String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /** The AppConstant.thumbnailDirName folder on external storage, made when missing. */
    public File getTempDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), AppConstant.thumbnailDirName);
        // Checked on every call, so callers such as clearTempFiles and MoreAppAdapter's icon
        // lookup never need to create the folder themselves.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public void clearTempFiles() {
        // listFiles returns null when the folder cannot be read, and the loop is then skipped.
        // Only direct children are deleted, and File.delete does not recurse, so a subfolder that
        // isn't empty stays.
        File[] files = getTempDirectory().listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
    }

    /** Posts the report to AppConstant.AddLogRecordDetail() on a background thread. */
    public void sendErrorReport(final String url, final String error, final String tag, final HttpResult result) {
        // The form is built on the caller's thread, so result, the context and
        // IpServiceCallTask.resolvedIp are read at call time rather than when the post runs.
        final ArrayList<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("message", AppConstant.errorPrefix + tag + " " + error));
        form.add(new BasicNameValuePair("url", url));
        form.add(new BasicNameValuePair("request", result.url));
        form.add(new BasicNameValuePair("status", String.valueOf(result.statusCode)));
        form.add(new BasicNameValuePair("package", context.getPackageName()));
        form.add(new BasicNameValuePair("version", AppConstant.appVersion));
        form.add(new BasicNameValuePair("ip", IpServiceCallTask.resolvedIp));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    // Both the connect and read timeouts come from AppConstant.timeoutSeconds in
                    // ms; for example, 30 seconds gives 30000.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, AppConstant.timeoutSeconds * 1000);
                    HttpConnectionParams.setSoTimeout(httpParameters, AppConstant.timeoutSeconds * 1000);
                    HttpPost post = new HttpPost(AppConstant.AddLogRecordDetail());
                    post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
                    HttpResponse response = new DefaultHttpClient(httpParameters).execute(post);
                    Log.d("ErrorReporter", "report sent: " + response.getStatusLine().getStatusCode());
                } catch (Exception e) {
                    Log.e("ErrorReporter", "report not sent", e);
                }
            }
        }).start();
    }
}
