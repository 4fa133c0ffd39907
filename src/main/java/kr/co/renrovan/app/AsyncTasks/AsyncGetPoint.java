/*
 * Fetches point records from the server using the WebView's cookies and adds them as rows to one
 * of two list adapters, with a spinner dialog shown meanwhile. The constructor used picks the
 * target adapter and leaves the other adapter field null, and onPostExecute branches on that null.
 * onPreExecute shows the dialog. doInBackground copies the cookies for the configured domain into
 * an HTTP client, posts to the point endpoint and keeps the response's data array in the jo field.
 * onPostExecute then builds rows from jo, refreshes the adapter and dismisses the dialog.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.List;

import kr.co.renrovan.app.PayPoint.Coupon_pointAdapter;
import kr.co.renrovan.app.PayPoint.Coupon_pointData;
import kr.co.renrovan.app.PointCoupon.PointListAdapter;
import kr.co.renrovan.app.PointCoupon.PointListData;
import kr.co.renrovan.app.R;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncGetPoint extends AsyncTask<String, Integer, JSONObject> {
    public static String point_to;
    private PointListAdapter mAdapter;
    private Coupon_pointAdapter mAdapter2;
    private Context curContext;
    private ProgressDialog prgDialog;
    private static final String TAG = "gapps";
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns; null until a response parses.
     */
    private JSONArray jo;

    /**
     * Targets a PointListAdapter; mAdapter2 stays null, so onPostExecute builds PointListData
     * rows.
     */
    public AsyncGetPoint(PointListAdapter adapter, Context context) {
        curContext = context;
        mAdapter = adapter;
    }

    /**
     * Targets a Coupon_pointAdapter; mAdapter stays null, so onPostExecute builds a single
     * Coupon_pointData row.
     */
    public AsyncGetPoint(Coupon_pointAdapter adapter, Activity parent) {
        curContext = parent;
        mAdapter2 = adapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Created on the main thread before the request starts; onPostExecute dismisses it after
        // both of its try blocks, so a failed load still closes it.
        prgDialog = new ProgressDialog(curContext);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setMessage("Loading, Please wait...");
        prgDialog.show();
    }

    @Override
    protected JSONObject doInBackground(String... domainAndTld) {
        String domain = curContext.getString(R.string.domain);
        String endResult = null;
        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        // getCookie returns null when the WebView holds no cookies for the domain; none are copied then.
        String[] tokens = cookieStr == null ? new String[0] : cookieStr.split(";");
        // Copy the WebView session cookies into the HTTP client
        for (String token : tokens) {
            Log.v("gapps", "token transfer start ---------------------------");
            // Split at the first "=" only, so a value containing "=" stays whole; the key is
            // trimmed of the space left after ";".
            String[] kv = token.split("=", 2);
            String key = kv[0].trim();
            String value = "";
            if (kv.length > 1) {
                value = kv[1];
            }
            BasicClientCookie cookie = new BasicClientCookie(key, value);
            httpClient.getCookieStore().addCookie(cookie);
            Log.v("gapps", "key:" + key);
        }
        try {
            HttpParams params = new BasicHttpParams();
            HttpPost post = new HttpPost("https://api.example/app-point-result.json");

            // The HttpContext carries its own empty cookie store, which takes the place of the
            // client's store for this request, so the copied cookies reach the server only through
            // this hand-set header; BrowserCompatSpec formats the whole list into one Cookie
            // header, taken by headers.get(0).
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            post.setHeader(headers.get(0));

            post.setParams(params);
            HttpResponse response = null;
            // BasicResponseHandler returns the body as a string for a status below 300 and throws
            // HttpResponseException otherwise, which leaves endResult null.
            BasicResponseHandler myHandler = new BasicResponseHandler();
            try {
                response = httpClient.execute(post, httpContext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the request or handler failed, endResult is null and the JSONObject constructor
            // throws; jo then stays null and both adapters stay untouched.
            jo = (new JSONObject(endResult)).getJSONArray("data");

        } catch (Exception e) {

        }

        // Always null; onPostExecute adds the rows from jo to the adapter on the main thread.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // The adapter lists are changed on the main thread only; jo is null after a failed load.
        try {
            if (mAdapter == null) {
                // Coupon view: inserts one row at position 1 whose value is the first record's
                // point, or "0" for an empty array; data [{"point":"1500"}] gives a row holding
                // "1500".
                mAdapter2.getItem().add(1, new Coupon_pointData(1, jo.length() == 0 ? "0" : jo.getJSONObject(0).getString("point")));
            } else if (mAdapter2 == null) {
                if (jo.length() == 0) {
                    // An empty array still yields one placeholder row of "0" values.
                    mAdapter.getItem().add(0, new PointListData(1, "0", "0", "0", "0"));
                } else {
                    // History view: one row per record at positions 0, 1, 2 and so on, so the
                    // records keep response order ahead of rows already in the list; two records
                    // land at 0 and 1.
                    for (int i = 0; i < jo.length(); i++) {
                        mAdapter.getItem().add(i, new PointListData(1, jo.getJSONObject(i).getString("expire_time"), jo.getJSONObject(i).getString("point_use"), jo.getJSONObject(i).getString("point"), jo.getJSONObject(i).getString("msg")));
                    }
                }
            }
        } catch (Exception e) {

        }
        // Refreshes only the adapter this task was built with, and runs even after a failed load.
        try {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mAdapter2 != null) {
                mAdapter2.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
        prgDialog.dismiss();
    }

}
