/*
 * Builds a lookup URL from the saved base address, the URL-encoded number and the country
 * parameter. It fetches the URL on AsyncTask's thread pool and delivers the result on the main
 * thread. Subclasses change only how the country is written, by overriding countryParameter. A
 * network error, a non-200 status or a reply without matches ends with no listener call at all, so
 * the listener only ever hears of successes.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The online caller lookup: asks the lookup server for a number, off the main thread, and hands
 * the reply to the listener on the main thread. The server's base address is the setting
 * "lookup_server_url" (default: the string resource of that name). This one sends the country as
 * an ISO code; RequestPersonInfoByDialCode sends a dial code.
 */
public class RequestPersonInfo {

    protected final Context context;
    protected final String country;
    protected final String number;
    /**
     * Called from onPostExecute, so always on the main thread.
     */
    protected final RequestPersonInfoListner listener;

    public RequestPersonInfo(Context context, String countryCode, String number, RequestPersonInfoListner listener) {
        this.context = context;
        this.country = countryCode;
        this.number = number;
        this.listener = listener;
    }

    /** Hands the whole JSON reply to requestCallback(String). */
    public void stringRequestAllInfo() {
        request(true);
    }

    /** Hands the first match's name and image (null when it has none) to requestCallback(String, String). */
    public void stringRequestInfo() {
        request(false);
    }

    protected String countryParameter() {
        // Example: "in" becomes "IN"; a null country becomes an empty parameter.
        return country == null ? "" : country.toUpperCase();
    }

    protected String requestUrl() throws Exception {
        // Read on each request, so a changed setting applies to the next lookup without making a
        // new object.
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString("lookup_server_url",
                context.getString(R.string.lookup_server_url));
        // Example: number "+91 98" and country "in" give <base>/search?q=%2B91+98&countryCode=IN,
        // since URLEncoder turns '+' into %2B and a space into '+'.
        return base + "/search?q=" + URLEncoder.encode(number, "UTF-8")
                + "&countryCode=" + URLEncoder.encode(countryParameter(), "UTF-8");
    }

    private void request(final boolean allInfo) {
        // executeOnExecutor with the thread pool lets lookups run in parallel instead of waiting
        // behind other AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl()).openConnection();
                    // Ten seconds each for connecting and reading; a timeout throws and ends as a
                    // null reply.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 gives a null reply, and onPostExecute then calls
                    // nothing.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return null;
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    // Copies the body in 4 KB chunks until read returns -1 at the end of the
                    // stream.
                    while ((read = in.read(buffer)) > 0)
                        out.write(buffer, 0, read);
                    in.close();
                    connection.disconnect();
                    return out.toString("UTF-8");
                } catch (Exception e) {
                    // Logs only when AppUtils.debugEnabled; either way the listener gets no call.
                    if (AppUtils.debugEnabled)
                        Log.e(AppUtils.logTag, "lookup failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String reply) {
                if (reply == null)
                    return;
                // The reply is passed unparsed, whether or not it is valid JSON.
                if (allInfo) {
                    listener.requestCallback(reply);
                    return;
                }
                try {
                    // Expects an object with a "data" array; a missing key or a reply that isn't
                    // JSON throws, is caught below, and no call is made.
                    JSONArray data = new JSONObject(reply).getJSONArray("data");
                    // An empty array means no match and no call.
                    if (data.length() > 0) {
                        JSONObject first = data.getJSONObject(0);
                        // optString gives "" for a missing image, which becomes null; the name's
                        // default is null directly. Example: {"name":"N"} gives ("N", null).
                        String image = first.optString("image");
                        listener.requestCallback(first.optString("name", null), image.isEmpty() ? null : image);
                    }
                } catch (Exception e) {
                    if (AppUtils.debugEnabled)
                        e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
