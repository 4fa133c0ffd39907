/*
 * Sends a domain's forwarding settings to the service as a UTF-8 form POST in the background and
 * shows the server's reply message. The constructor copies the views into string fields once, so
 * edits made after it runs do not change the request. doInBackground turns the WebView's cookies
 * for the app domain into one Cookie header, posts the six form fields and keeps the reply's "msg"
 * in returnMsg, which onPostExecute reads on the UI thread. When the enable box is unchecked the
 * request is still sent, but no dialog appears before or after it.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.renrovan.app.MypageTab.MyPageActivity;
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

public class AsyncSetForwording extends AsyncTask<String, Integer, Void> {

	private String mTitle;
	private String mAddr;
	private String mImageType;
	/**
	 * "1" or "0" from the enable checkbox; onPreExecute and onPostExecute do their work only when
	 * it is "1".
	 */
	private String mEnable;

	private Context curContext;

	/**
	 * Left null when mEnable is "0"; onPostExecute dismisses it only under the same check.
	 */
	private ProgressDialog prgDialog;

	private String returnMsg;

	private final static String TAG = "gapps";

	/**
	 * With enable unchecked, title and address are sent as the literal text "null" and type as
	 * "0"; otherwise type is "0" when getFileChk is checked and "1" when it is not.
	 */
	public AsyncSetForwording(EditText title, EditText address, CheckBox enable,
			CheckBox getFileChk, CheckBox alwaysFlowChk, Context _curContext) {

		curContext = _curContext;
		mEnable = enable.isChecked() ? "1" : "0";
		if (mEnable.equals("0")) {
			mTitle = "null";
			mAddr = "null";
			mImageType = "0";
		} else {
			mTitle = title.getText().toString();
			mAddr = address.getText().toString();
			mImageType = getFileChk.isChecked() ? "0" : "1";
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mEnable.equals("1")) {
			prgDialog = new ProgressDialog(curContext);
			prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prgDialog.setMessage("Loading, Please wait...");
			prgDialog.show();
		}
	}

	@Override
	protected Void doInBackground(String... args) {

		// args[0] goes out as domain and args[1] as tld, so execute needs at least two strings;
		// this runs outside the try, so fewer would throw out of the task.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("enable", mEnable));
		nameValuePairs.add(new BasicNameValuePair("title", mTitle));
		nameValuePairs.add(new BasicNameValuePair("address", mAddr));
		nameValuePairs.add(new BasicNameValuePair("type", mImageType));
		nameValuePairs.add(new BasicNameValuePair("domain", args[0]));
		nameValuePairs.add(new BasicNameValuePair("tld", args[1]));

		String domain = curContext.getString(R.string.domain);

		CookieSyncManager.createInstance(curContext);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The cookies below go into the client's own store, but execute uses this empty store from
		// localContext instead, so they reach the request only through the Cookie header set by
		// hand.
		BasicCookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		// copy the WebView session cookies into the HTTP client
		String cookieStr = CookieManager.getInstance().getCookie(domain);
		// getCookie returns null when no cookie is set for the domain; none are copied then.
		final String tokens[] = cookieStr == null ? new String[0] : cookieStr.split(";");
		for(String token : tokens) {
			Log.v(TAG, "token transfer start ---------------------------");
			// Split at the first "=" only, so a value such as "a=b=c" is stored as "b=c"; the
			// leading space after each ";" is trimmed from the key.
			String[] kv = token.split("=", 2);
			String key = kv[0].trim();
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
			post = new HttpPost("https://service.example/app-domain-forwarding.json");

			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Log.e("post1", String.valueOf(post));
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Cookie> listCook = httpClient.getCookieStore().getCookies();
			
			
			// BrowserCompatSpec joins every stored cookie into one header, so cookies sid=1 and
			// lang=ko give "Cookie: sid=1; lang=ko"; that header is the list's only element.
			List<Header> headers = cookieSpecBase.formatCookies(listCook);
			post.setHeader(headers.get(0));
			

			
			post.setParams(params);

			HttpResponse response = null;
			BasicResponseHandler myHandler = new BasicResponseHandler();

			String endResult = null;

			try {
				// On a network error response stays null, and handleResponse(null) then throws a
				// NullPointerException that only the outer catch takes, leaving returnMsg null.
				response = httpClient.execute(post, localContext);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// BasicResponseHandler returns the body only for status codes below 300 and throws
				// HttpResponseException otherwise; endResult then stays null and the next steps
				// throw into the outer catch.
				endResult = myHandler.handleResponse(response);
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.v(TAG, endResult);

			Log.v(TAG, "Post logon cookies:");

			// A reply without a "msg" key throws JSONException here and also leaves returnMsg
			// null.
			JSONObject jo = new JSONObject(endResult);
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
		// Nothing is reported for a disable request, matching the skipped dialog in onPreExecute.
		if (mEnable.equals("1")) {
			prgDialog.dismiss();
			// The cast requires the task's context to be a MyPageActivity.
			MyPageActivity parent = (MyPageActivity) curContext;
			// A failed request leaves returnMsg null: the screen stays and an error is shown.
			if (returnMsg != null) parent.back();
			
			Builder alertDlg = new AlertDialog.Builder(curContext);
			alertDlg.setMessage(returnMsg != null ? returnMsg : "오류가 발생하였습니다 다시한번 시도하여주십시요");
			alertDlg.setPositiveButton(R.string.button_ok, null);
			alertDlg.show();
		}
	}

}
