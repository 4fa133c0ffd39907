/*
 * Saves a domain's parking-page settings, an enable flag, image type, title and message, to the
 * service as a UTF-8 form POST in the background, then shows the reply's message. The constructor
 * snapshots the views into strings, so later edits do not change the request. doInBackground turns
 * the WebView's cookies for the app domain into one Cookie header and keeps the reply's "msg" in
 * returnMsg for onPostExecute on the UI thread. With the enable box unchecked, empty title and
 * message are posted and no dialog or alert appears.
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

public class AsyncSetParking extends AsyncTask<String, Integer, Void> {

	private String mTitle;
	private String mContent;
	private String mImageType;
	/**
	 * "1" or "0" from the enable checkbox; the progress dialog and the result alert both depend on
	 * it being "1".
	 */
	private String mEnable;

	private Context curContext;

	/**
	 * Null when mEnable is "0", the only case in which onPostExecute skips it.
	 */
	private ProgressDialog prgDialog;

	private String returnMsg;

	private final static String TAG = "gapps";

	/**
	 * normalChk checked gives image type "0" and unchecked gives "1"; with enable unchecked the
	 * type is "0" whatever the boxes show.
	 */
	public AsyncSetParking(EditText title, EditText content, CheckBox enable,
			CheckBox normalChk, CheckBox saleChk, Context _curContext) {

		curContext = _curContext;
		mEnable = enable.isChecked() ? "1" : "0";
		if (mEnable.equals("0")) {
			mTitle = "";
			mContent = "";
			mImageType = "0";
		} else {
			mTitle = title.getText().toString();
			mContent = content.getText().toString();
			mImageType = normalChk.isChecked() ? "0" : "1";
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

		// The content is sent under message and the image type under imagetype; execute must pass
		// domain and tld as args[0] and args[1], since this runs outside the try.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("enable", mEnable));
		nameValuePairs.add(new BasicNameValuePair("imagetype", mImageType));
		nameValuePairs.add(new BasicNameValuePair("domain", args[0]));
		nameValuePairs.add(new BasicNameValuePair("tld", args[1]));
		nameValuePairs.add(new BasicNameValuePair("title", mTitle));
		nameValuePairs.add(new BasicNameValuePair("message", mContent));

		String domain = curContext.getString(R.string.domain);

		CookieSyncManager.createInstance(curContext);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		// execute reads cookies from this empty store rather than the client's store filled below,
		// so the copied cookies reach the request only through the hand-set Cookie header.
		BasicCookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		// copy the WebView session cookies into the HTTP client
		String cookieStr = CookieManager.getInstance().getCookie(domain);
		// CookieManager returns null when there are no cookies; none are copied then.
		final String tokens[] = cookieStr == null ? new String[0] : cookieStr.split(";");
		for(String token : tokens) {
			Log.v(TAG, "token transfer start ---------------------------");
			// Without a limit or trim, "k=v=w" keeps only "v", and keys after the first keep the
			// leading space.
			String[] kv = token.split("=");
			String key = kv[0];
			String value = "";
			if(kv.length > 1 ) {
				value = kv[1];
			}
			httpClient.getCookieStore().addCookie(new BasicClientCookie(key, value));
			Log.v(TAG, "key:"+key);
		}

		try {
			
			final HttpParams params = new BasicHttpParams();
			HttpPost post = new HttpPost("https://service.example/app-domain-parking.json");
			
			try {
				// Form encoding turns a title of "a b" into title=a+b.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Cookie> listCook = httpClient.getCookieStore().getCookies();
			List<Header> headers = cookieSpecBase.formatCookies(listCook);
			// Sends the single joined Cookie header, e.g. "sid=1; lang=ko".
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
				// null and the next steps to fail.
				endResult = myHandler.handleResponse(response);
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.v(TAG, endResult);

			Log.v(TAG, "Post logon cookies:");
			
			JSONObject jo = new JSONObject(endResult);
			// A missing "msg" key throws JSONException and leaves returnMsg null.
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
		// A disable request shows nothing here, matching onPreExecute, which skipped the dialog.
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
