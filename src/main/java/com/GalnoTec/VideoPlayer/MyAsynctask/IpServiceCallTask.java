/*
 * Runs a blocking HTTP GET on a background thread against a URL returned by the native glob-lib
 * library. It reads the response body as UTF-8 text and takes the "query" field of the JSON object
 * as the resolved IP. The URL and status code are recorded in result, and the IP is both returned
 * and kept in the static resolvedIp.
 */
package com.GalnoTec.VideoPlayer.MyAsynctask;

import android.os.AsyncTask;

import app.model.HttpResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class IpServiceCallTask extends AsyncTask<Void, Void , String> {

    /**
     * Static, so every task instance shares it, and the reading block below uses whatever stream
     * the request block last stored here.
     */
    public static InputStream is = null;

    public HttpResult result;
    public IpServiceCallTask(){
        super();

        result = new HttpResult();
    }

    // Supplied by the native library; used as the request URL
    public native static String GetIp();

    static {
        // Runs once when the class loads, before GetIp can be called.
        System.loadLibrary("glob-lib");
    }

    @Override
    public String doInBackground(Void... params) {

        String myURL = GetIp();

        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Both the connect and socket-read timeouts are 60000 ms, one minute each.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters,60000);

            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            this.result.url = myURL;
            HttpGet httpGet = new HttpGet(myURL);

            HttpResponse response = httpclient.execute(httpGet);
            this.result.statusCode = response.getStatusLine().getStatusCode();

            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                builder.append(line + "\n");
            }

            is.close();
            String json = builder.toString();

            // Only the top-level "query" key is read; a body that isn't a JSON object or lacks the
            // key throws, is caught below, and leaves resolvedIp as it was.
            resolvedIp = new JSONObject(json).get("query").toString();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return resolvedIp;
    }

    /**
     * Static, so it keeps the last IP resolved by any task and is what gets returned when reading
     * or parsing fails.
     */
    public static String resolvedIp = "";

    @Override
    public void onPostExecute(String ip) {
        super.onPostExecute(ip);


    }


}
