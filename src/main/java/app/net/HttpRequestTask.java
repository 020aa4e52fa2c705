/*
 * Fetches one page from a server off the UI thread and routes the outcome back on the main thread.
 * doInBackground records the final address and status in result and returns the trimmed body only
 * for status 200; otherwise it leaves a message in error and returns null. onPostExecute picks the
 * callback from that null. listener is not a constructor argument, so it has to be assigned before
 * execute.
 */
package app.net;

import android.os.AsyncTask;

import app.model.HttpResult;

import com.GalnoTec.VideoPlayer.util.AppConstant;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Asks the more-apps server for one page: url?package=..&version=..&offset=.. with
 * AppConstant.httpMethod. The answer goes to listener on the main thread: OnResultOut for status
 * 200, OnErrorFind otherwise. The type is handed back unchanged (1 first page, 2 next page).
 */
public class HttpRequestTask extends AsyncTask<Void, Void, String> {

    /**
     * Must be set before the task runs; onPostExecute calls it without a null check.
     */
    public ResultListener listener;
    public HttpResult result;
    public String url;
    public String packageName;
    public String appVersion;
    public String offset;
    public int type;
    public String error;

    public HttpRequestTask(String url, String packageName, String appVersion, String offset, int type) {
        super();
        this.url = url;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.offset = offset;
        this.type = type;
        result = new HttpResult();
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, AppConstant.timeoutSeconds * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, AppConstant.timeoutSeconds * 1000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

            // Each query value is URL-encoded, so an offset or package containing & or spaces
            // keeps the query intact; a null value throws here and ends in the catch with error
            // set.
            result.url = url + "?package=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&offset=" + URLEncoder.encode(offset, "UTF-8");
            HttpResponse response = httpclient.execute(RequestBuilder.create(AppConstant.httpMethod).setUri(result.url).build());
            // The status is stored before the body is read, so a failure while reading the body
            // still leaves the status in result.
            result.statusCode = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (result.statusCode == 200)
                return body.trim();
            // A non-200 answer keeps its body in the message, for example "HTTP 404: Not Found",
            // and the method then falls through to return null.
            error = "HTTP " + result.statusCode + ": " + body;
        } catch (Exception ex) {
            ex.printStackTrace();
            error = ex.toString();
        }
        return null;
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        // Null from doInBackground means failure; a 200 whose body trims to empty still goes to
        // OnResultOut.
        if (response != null)
            listener.OnResultOut(response, type, result);
        else
            listener.OnErrorFind(error, type, result);
    }

    public interface ResultListener {
        void OnResultOut(String response, int type, HttpResult result);

        void OnErrorFind(String error, int type, HttpResult result);
    }
}
