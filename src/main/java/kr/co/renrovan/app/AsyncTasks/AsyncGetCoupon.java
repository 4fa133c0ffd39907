/*
 * Fetches the coupon list from the server and adds it to a CouponListAdapter. onPreExecute shows a
 * spinner on the UI thread. doInBackground copies the WebView cookies for the app's domain into a
 * Cookie header, posts the request and parses the whole reply into a JSONObject, or returns null
 * if any step fails. onPostExecute then inserts one CouponListData per entry of the reply's "data"
 * array, refreshes the list and closes the spinner. A null result leaves the list unchanged.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.List;

import kr.co.renrovan.app.PointCoupon.CouponListAdapter;
import kr.co.renrovan.app.PointCoupon.CouponListData;
import kr.co.renrovan.app.R;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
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

public class AsyncGetCoupon extends AsyncTask<String, Integer, JSONObject> {

    private static final String TAG = "gapps";

    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute, so it covers the whole
     * background request.
     */
    private ProgressDialog prgDialog ;

    private CouponListAdapter mAdapter;

    private Context curContext;
    /**
     * @param adapter 쿠폰목록 어댑터
     * @param context
     */
    public AsyncGetCoupon(CouponListAdapter adapter, Context context) {
        curContext = context;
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
    protected JSONObject doInBackground(final String... domainAndTld) {
        // The cookie sync singleton is created before CookieManager is read below.
        CookieSyncManager.createInstance(curContext);

        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        // The HTTP context gets its own empty cookie store, separate from the client's store that
        // is filled from the WebView below.
        localContext.setAttribute("http.cookie-store", cookieStore);

        String endResult = null;

        try {
            HttpParams params = new BasicHttpParams();

            HttpPost post = new HttpPost("https://app.registrar.example/app-coupon-result.json");

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // If getCookie returns null for the domain string resource, split throws here, and the
            // outer catch returns null.
            for (String token : CookieManager.getInstance().getCookie(curContext.getString(R.string.domain)).split(";")) {
                // Example: "sid=ab; lang=ko" gives keys "sid" and " lang", because the leading
                // space is kept. A token without "=" gets an empty value, and "k=v=w" keeps only
                // "v".
                String[] kv = token.split("=");
                httpClient.getCookieStore().addCookie(new BasicClientCookie(kv[0], kv.length > 1 ? kv[1] : ""));
            }
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            // formatCookies renders the client's stored cookies as Cookie headers, and only the
            // first one is attached to the post.
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            Header header = headers.get(0);
            post.setHeader(header);

            post.setParams(params);

            HttpResponse resp = null;

            BasicResponseHandler myHandler = new BasicResponseHandler();

            try {
                // A failed request is only printed, so resp stays null and the next step cannot
                // yield a body.
                resp = httpClient.execute(post, localContext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // handleResponse returns the body for a success status and throws
                // HttpResponseException otherwise. After any failure, endResult stays null, the
                // JSONObject constructor fails and the outer catch returns null.
                endResult = myHandler.handleResponse(resp);
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new JSONObject(endResult);
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // 목록은 UI 스레드에서만 바꾼다
        try {
            // A null result makes this throw, and the empty catch skips the list update, but
            // notify and dismiss below still run.
            JSONArray jo = result.getJSONArray("data");

            // An empty array adds a single placeholder entry at the top, with all its text fields
            // set to "0".
            if(jo.length() == 0){
                mAdapter.getItem().add(0,new CouponListData(2, "0", "0", "0", "0", "0"));
            }else{
                // Entry i is inserted at index i, so the coupons go ahead of existing items in
                // server order. Example: with 3 old items and 2 coupons, the coupons take
                // positions 0 and 1 and the old items move to 2–4. A missing key stops the loop
                // but keeps the entries already added.
                for (int i = 0; i < jo.length(); i++) {
                    mAdapter.getItem().add(i,new CouponListData(2, jo.getJSONObject(i).getString("expire_time"), jo.getJSONObject(i).getString("coupon_id"), jo.getJSONObject(i).getString("coupon_name"), jo.getJSONObject(i).getString("discount_value"), jo.getJSONObject(i).getString("discount_type")));
                }
            }
        } catch (Exception e) {

        }
        // Runs whether or not parsing succeeded, so a partial insert is still shown.
        mAdapter.notifyDataSetChanged();

        prgDialog.dismiss();
    }
}
