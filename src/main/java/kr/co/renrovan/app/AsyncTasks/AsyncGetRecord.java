/*
 * Posts a domain name to the record endpoint with the WebView session cookies and hands the reply
 * to an AsyncCallBack on the UI thread. doInBackground stores the reply's "result", "msg" and
 * "data" in fields instead of returning them. onPostExecute closes the spinner, then reads those
 * fields and calls exactly one of the two callback methods.
 */
package kr.co.renrovan.app.AsyncTasks;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the records of the domain in args[0] and reports them to the callback on the UI thread.
 */
public class AsyncGetRecord extends AsyncTask<String, Integer, Void>
{

	/**
	 * success gets the server message and the "data" array of records.
	 */
	public interface AsyncCallBack
	{
		/**
		 * Both arguments are non-null when this task calls it, because data is read only after msg
		 * has been read.
		 */
		void success(String msg, JSONArray data);
		/**
		 * Receives either the server's msg or a fixed fallback text, never null.
		 */
		void fail(String msg);
	}
	private AsyncCallBack mCallBack;
	private static final String TAG = "gapps";
	private Context curContext;
	private ProgressDialog prgDialog;

	public AsyncGetRecord(Context context, AsyncCallBack callback)
	{
		curContext = context;
		mCallBack = callback;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		prgDialog = new ProgressDialog(curContext);
		prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgDialog.setMessage("Loading, Please wait...");
		prgDialog.show();
	}

	/**
	 * Written on the background thread and read in onPostExecute; each stays null if a step before
	 * its assignment fails.
	 */
	private String returnMsg;
	private JSONArray returnData;
	private String returnResult;

	@Override
	protected Void doInBackground(String... str)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// At least one argument is required; execute with none throws here, before the try.
		nameValuePairs.add(new BasicNameValuePair("domain_name", str[0]));

		String domain = curContext.getString(R.string.domain);
		CookieSyncManager.createInstance(curContext);

		DefaultHttpClient httpclient = new DefaultHttpClient();

	      BasicCookieStore cookieStore = new BasicCookieStore();
	      HttpContext localContext = new BasicHttpContext();
	      localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

	      String cookieFull = CookieManager.getInstance().getCookie(domain);
	      // A null cookie string becomes an empty array, so no cookie is copied.
	      String[] cookiesArray = cookieFull == null ? new String[0] : cookieFull.split(";");
		BasicClientCookie clientCookie;
	      for(String str1 : cookiesArray){
			  Log.v(TAG, "token transfer start ---------------------------");
	    	  String[] nameValue = str1.split("=");
	    	  String name = nameValue[0];
	    	  String value = "";
	    	  if(nameValue.length > 1){
	    		  value = nameValue[1];
	    	  }
			  clientCookie = new BasicClientCookie(name, value);
	    	  // The cookie goes into the client's own store, and reaches the server through the
	    	  // header built from that store below.
	    	  httpclient.getCookieStore().addCookie(clientCookie);
			  Log.v(TAG, "key:" + name);
	      }

        try {
            HttpParams params = new BasicHttpParams();
			HttpPost httppost = new HttpPost(CommonUrls.RECORD_GET_URL);

			try{
				// UTF-8 is always supported, so the body is set; for example, a domain "a b" is
				// sent as domain_name=a+b.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies =httpclient.getCookieStore().getCookies();
            List<Header> cookieHeader = cookieSpecBase.formatCookies(cookies);
            // BrowserCompatSpec puts every cookie into one header, so element 0 carries them all;
            // with none copied this step throws and all three fields stay null.
            httppost.setHeader(cookieHeader.get(0)); // Uses first Cookie
            httppost.setParams(params);

            HttpResponse response = null;
            BasicResponseHandler myHandler = new BasicResponseHandler();
            String endResult = null;

            try {
                // A failed execute leaves response null; the handler call then throws outside the
                // inner catches and lands in the outer catch.
                response = httpclient.execute(httppost, localContext);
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

            Log.v( TAG, endResult);

            JSONObject jo = new JSONObject(endResult);
        	// The fields are read in this order, so a non-null returnData means result and msg
        	// were read too; a reply without "msg" leaves returnResult set but the other two null.
        	returnResult = jo.getString("result");
        	returnMsg = jo.getString("msg");
        	returnData = jo.getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            Log.v( TAG, "her!");
        }

    	return null;

	}

	/**
	 * A result of "0" means failure, and so does a reply that could not be fetched or read.
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		prgDialog.dismiss();
		// For example, {"result":"1","msg":"ok","data":[]} calls success("ok", []), and
		// {"result":"0","msg":"no","data":[...]} calls fail("no"). A reply without "data" calls
		// fail with its msg, or with the fallback text when msg was never read.
		if(returnData == null || "0".equals(returnResult))
		{
			if(returnMsg == null)
				returnMsg = "오류가 발생하였습니다 다시한번 시도하여주십시요";
			mCallBack.fail(returnMsg);
		}else{
			mCallBack.success(returnMsg, returnData);
		}
	}

}
