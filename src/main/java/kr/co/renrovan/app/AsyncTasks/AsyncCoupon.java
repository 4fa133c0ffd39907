/*
 * Fetches the coupon list for the payment screen and puts it at the head of the list held by a
 * shared Coupon_pointAdapter. onPreExecute shows a spinner. doInBackground copies the WebView
 * cookies for the configured domain into an Apache HTTP client, posts to the coupon endpoint and
 * fills the coupons field from the reply's "data" array. onPostExecute inserts those rows and
 * closes the spinner. The background step returns null, so results travel through the coupons
 * field and not through the task result.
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
import java.util.ArrayList;
import java.util.List;

import kr.co.renrovan.app.PayPoint.Coupon_pointAdapter;
import kr.co.renrovan.app.PayPoint.Coupon_pointData;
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
 * 결제 화면(Coupon_pointLayout)의 쿠폰 목록을 받아온다.
 * 같은 어댑터를 쓰는 AsyncGetPoint, AsyncGetCash는 빈 목록의 1번에 넣으려다 실패하면서 합계만 남기므로,
 * 쿠폰 행은 두 작업이 끝난 뒤(onPostExecute)에 넣는다.
 */
public class AsyncCoupon extends AsyncTask<String, Integer, JSONObject> {
    private Coupon_pointAdapter mAdapter;
    /**
     * Written only on the background thread and read only in onPostExecute; AsyncTask makes the
     * background writes visible to the UI thread before onPostExecute runs.
     */
    private ArrayList<Coupon_pointData> coupons = new ArrayList<Coupon_pointData>();
    private Context curContext;
    private ProgressDialog prgDialog;
    private static final String TAG = "gapps";

    public AsyncCoupon(Coupon_pointAdapter adapter, Activity parent) {
        curContext = parent;
        mAdapter = adapter;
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
    protected JSONObject doInBackground(String... which) {
        String domain = curContext.getString(R.string.domain);
        String endResult = null;
        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        // getCookie returns null when the WebView holds no cookie for the domain, and the next
        // line turns that into an empty token array so the loop is skipped.
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        String[] tokens = cookieStr == null ? new String[0] : cookieStr.split(";");
        JSONArray jo;
        // Copy the WebView session cookies into the HTTP client
        for (String token : tokens) {
            Log.v(TAG, "token transfer start ---------------------------");
            // A token with no "=", such as "flag", splits into one element, so its value stays "".
            String[] kv = token.split("=");
            String key = kv[0];
            String value = "";
            if (kv.length > 1) {
                value = kv[1];
            }
            BasicClientCookie cookie = new BasicClientCookie(key, value);
            // The cookie goes into the client's own store, not the context's cookieStore, and
            // reaches the server only through the header built from that store below.
            httpClient.getCookieStore().addCookie(cookie);
            Log.v(TAG, "key:" + key);
        }
        try {
            HttpParams params = new BasicHttpParams();
            HttpPost post = new HttpPost(CommonUrls.COUPON_GET_URL);

            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            // BrowserCompatSpec folds every cookie into one Cookie header, so element 0 carries
            // them all; with no cookies copied this step throws and the outer catch ends the
            // request with no coupons.
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            post.setHeader(headers.get(0));

            post.setParams(params);
            HttpResponse response = null;
            BasicResponseHandler myHandler = new BasicResponseHandler();
            try {
                // If execute fails, response stays null; the handler call then throws an exception
                // neither inner catch takes, so control falls to the outer catch.
                response = httpClient.execute(post, httpContext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The body comes back as a string only for status codes below 300; otherwise
                // HttpResponseException leaves endResult null.
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            jo = (new JSONObject(endResult)).getJSONArray("data");

            // A missing key stops the loop, but entries already added stay; for example, a bad
            // third entry leaves two coupons.
            for (int i = 0; i < jo.length(); i++) {
                coupons.add(new Coupon_pointData(jo.getJSONObject(i).getString("coupon_id"), jo.getJSONObject(i).getString("coupon_name"),
                        jo.getJSONObject(i).getInt("discount_value"), jo.getJSONObject(i).getString("discount_type")));
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // 쿠폰이 없거나 오류가 나면 데이터 없음 행을 넣는다 (어댑터가 지우고 "0장"으로 표시)
        if (coupons.size() == 0) {
            coupons.add(new Coupon_pointData("0", "등록된 쿠폰이 없습니다.", 0, ""));
        }
        // Index 0 puts the coupon rows ahead of the rows already held, in their own order: coupons
        // [A, B] into [X] give [A, B, X].
        mAdapter.getItem().addAll(0, coupons);
        mAdapter.notifyDataSetChanged();
        prgDialog.dismiss();
    }

}
