/*
 * Loads the parking settings of one domain into a form. doInBackground copies the WebView cookies
 * for the app's domain into a Cookie header, posts the request with the domain name and TLD from
 * the two varargs, and returns the reply's "data" object or null. onPostExecute closes the spinner
 * and sets the check boxes. It fills the title and message fields with URL-decoded text only when
 * parking is enabled. It then sets the static flag ParkingActivity.asyncGetEnd, which is shared
 * with that activity.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import kr.co.renrovan.app.MypageTab.ParkingActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetParking extends AsyncTask<String, Integer, JSONObject> {

    private static final String TAG = "gapps";

    /**
     * mConChk and mSaleChk are always set as a pair, one checked and one cleared.
     */
    private CheckBox mEnableChk, mConChk, mSaleChk;
    private EditText mTitleText, mContentText;
    /**
     * Shown when parking is enabled; this task never hides it.
     */
    private LinearLayout mAfterChk;

    private ProgressDialog prgDialog ;
    private Context curContext;

    public AsyncGetParking(LinearLayout afterChk, EditText mTitle, EditText mContent,  CheckBox mEnable, CheckBox mConEdit, CheckBox mSaleEdit, Context context) {
        curContext = context;
        mAfterChk = afterChk;
        mTitleText = mTitle;
        mContentText = mContent;
        mEnableChk = mEnable;
        mConChk = mConEdit;
        mSaleChk = mSaleEdit;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        prgDialog = new ProgressDialog(curContext);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setMessage("Loading, Please wait...");
        prgDialog.show();
    }

    // 도메인 파킹 설정을 가져오는 함수 (비동기)
    @Override
    protected JSONObject doInBackground(final String... domainAndTld) {
        // Cookies are looked up for this string resource, not for the domain in domainAndTld.
        String domain = curContext.getString(R.string.domain);

        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute("http.cookie-store", cookieStore);

        // WebView 쿠키를 HttpClient 쿠키 저장소로 옮김
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        // A null cookie string gives an empty loop. Each token splits on "=": "flag" gets value
        // "", and "k=v=w" keeps "v". The space after each ";" stays in the next key.
        for(String kv : cookieStr == null ? new String[0] : cookieStr.split(";")){
            Log.v(TAG, "token transfer start ---------------------------");
            String[] pair = kv.split("=");

            String key = pair[0];
            String value = "";
            if(pair.length > 1) value = pair[1];
            BasicClientCookie cookie = new BasicClientCookie(key, value);

            httpClient.getCookieStore().addCookie(cookie);

            Log.v(TAG, "key:"+key);
        }

        JSONObject jObj = null;
        try {
            HttpParams params = new BasicHttpParams();

            // With fewer than two varargs, the index error ends in the outer catch and the method
            // returns null.
            HttpPost post = new HttpPost("https://app.registrar.example/app-domain-parking-get.json?domain=" + domainAndTld[0] + "&tld=" + domainAndTld[1]);

            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            // Only the first header produced by formatCookies is sent.
            Header header = headers.get(0);
            post.setHeader(header);

            post.setParams(params);

            HttpResponse resp = null;

            BasicResponseHandler myHandler = new BasicResponseHandler();


            String endResult = null;

            try {
                // Errors are only printed, and resp stays null on failure.
                resp = httpClient.execute(post, localContext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {

                // Error statuses throw HttpResponseException. Any failure leaves endResult null,
                // so the toString call below throws and the silent outer catch returns null.
                endResult = myHandler.handleResponse(resp);

            } catch (HttpResponseException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.v(TAG, endResult.toString());
            Log.v(TAG, "Post logon cookies:");

            // Only the "data" object is returned, and a reply without it gives null.
            jObj = new JSONObject(endResult).getJSONObject("data");

        } catch (Exception e) {
        }
        return jObj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // Dismissed before the null check, so the spinner closes on failure too.
        prgDialog.dismiss();
        try {
            if(result != null) {
                // Every JSON read happens before the first view change, so a missing key leaves
                // the form untouched and asyncGetEnd unset.
                String enable = result.getString("enable");
                String type = "";
                String titleS = "";
                String messageS = "";

                // Both "1" and "true" count as enabled. When disabled, type, title and message are
                // never read and stay "", and mAfterChk keeps its current visibility.
                if (enable.equals("1") || enable.equals("true")) {
                    type = result.getString("type");
                    try {
                        // Values are URL-decoded as UTF-8, so "a%20b+c" becomes "a b c".
                        titleS = URLDecoder.decode(result.getString("title"), "UTF-8");
                        messageS = URLDecoder.decode(result.getString("message"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mEnableChk.setChecked(true);
                    mAfterChk.setVisibility(View.VISIBLE);
                } else {
                    mEnableChk.setChecked(false);
                }
                // "1" checks mSaleChk, and any other value checks mConChk. This includes the ""
                // left when parking is disabled.
                if (type.equals("1")) {
                    mConChk.setChecked(false);
                    mSaleChk.setChecked(true);
                } else {
                    mConChk.setChecked(true);
                    mSaleChk.setChecked(false);
                }

                // When parking is disabled, both text fields are cleared to "".
                mTitleText.setText(titleS);
                mContentText.setText(messageS);
                // Reached only after all reads and view updates succeed.
                ParkingActivity.asyncGetEnd = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
