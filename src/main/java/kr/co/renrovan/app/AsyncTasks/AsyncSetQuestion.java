/*
 * Submits a one-to-one inquiry as a form post carrying the WebView session cookies, then shows the
 * reply in a dialog. onPreExecute opens a spinner. doInBackground posts the title and content and
 * keeps the reply's "msg" in returnMsg. onPostExecute closes the spinner and shows that message,
 * or a fixed error text. The reply's result code is not read, so success and failure replies
 * differ only in their message.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.renrovan.app.R;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * 1:1 문의 등록; args[0] = 제목, args[1] = 내용. 서버의 msg 를 알림창으로 보여준다.
 */
public class AsyncSetQuestion extends AsyncTask<String, Integer, Void> {

    private static final String TAG = "gapps";
    private Context curContext;
    private ProgressDialog prgDialog;
    /**
     * Written on the background thread and read in onPostExecute; null means the post or parse
     * failed before "msg" was read.
     */
    private String returnMsg;

    public AsyncSetQuestion(Context context) {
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
    protected Void doInBackground(String... args) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // At least two arguments are required; fewer throw here, before the try.
        nameValuePairs.add(new BasicNameValuePair("title", args[0]));
        nameValuePairs.add(new BasicNameValuePair("content", args[1]));

        String domain = curContext.getString(R.string.domain);
        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        // A null cookie string becomes an empty array, so no cookie is copied.
        String[] tokens = cookieStr == null ? new String[0] : cookieStr.split(";");
        // Copy the WebView session cookies into the HTTP client
        for (String token : tokens) {
            Log.v(TAG, "token transfer start ---------------------------");
            String[] kv = token.split("=");
            String key = kv[0];
            String value = "";
            if (kv.length > 1)
                value = kv[1];
            // The cookie goes into the client's own store, and reaches the server through the
            // header built from that store below.
            httpClient.getCookieStore().addCookie(new BasicClientCookie(key, value));
            Log.v(TAG, "key:" + key);
        }
        try {
            HttpParams params = new BasicHttpParams();
            HttpPost post = new HttpPost(CommonUrls.QUESTION_SET_URI);
            try {
                // UTF-8 is always supported, so the body is set, with Korean text percent-encoded
                // as its UTF-8 bytes.
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            // All cookies are folded into this one header; with none copied this step throws,
            // returnMsg stays null and the dialog shows the error text.
            post.setHeader(headers.get(0));

            post.setParams(params);
            HttpResponse response = null;
            BasicResponseHandler myHandler = new BasicResponseHandler();
            String endResult = null;
            try {
                // A failed execute leaves response null; the handler call then throws outside the
                // inner catches and lands in the outer catch.
                response = httpClient.execute(post, httpContext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Status codes of 300 and above throw here and leave endResult null.
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v(TAG, endResult);

            // Only "msg" is read, so a reply such as {"result":"0","msg":"..."} shows its message
            // the same way a success does.
            returnMsg = new JSONObject(endResult).getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        prgDialog.dismiss();

        // The builder uses curContext, so the task needs a context that can show a dialog, such as
        // an Activity.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
        // For example, a reply msg "ok" shows "ok", while a network failure leaves returnMsg null
        // and shows the fixed error text.
        if (returnMsg != null)
            alertDlg.setMessage(returnMsg);
        else
            alertDlg.setMessage("오류가 발생하였습니다 다시한번 시도하여주십시요");
        alertDlg.setPositiveButton(R.string.button_ok, null);
        alertDlg.show();
    }
}
