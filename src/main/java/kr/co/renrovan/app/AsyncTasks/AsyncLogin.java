/*
 * Logs a user in on a background thread and then updates the login screen. onPreExecute shows a
 * progress layout. doInBackground posts the credentials through a static HTTP client that every
 * instance shares, copies the cookies it receives into the WebKit cookie store, and keeps the
 * server's msg and data.reason fields. onPostExecute reads those two fields on the UI thread: a
 * reason other than LOGINFAIL saves the user, sets the static login state and broadcasts a login
 * notice. Which dialog appears, if any, depends on both the reason and whether this was an
 * automatic login.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.renrovan.app.Class.LoginManageUtil;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLogin extends AsyncTask<String, String, Void> {
	private static final String TAG = "gapps";

	private LinearLayout mLogoutLayout;
	private LinearLayout mLoginProgLayout;
	private boolean mAutoLogin;
	private Context curContext;
	private String userId;
	private String userPwd;
	private String deviceToken;
	private String appversion;
	/**
	 * Set from the response in doInBackground and read in onPostExecute; both stay null when the
	 * request or the JSON parse fails.
	 */
	private String returnMsg;
	/**
	 * A null value here makes onPostExecute do nothing except hide the progress layout.
	 */
	private String returnResult;
	private TextView mLoginAfterView;
	 /**
	  * Static, so its cookie store outlives each task and is shared by every login; the cookies
	  * read back after a request include any that earlier logins left in it.
	  */
	 public static HttpClient httpclient = new DefaultHttpClient();
	   public static Cookie cookie = null;

	public AsyncLogin(LinearLayout loginProgLayout,
			LinearLayout logoutLayout,TextView loginAfterView, Context context, boolean autoLogin) {
		super();
		this.mLoginProgLayout = loginProgLayout;
		this.mLogoutLayout = logoutLayout;
		this.mLoginAfterView = loginAfterView;
		this.curContext = context;
		this.mAutoLogin = autoLogin;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mLoginProgLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(
			String... userInfo) {
		
		// userInfo must hold at least four strings, in the order id, password, device token, app
		// version; these lines run outside the try, so a shorter array throws here uncaught.
		userId = userInfo[0];
		userPwd = userInfo[1];
		deviceToken = userInfo[2];
		// The version is sent with a platform suffix, e.g. "1.2" becomes "1.2;android".
		appversion = userInfo[3] + ";android";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		
		nameValuePairs.add(new BasicNameValuePair("userid", userId));
		nameValuePairs.add(new BasicNameValuePair("password", userPwd));
		nameValuePairs.add(new BasicNameValuePair("devicetoken", deviceToken));
		nameValuePairs.add(new BasicNameValuePair("appversion", appversion));

		final HttpParams httpParameters = new BasicHttpParams();
		HttpPost post = new HttpPost("https://app.registrar.example/app-login-login.json");
		post.setParams(httpParameters);

		// Create a response handler
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		try {
			// reset saved cookies etc
			CookieSyncManager.createInstance(curContext);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse r = httpclient.execute(post);
			Log.v("gapps", r.getHeaders("set-cookie").toString());
			// Read the response body as a String.
			String endResult = responseHandler.handleResponse(r);
			// What the server returns
			Log.v("gapps", endResult);
			// Add DefaultHttpClient cookies to WebKit cookieStore
			Log.v("gapps", "Post logon cookies:");
			
			// Each cookie is copied as a bare name=value pair under the host from the domain
			// string resource, so attributes such as path or expiry are not carried over.
			String domain = curContext.getString(R.string.domain);
			List<Cookie> cookies = ((DefaultHttpClient) httpclient).getCookieStore().getCookies();
			if (!cookies.isEmpty()) {
				cookieManager = CookieManager.getInstance();
				CookieSyncManager.createInstance(curContext.getApplicationContext());
				cookieManager.setAcceptCookie(true);
			    for (int i = 0; i < cookies.size(); i++) {
			    	String cookieString = cookies.get(i).getName() + "="
							+ cookies.get(i).getValue();
					cookieManager.setCookie(domain, cookieString);
					cookieManager.setAcceptCookie(true);
			    }
			}
			JSONObject jo;

			try {
				// msg is read at the top level and reason inside the data object; if msg is
				// present but data or reason is missing, returnMsg is set while returnResult stays
				// null.
				jo = new JSONObject(endResult);
				returnMsg = jo.getString("msg");
				
				jo = jo.getJSONObject("data");
				returnResult = jo.getString("reason");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		} catch (UnsupportedEncodingException e) {
			Log.e("EncodingException", String.valueOf(e));
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.e("ClientProtocolException", String.valueOf(e));
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("IOException", String.valueOf(e));
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("Exception", String.valueOf(e));
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The progress layout is hidden in every outcome, before any of the result checks.
		mLoginProgLayout.setVisibility(View.GONE);// change visible
		if (returnResult != null) {
			if(!returnResult.equals("LOGINFAIL")){
				// 유저정보 로컬에 저장
				LoginManageUtil lmu = new LoginManageUtil(curContext);
				lmu.saveUser(userId, userPwd, mAutoLogin);
	
				DotNameDemo4Activity.isLogin = true;
				DotNameDemo4Activity.userId = userId;
				mLogoutLayout.setVisibility(View.VISIBLE);
				mLoginAfterView.setText("로그인 사용자 "+userId);
				
				Intent intent = new Intent();
				intent.setAction("kr.co.renrovan.app.notify_login");
				curContext.sendBroadcast(intent);
			}		
				
			
			// LOGINALREADY can never equal NOTRECENT, so the update dialog appears only for an
			// automatic login whose reason is NOTRECENT, and other automatic logins show nothing.
			// Every manual login other than LOGINALREADY, whether a LOGINFAIL or a success, falls
			// to the else branch and shows returnMsg with a plain OK button.
			if(returnResult.equals("LOGINALREADY") || mAutoLogin){
				if(returnResult.equals("NOTRECENT")){
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(
							curContext);
					alertDlg.setMessage(returnMsg);
					alertDlg.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
						      @Override
						      public void onClick(DialogInterface dialog, int whichButton) {
						        // OK opens the app's store page through a market URI, so
						        // startActivity needs an app on the device that handles such URIs.
						        Intent intent = new Intent(Intent.ACTION_VIEW);

						        intent.setData(Uri.parse("market://details?id=kr.co.renrovan.app"));
						        
						        curContext.startActivity(intent);
						      }
						});
					alertDlg.show();
				}
			}else{
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(
						curContext);
				alertDlg.setMessage(returnMsg);
				alertDlg.setPositiveButton(R.string.button_ok, null);
				alertDlg.show();
			}
						
			

		}
	}
	
}
