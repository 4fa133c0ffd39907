/*
 * Loads attendance-event dates and appends them to a CalenderAdapter's list. onPreExecute shows a
 * spinner. doInBackground copies the WebView cookies into an Apache HTTP client, posts to the
 * stamp endpoint and builds one CalenderListData per "event_date" in the reply's "data" array.
 * onPostExecute appends that list, refreshes the adapter and closes the spinner. The list is
 * passed back as the task result, and it is returned even when the request fails.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.renrovan.app.PointCoupon.CalenderAdapter;
import kr.co.renrovan.app.PointCoupon.CalenderListData;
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

/**
 * 출석이벤트 날짜를 읽어서 달력 어댑터에 넣는다.
 */
public class AsyncGetEventList extends AsyncTask<String, Integer, ArrayList<CalenderListData>> {

    private static final String TAG = "gapps";
    private CalenderAdapter mAdapter;
    private Context curContext;
    private ProgressDialog prgDialog;

    public AsyncGetEventList(CalenderAdapter adapter, Context context) {
        mAdapter = adapter;
        curContext = context;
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
    protected ArrayList<CalenderListData> doInBackground(String... nothing) {
        String domain = curContext.getString(R.string.domain);
        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        // Created before the try, so a failure at any later step still returns a list: empty if
        // nothing was parsed, or holding the entries read before the failing one.
        ArrayList<CalenderListData> events = new ArrayList<CalenderListData>();
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        // A null cookie string, meaning no cookie for the domain, becomes an empty array so the
        // loop is skipped.
        String[] tokens = cookieStr == null ? new String[0] : cookieStr.split(";");
        // Copy the WebView session cookies into the HTTP client
        for (String token : tokens) {
            Log.v(TAG, "token transfer start ---------------------------");
            String[] kv = token.split("=");
            String key = kv[0];
            String value = "";
            if (kv.length > 1)
                value = kv[1];
            // The cookie goes into the client's own store, and reaches the server only through the
            // header set from that store below.
            httpClient.getCookieStore().addCookie(new BasicClientCookie(key, value));
            Log.v(TAG, "key:" + key);
        }
        try {
            HttpParams params = new BasicHttpParams();
            HttpPost post = new HttpPost(CommonUrls.WISH_STAMP_URL);

            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            // BrowserCompatSpec folds every cookie into one Cookie header, so element 0 is the
            // whole set; with no cookies this step throws and the task returns the empty list.
            post.setHeader(headers.get(0));

            post.setParams(params);
            HttpResponse response = null;
            BasicResponseHandler myHandler = new BasicResponseHandler();
            String endResult = null;
            try {
                // A failed execute leaves response null, and the handler call then throws an
                // exception the inner catches do not take, so the outer catch returns events as it
                // stands.
                response = httpClient.execute(post, httpContext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Status codes of 300 and above throw HttpResponseException here and leave
                // endResult null.
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If endResult is still null, this step or the parse below throws and the outer catch
            // takes over.
            Log.v(TAG, endResult);

            JSONArray jo = (new JSONObject(endResult)).getJSONArray("data");
            for (int i = 0; i < jo.length(); i++) {
                // getString throws when an entry lacks "event_date", which ends the loop with the
                // earlier dates kept.
                events.add(new CalenderListData(jo.getJSONObject(i).getString("event_date")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return events;
    }

    @Override
    protected void onPostExecute(ArrayList<CalenderListData> events) {
        super.onPostExecute(events);
        // 목록은 UI 스레드에서 바꾸고 바로 갱신한다
        mAdapter.getItem().addAll(events);
        mAdapter.notifyDataSetChanged();
        prgDialog.dismiss();
    }
}
