/*
 * Logs the user out by replaying the WebView's session cookies to the logout endpoint, then resets
 * local login state. doInBackground copies the WebKit cookies for the configured domain into a
 * fresh HTTP client and sends them in an explicit Cookie header. It ignores the server's answer
 * apart from logging and then clears all WebKit cookies. onPostExecute clears the login widgets,
 * sets the static login flag to false, turns auto-login off and broadcasts a logout notice,
 * whatever the request returned. When the logout layout is null, the run shows no progress dialog
 * and resets no widgets.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

import kr.co.renrovan.app.Class.LoginManageUtil;
import kr.co.renrovan.app.DotNameDemo4Activity;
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

public class AsyncLogout extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "gapps";

	private ProgressDialog prgDialog;
	private Context curContext;
	private LinearLayout mLogoutLayout;
	private EditText mPwdView;
	private CheckBox mAutoLoginTog;

	public AsyncLogout(LinearLayout LogoutLayout,
			EditText pwdView, CheckBox autoLoginTog, Context context) {
		super();
		mLogoutLayout = LogoutLayout;
		this.curContext = context;
		this.mPwdView = pwdView;
		this.mAutoLoginTog = autoLoginTog;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The progress dialog exists only when a logout layout was given, and onPostExecute
		// dismisses it under the same check, so the two stay paired.
		if (mLogoutLayout != null) {
			prgDialog = new ProgressDialog(curContext);
			prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prgDialog.setMessage("Loading, Please wait...");
			prgDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... unused) {
		final String domain = curContext.getString(R.string.domain); 
		CookieSyncManager.createInstance(curContext);
		DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        

		// The whole request sits inside this check: with no WebKit cookie for the domain, nothing
		// is sent and the removeAllCookie in the finally block is not reached.
		if (CookieManager.getInstance().getCookie(domain) != null) {
			// The cookie string is split on ";" and each piece then on "=", so "a=1; b=2" gives
			// keys "a" and " b" (with the space) and values "1" and "2"; a piece without "=" gets
			// an empty value.
			String[] keyValueSets = CookieManager.getInstance().getCookie(domain).split(";");
			for (String cookie : keyValueSets) {
			    Log.v(TAG,"token transfer start ---------------------------" );
			    String[] keyValue = cookie.split("=");
			    String key = keyValue[0]; 
			    String value = "";
			    if(keyValue.length > 1)
			    	value = keyValue[1];             
			    httpClient.getCookieStore().addCookie(new BasicClientCookie(key, value));   
			    Log.v(TAG, "key:"+key);
			}  
	
		try {

			final HttpParams httpParameters = new BasicHttpParams();
			HttpPost post = new HttpPost("https://app.registrar.example/app-login-logout.json");
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			// Formats the collected cookies into Cookie headers and sends only the first one; the
			// list holds at least one cookie here, because the split always yields at least one
			// piece.
			List<Header> cookieHeader = cookieSpecBase.formatCookies(cookies);
			post.setHeader(cookieHeader.get(0));
			post.setParams(httpParameters);
			HttpResponse response = null;

			// Create a response handler
			BasicResponseHandler responseHandler = new BasicResponseHandler();

			String endResult = null;
			try {
				// localContext carries the empty cookieStore, so the cookies reach the server
				// through the header set above rather than through the client's own store. A
				// failed request leaves response null, and the handler call below then throws into
				// the outer catch.
				response = httpClient.execute(post, localContext);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			try {
				endResult = responseHandler.handleResponse(response);
			} catch (HttpResponseException e) {
			} catch (IOException e) {
			}
			// What the server returns
			Log.v(TAG, endResult);
			Log.v(TAG, "Post logon cookies:");

		} catch (Exception e) {
			Log.v(TAG, "her!");
		} finally {
			// Clear the WebKit cookies, also when the request failed
			CookieSyncManager.createInstance(curContext);
			CookieManager.getInstance().removeAllCookie();
		}
	}
	
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mLogoutLayout != null) {
			prgDialog.dismiss();
			mLogoutLayout.setVisibility(View.INVISIBLE);// change visible
			mPwdView.setText("");
			mAutoLoginTog.setChecked(false);
		}

		// These steps run in every case, even when no request was sent, so local state always
		// reads as logged out afterwards.
		DotNameDemo4Activity.isLogin = false;
		LoginManageUtil lmu = new LoginManageUtil(curContext);
		lmu.updateAutoLogin(false);

		Intent intent = new Intent();
		intent.setAction("kr.co.renrovan.app.notify_logout");
		curContext.sendBroadcast(intent);
	}
}
