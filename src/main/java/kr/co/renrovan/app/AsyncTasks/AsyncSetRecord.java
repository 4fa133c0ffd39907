/*
 * Sends one form-encoded POST that records a domain action using the WebView's login cookies, then
 * passes the server's JSON reply to a callback. onPreExecute shows a spinner on the UI thread.
 * doInBackground copies the cookies for the configured domain into a new HTTP client, posts the
 * first five string arguments and parses result, msg and data into fields. onPostExecute, back on
 * the UI thread, dismisses the spinner and calls success or fail from those fields. The three
 * fields are written only in the background step and read only after it, so AsyncTask's ordering
 * hands them across threads.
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
import org.json.JSONObject;

public class AsyncSetRecord extends AsyncTask<String, Integer, Void>
{

	/**
	 * Called on the UI thread: success gets the server message and its data object, fail a message
	 * to show.
	 */
	public interface AsyncCallBack
	{
		void success(String msg, JSONObject data);
		void fail(String msg);
	}
	private AsyncCallBack mCallBack;
	private static final String TAG = "gapps";
	private Context curContext;
	private ProgressDialog prgDialog;

	public AsyncSetRecord(Context context, AsyncCallBack callback)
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
	 * Each of these stays null when the request or parsing stops before it is set, and
	 * onPostExecute reads a null result as failure.
	 */
	private String returnMsg;
	private JSONObject returnData;
	private String returnResult;

	@Override
	protected Void doInBackground(String... str)
	{
		// Arguments are positional: str[0] action, str[1] domain_name, str[2] id, str[3] host,
		// str[4] data; an array shorter than five throws before any request is made.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("action", str[0]));
		nameValuePairs.add(new BasicNameValuePair("domain_name", str[1]));
		nameValuePairs.add(new BasicNameValuePair("id", str[2]));
		nameValuePairs.add(new BasicNameValuePair("host", str[3]));
		nameValuePairs.add(new BasicNameValuePair("data", str[4]));
		Log.d("test",nameValuePairs.toString());

		String domain = curContext.getString(R.string.domain);
		CookieSyncManager.createInstance(curContext);

		DefaultHttpClient httpclient = new DefaultHttpClient();

	      BasicCookieStore cookieStore = new BasicCookieStore();
	      HttpContext localContext = new BasicHttpContext();
	      localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

	      // getCookie gives "a=1; b=2" for the domain, or null when there are none, which becomes
	      // an empty array and copies nothing.
	      String cookieFull = CookieManager.getInstance().getCookie(domain);
	      String[] cookiesArray = cookieFull == null ? new String[0] : cookieFull.split(";");
		BasicClientCookie clientCookie;
	      for(String str1 : cookiesArray){
			  Log.v(TAG, "token transfer start ---------------------------");
	    	  String[] nameValue = str1.split("=");
	    	  String name = nameValue[0];
	    	  String value = "";
	    	  // A cookie with no '=' gets an empty value; for "k=v" the name is k and the value is
	    	  // v.
	    	  if(nameValue.length > 1){
	    		  value = nameValue[1];
	    	  }
			  clientCookie = new BasicClientCookie(name, value);
	    	  // The copied cookies go into the client's own store, not the one bound to
	    	  // localContext, and reach the request only through the header built from that store
	    	  // below.
	    	  httpclient.getCookieStore().addCookie(clientCookie);
			  Log.v(TAG, "key:" + name);
	      }

        try {
            HttpParams params = new BasicHttpParams();
			HttpPost httppost = new HttpPost("https://api.example/app-domain-record.json");

			try{
				// The form body is UTF-8 encoded, so non-ASCII values in the data field are sent
				// as UTF-8 percent-escapes.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            
            List<Cookie> cookies =httpclient.getCookieStore().getCookies();
            // BrowserCompatSpec joins all the cookies into a single Cookie header, so entry 0
            // carries every copied cookie, e.g. "Cookie: a=1; b=2".
            List<Header> cookieHeader = cookieSpecBase.formatCookies(cookies);
           
            httppost.setHeader(cookieHeader.get(0)); // Uses first Cookie
            httppost.setParams(params);
          
            HttpResponse response = null;
            BasicResponseHandler myHandler = new BasicResponseHandler();
            String endResult = null;
            
            try {
                response = httpclient.execute(httppost, localContext);
            } catch (ClientProtocolException e) {
              
                e.printStackTrace();
            } catch (IOException e) {
               
                e.printStackTrace();
            }

            try {
                // BasicResponseHandler returns the body as a string for a 2xx status and throws
                // HttpResponseException for 300 or above, leaving endResult null.
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
           
            
    	    
            Log.v( TAG, endResult);
            
            Log.v( TAG, "Post logon cookies:");
            
            // The reply must be a JSON object with string result and msg and an object data; a
            // missing key throws into the outer catch, leaving the later fields unset, e.g. result
            // set and msg null.
            JSONObject jo = new JSONObject(endResult);
        	returnResult = jo.getString("result");
        	returnMsg = jo.getString("msg");
        	returnData = jo.getJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
            Log.v( TAG, "her!");
        }

    	return null;

	}

	/**
	 * A result of "0", or none after a failed request, means failure; every other value is
	 * treated as success.
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		prgDialog.dismiss();
		if(returnResult == null || returnResult.equals("0"))
		{
			// Falls back to a fixed Korean error message when the server sent no msg.
			mCallBack.fail(returnMsg != null ? returnMsg : "오류가 발생하였습니다 다시한번 시도하여주십시요");
		}else{
			mCallBack.success(returnMsg, returnData);
		}
	}

}
