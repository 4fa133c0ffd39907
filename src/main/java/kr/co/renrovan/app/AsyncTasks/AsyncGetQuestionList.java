/*
 * Fetches one page of entries from the server using the WebView's cookies and hands the raw
 * response body to a caller-supplied JsonResponse, which does the parsing. The offset goes into
 * the query string. isLoadMore decides whether a spinner dialog appears: a first load shows one, a
 * load-more call runs without it. doInBackground copies the cookies and posts. onPostExecute calls
 * Success with the body, or Error(null) when no body came back.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.List;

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

public class AsyncGetQuestionList extends AsyncTask<Void, Integer, String> {

    private Context curContext;
    private ProgressDialog prgDialog;
    private JsonResponse mResponse;
    /**
     * Appended as the offset query parameter; offset 20 requests
     * ".../app-inquiry-output.json?pt=json&offset=20".
     */
    private int mOffset;
    /**
     * When true, no dialog is created and prgDialog stays null, so onPostExecute checks the same
     * flag before dismissing.
     */
    private boolean mIsLoadMore;

    private static final String TAG = "gapps";

    public AsyncGetQuestionList(Context context, int offset, boolean isLoadMore, JsonResponse response) {
        curContext = context;
        mOffset = offset;
        mIsLoadMore = isLoadMore;
        mResponse = response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!mIsLoadMore) {
            prgDialog = new ProgressDialog(curContext);
            prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            prgDialog.setMessage("Loading, Please wait...");
            prgDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... nothing) {
        String domain = curContext.getString(R.string.domain);
        String endResult = null;
        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        String cookieStr = CookieManager.getInstance().getCookie(domain);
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
            HttpPost post = new HttpPost("https://api.example/app-inquiry-output.json?pt=json&offset="+mOffset);

            // The context's empty cookie store replaces the client's store for this request, so
            // the copied cookies are sent only in this header; BrowserCompatSpec joins the list
            // into one Cookie header.
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            post.setHeader(headers.get(0));

            post.setParams(params);
            HttpResponse response = null;
            // handleResponse returns the body for a status below 300 and throws otherwise, leaving
            // endResult null.
            BasicResponseHandler myHandler = new BasicResponseHandler();

            Log.e("myHandler", String.valueOf(myHandler));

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

        } catch (Exception e) {
            e.printStackTrace();
            Log.v("test", "her!");
        }

        // Null when the request failed or the status was 300 or more; the caller learns of this
        // through Error.
        return endResult;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!mIsLoadMore)
            prgDialog.dismiss();

        // Success receives the unparsed body, so an empty or non-JSON body still counts as success
        // here.
        if (result != null) {
            mResponse.Success(result);
        } else {
            mResponse.Error(null);
        }
    }

    /**
     * Callbacks run on the main thread from onPostExecute; this task passes null to Error.
     */
    public interface JsonResponse {
        void Success(String result);
        void Error(String result);
    }

}
