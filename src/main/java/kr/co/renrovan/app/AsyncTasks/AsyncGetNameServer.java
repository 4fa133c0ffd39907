/*
 * Loads the name server hosts and IP addresses of one domain into two arrays of text fields.
 * doInBackground copies the WebView cookies for the app's domain into a Cookie header, posts the
 * request with the domain name and TLD from the two varargs, and returns the reply's "data" object
 * or null. onPostExecute closes the spinner and writes the "host" and "ip" arrays into the fields
 * index by index. A null result leaves every field as it was.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;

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
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetNameServer extends AsyncTask<String, Integer, JSONObject> {

    private static final String TAG = "gapps";

    /**
     * Parallel arrays: entry i of the reply's "host" array goes to mAddrT[i], and entry i of "ip"
     * goes to mIpT[i].
     */
    private EditText[] mAddrT, mIpT;
    
    private ProgressDialog prgDialog ;
    private Context curContext;

    public AsyncGetNameServer(EditText[] addr, EditText[] ip, Context context) {
        curContext = context;
        mAddrT = addr;
        mIpT = ip;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        prgDialog = new ProgressDialog(curContext);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setMessage("Loading, Please wait...");
        prgDialog.show();
    }

    // 네임서버 설정을 가져오는 함수 (비동기)
    @Override
    protected JSONObject doInBackground(final String... domainAndTld) {
        // Cookies are looked up for this string resource, not for the domain passed in
        // domainAndTld.
        String domain = curContext.getString(R.string.domain);

        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute("http.cookie-store", cookieStore);

        // WebView 쿠키를 HttpClient 쿠키 저장소로 옮김
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        // A null cookie string gives an empty loop. For example, "sid=ab; lang=ko" yields keys
        // "sid" and " lang", a token without "=" gets value "", and "k=v=w" keeps "v".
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

            // The two varargs follow a fixed pt=json parameter. With fewer than two arguments, the
            // index error ends in the outer catch and the method returns null.
            HttpPost post = new HttpPost("https://app.registrar.example/app-domain-nameserver-get.json?pt=json&&domain=" + domainAndTld[0] + "&tld=" + domainAndTld[1]);

            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            // Only the first header produced by formatCookies is attached to the post.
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

                // Error statuses throw HttpResponseException. After any failure, endResult stays
                // null and the toString call below throws into the outer catch, so null is
                // returned.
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
            Log.v(TAG, "her!");
        }
        return jObj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // The spinner is dismissed before the null check, so it closes on failure too.
        prgDialog.dismiss();
        if (result == null) {
            return;
        }
        try {
            // Both arrays are read before any field is set, so a missing "ip" key leaves every
            // field untouched.
            JSONArray joAddr = result.getJSONArray("host");
            JSONArray joIp = result.getJSONArray("ip");

            // Each field array must be at least as long as the matching reply array. Example: a
            // reply with 2 hosts writes mAddrT[0] and mAddrT[1], and later fields keep their
            // earlier text.
            for(int i = 0; i < joAddr.length(); i++) {
                mAddrT[i].setText(joAddr.getString(i));
            }
            // IPs are filled independently of hosts, so the two counts may differ.
            for(int i = 0; i < joIp.length(); i++) {
                mIpT[i].setText(joIp.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
