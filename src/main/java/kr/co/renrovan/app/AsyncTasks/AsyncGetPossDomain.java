/*
 * Fetches a domain list from the server using the WebView's cookies and fills
 * MyPossDomainListActivity's adapter, or shows a no-data layout when the list is empty.
 * onPreExecute shows a spinner dialog. doInBackground copies the cookies for the configured domain
 * into an HTTP client, posts to the domain-list endpoint and returns the raw response body.
 * onPostExecute parses that body on the main thread, adds one row per entry, refreshes the adapter
 * and dismisses the dialog. The which arguments are not read.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

import kr.co.renrovan.app.MypageTab.MyPossDomainListActivity;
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

public class AsyncGetPossDomain extends AsyncTask<String, Integer, String> {

    private MyPossDomainListActivity.MyAdapter mAdapter;
    private Context curContext;
    private ProgressDialog prgDialog;
    /**
     * Made visible when the server returns an empty data array and hidden when it returns rows;
     * left as it was when the response cannot be parsed.
     */
    private LinearLayout mNoDataLayout;

    private static final String TAG = "gapps";

    public AsyncGetPossDomain(MyPossDomainListActivity.MyAdapter adapter, Context context, LinearLayout nodatalayout) {
        mAdapter = adapter;
        curContext = context;
        mNoDataLayout = nodatalayout;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        prgDialog = new ProgressDialog(curContext);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setMessage("Loading, Please wait...");
        prgDialog.show();
    }

    @Override
    protected String doInBackground(String... which) {
        String domain = curContext.getString(R.string.domain);
        String endResult = null;
        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        // getCookie returns null when the WebView holds no cookies for the domain, and the loop
        // then copies nothing.
        String[] tokens = cookieStr == null ? new String[0] : cookieStr.split(";");
        // Copy the WebView session cookies into the HTTP client
        for (String token : tokens) {
            Log.v("gapps", "token transfer start ---------------------------");
            String[] kv = token.split("=");
            String key = kv[0];
            String value = "";
            if (kv.length>1)
                value = kv[1];
            BasicClientCookie cookie = new BasicClientCookie(key, value);
            httpClient.getCookieStore().addCookie(cookie);
            Log.v("gapps", "key:"+key);
        }
        try {
            HttpParams params = new BasicHttpParams();
            HttpPost post = new HttpPost("https://api.example/app-domain-list.json");

            // The context's own empty cookie store stands in for the client's store during this
            // request, so the copied cookies travel only in this hand-built header;
            // BrowserCompatSpec puts the whole list into one Cookie header, which headers.get(0)
            // takes.
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            post.setHeader(headers.get(0));

            post.setParams(params);
            HttpResponse response = null;
            // handleResponse returns the body for a status below 300 and throws
            // HttpResponseException otherwise, so endResult stays null.
            BasicResponseHandler myHandler = new BasicResponseHandler();
            try {
                response = httpClient.execute(post, httpContext);
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            try {
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {
            } catch (IOException e) {
            }
            Log.v("gapps", endResult);
            Log.v("gapps", "Post logon cookies:");
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("gapps", "her!");
        }

        // Null when the request failed or the status was 300 or more; parsing in onPostExecute
        // then throws, and its catch leaves the list unchanged.
        return endResult;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Parsed on the main thread so rows can be added straight to the adapter's list.
            JSONArray jo = (new JSONObject(result)).getJSONArray("data");

            if (jo.length() == 0) {
                mNoDataLayout.setVisibility(View.VISIBLE);
            } else {
                mNoDataLayout.setVisibility(View.GONE);
                for (int i = 0; i <jo.length(); i++) {
                    // The first field joins name and tld with a dot, so {"name":"shop","tld":"kr"}
                    // shows "shop.kr"; exDate, remain and lockState follow as strings, and rows go
                    // to positions 0, 1, 2 and so on, in response order.
                    mAdapter.getItem().add(i, new MyPossDomainListActivity.MyData(jo.getJSONObject(i).getString("name")+"."+jo.getJSONObject(i).getString("tld"),jo.getJSONObject(i).getString("exDate"),jo.getJSONObject(i).getString("remain"),jo.getJSONObject(i).getString("lockState")));
                }
            }
        } catch (Exception e) {

        }
        // Called even after a failed parse, just before the dialog is dismissed.
        mAdapter.notifyDataSetChanged();
        prgDialog.dismiss();
    }

}
