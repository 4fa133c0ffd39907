/*
 * Turns a domain lock on or off through the service in the background and passes the outcome to a
 * caller's callback instead of showing it. The constructor's flag chooses the lock-set or
 * lock-unset endpoint, and args[0] is the only form field. The WebView's cookies for the app
 * domain become one Cookie header, and the reply's "result" and "msg" are kept in fields for
 * onPostExecute. A progress dialog covers the request and is dismissed before exactly one of fail
 * or success runs on the UI thread.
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

public class AsyncSetLock extends AsyncTask<String, Integer, Void> {
	
	/**
	 * Implemented by the caller; fail always receives a non-null message, falling back to a fixed
	 * error text.
	 */
	public interface AsyncCallBack {
		public void success(String msg, JSONObject data);
		public void fail(String msg);
	}
	
	private AsyncCallBack mCallBack;

	/**
	 * true posts to lock-set, false to lock-unset.
	 */
	private boolean mIsChecked;

	private Context curContext;

	private ProgressDialog prgDialog;

	/**
	 * Both stay null until the reply parses; result is read before msg, so a reply lacking
	 * "result" leaves both null and counts as failure.
	 */
	private String returnMsg;
	private String returnResult;
	private JSONObject returnData;
	
	private final static String TAG = "gapps";
	public AsyncSetLock(boolean isChecked, Context _curContext, AsyncCallBack callBack) {
		
		curContext = _curContext;
		mIsChecked = isChecked;
		mCallBack = callBack;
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

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("domain_name", args[0]));

		String domain = curContext.getString(R.string.domain);

		CookieSyncManager.createInstance(curContext);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		BasicCookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		// copy the WebView session cookies into the HTTP client
		String cookieStr = CookieManager.getInstance().getCookie(domain);
		final String tokens[] = cookieStr == null ? new String[0] : cookieStr.split(";");
		for(String token : tokens) {
			Log.v(TAG, "token transfer start ---------------------------");
			// This split has no limit and no trim, so "k=v=w" stores only "v", and each key after
			// the first keeps the space that follows ";".
			String[] kv = token.split("=");
			String key = kv[0];
			String value = "";
			if(kv.length > 1 ) {
				value = kv[1];
			}
			httpClient.getCookieStore().addCookie(new BasicClientCookie(key, value));
			Log.v(TAG, "key:"+key);
		}

		HttpPost post = null; 
		
		try {
			
			final HttpParams params = new BasicHttpParams();
			
			// Only the endpoint depends on the flag; the form body is the same either way.
			if(mIsChecked) {
				
				post = new HttpPost("https://service.example/app-domain-lock-set.json");
				Log.e("post", String.valueOf(post));
			}
			else {
				post = new HttpPost("https://service.example/app-domain-lock-unset.json");
				Log.e("post", String.valueOf(post));
			}

			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Cookie> listCook = httpClient.getCookieStore().getCookies();
			
			
			List<Header> headers = cookieSpecBase.formatCookies(listCook);
			// formatCookies yields one Cookie header holding every copied cookie, and setHeader
			// replaces any Cookie header already on the request.
			post.setHeader(headers.get(0));
			

			
			post.setParams(params);

			HttpResponse response = null;
			BasicResponseHandler myHandler = new BasicResponseHandler();

			String endResult = null;

			try {
				// A failed execute leaves response null, so handleResponse throws into the outer
				// catch.
				response = httpClient.execute(post, localContext);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// Status codes of 300 and above throw HttpResponseException, leaving endResult
				// null so the following steps fail into the outer catch.
				endResult = myHandler.handleResponse(response);
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.v(TAG, endResult);

			Log.v(TAG, "Post logon cookies:");
			
			JSONObject jo = new JSONObject(endResult);
			
			returnResult = jo.getString("result");
			returnMsg = jo.getString("msg");

			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "her!");
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// onPreExecute always creates the dialog, so it is never null here.
		prgDialog.dismiss();
		
		// The string "0" counts as failure, as does a null returnResult after any network or parse
		// failure; any other result is success.
		if(returnResult == null || returnResult.equals("0")) {
			mCallBack.fail(returnMsg != null ? returnMsg : "오류가 발생하였습니다 다시한번 시도하여주십시요");
		}
		else {
			mCallBack.success(returnMsg, returnData);
		}
	}

}
