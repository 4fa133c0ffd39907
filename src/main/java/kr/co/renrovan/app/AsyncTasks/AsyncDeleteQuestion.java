/*
 * Deletes one inquiry by its index on the server, sending the WebView's cookies, and reports the
 * raw response through a JsonResponse callback. onPreExecute shows a spinner. doInBackground
 * copies the cookies into an Apache HttpClient and posts the request. onPostExecute closes the
 * spinner and calls Success with the body, or Error with null on any failure.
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

public class AsyncDeleteQuestion extends AsyncTask<Void, Integer, String> {
	private static final String TAG = "gapps";
	private Context curContext;
	private int mIndex;
	private boolean mIsLoadMore;
	private ProgressDialog prgDialog;
	private JsonResponse mResponse;

	/**
	 * Both methods run on the UI thread from onPostExecute. Error is always passed null, so
	 * callers get no detail about the cause.
	 */
	public interface JsonResponse{
		void Success(String response);
		void Error(String errorMsg);
	}
	
	// 생성자
	public AsyncDeleteQuestion(Context context, int index, JsonResponse response){
		this.curContext = context;
		this.mIndex = index;
		this.mResponse = response;
	}
		
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// mIsLoadMore keeps its default false in this class, so the spinner is created.
		// onPostExecute checks the same flag before dismissing it, which keeps the two in step.
		if(!mIsLoadMore){
			// 프로그레스 대화상자의 스타일과 메시지 설정
			prgDialog = new ProgressDialog(curContext);
			prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 동그란스타일
			prgDialog.setMessage("Loading, Please wait...");
			prgDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String endResult = null;
		// The string resource domain is the URL key used to look up CookieManager's cookies.
		String myDomain = curContext.getString(R.string.domain);

		CookieSyncManager.createInstance(curContext);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		BasicCookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		// Get cookie from webview
		String cookies = CookieManager.getInstance().getCookie(myDomain);
		String[] tokens=cookies == null ? new String[0] : cookies.split(";"); //Split the cookie
		for (String token : tokens ){

			Log.v(TAG,"token transfer start ---------------------------");
			// For example, "sid=abc" gives key sid and value abc, and a token without '=' keeps an
			// empty value.
			String[] keyValuePair = token.split("=");

			String value = "";
			String key=keyValuePair[0];

			if(keyValuePair.length>1)
				value=keyValuePair[1];

			BasicClientCookie newCookie = new BasicClientCookie(key, value);
			httpClient.getCookieStore().addCookie(newCookie);
			Log.v(TAG,"key:"+key);
		}

		try {
			HttpParams myParams = new BasicHttpParams();

			HttpPost myConnection = new HttpPost("https://app.example/app-inquiry-delete.json?idx="+mIndex
					);

			// The browser-compatible spec serialises the copied cookies into one Cookie header.
			// With no cookies, formatting the empty list throws, and the outer catch turns that
			// into a null result.
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Cookie> mycookies = httpClient.getCookieStore().getCookies();
			List<Header> cookieHeader = cookieSpecBase.formatCookies(mycookies);
			myConnection.setHeader(cookieHeader.get(0));

			myConnection.setParams(myParams);
			
			// Create a response handler
			HttpResponse response = null;
			BasicResponseHandler myHandler = new BasicResponseHandler();
			try {
				// If execute fails, response stays null and handleResponse below throws. That ends
				// in the outer catch as well.
				response = httpClient.execute(myConnection, localContext);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// BasicResponseHandler returns the body for a status below 300 and throws
				// HttpResponseException otherwise, which leaves endResult null.
				endResult = myHandler.handleResponse(response);
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.v(TAG,endResult);

			Log.v(TAG, "Post logon cookies:");
		} catch(Exception e){
			e.printStackTrace();
			Log.v(TAG,"her!");
			endResult = null;
		}

		return endResult;
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);

		if(!mIsLoadMore)
			prgDialog.dismiss();
		
		if(response != null)
			mResponse.Success(response);
		else
			mResponse.Error(null);
	}

}
