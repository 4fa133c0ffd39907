/*
 * Fetches cash records from the server, sending the WebView's cookies, and fills one of two list
 * adapters with them. Each constructor sets exactly one adapter, and onPostExecute chooses its
 * branch by which adapter is null. The Coupon_pointAdapter gets a single balance row, and the
 * CashListAdapter gets one row per record. The parsed data array reaches onPostExecute through the
 * jo field, because doInBackground always returns null.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.List;

import kr.co.renrovan.app.PayPoint.Coupon_pointAdapter;
import kr.co.renrovan.app.PayPoint.Coupon_pointData;
import kr.co.renrovan.app.PointCoupon.CashListAdapter;
import kr.co.renrovan.app.PointCoupon.CashListData;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncGetCash extends AsyncTask<String, Integer, JSONObject> {
	private Context curContext;
	private ProgressDialog prgDialog;
	private CashListAdapter mAdapter;
	private Coupon_pointAdapter mAdapter2;
	private static final String TAG = "gapps";
	/**
	 * Written in doInBackground and read in onPostExecute. It stays null when the request or
	 * parsing fails; jo.length() then throws there and both lists are left unchanged.
	 */
	private JSONArray jo;

	// 생성자

	public AsyncGetCash(CashListAdapter mAdapter, Context context){
		this.curContext = context;
		this.mAdapter = mAdapter;
	}

	/**
	 * Takes an Activity rather than a plain Context; it is otherwise used the same way as the
	 * other constructor.
	 */
	public AsyncGetCash(Coupon_pointAdapter mAdapter, Activity context){
		this.curContext = context;
		this.mAdapter2 = mAdapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 프로그레스 대화상자의 스타일과 메시지 설정
		prgDialog = new ProgressDialog(curContext);
		prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 동그란스타일
		prgDialog.setMessage("Loading, Please wait...");
		prgDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... url) {

		String endResult = null;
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
			// Same cookie transfer as the delete task: "sid=abc" becomes key sid with value abc.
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

			HttpPost myConnection = new HttpPost("https://app.example/app-cash-result.json");

			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Cookie> mycookies = httpClient.getCookieStore().getCookies();
			List<Header> cookieHeader = cookieSpecBase.formatCookies(mycookies);
			// An empty cookie store makes the header formatting throw, and the silent catch below
			// leaves jo null.
			myConnection.setHeader(cookieHeader.get(0));

			myConnection.setParams(myParams);
			
			// Create a response handler
			HttpResponse response = null;
			BasicResponseHandler myHandler = new BasicResponseHandler();
			try {
				response = httpClient.execute(myConnection, localContext);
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

			// endResult is null when the request failed or the status was 300 or above. new
			// JSONObject(null) then throws and jo stays null. The reply must contain a data array.
			jo = new JSONObject(endResult).getJSONArray("data");

			Log.e("jo",String.valueOf(jo));

		} catch(Exception e){

		}

		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// 어댑터 목록은 UI 스레드에서만 바꾼다
		try{
			if(mAdapter == null){
				// Inserted at position 1, after the list's first row. The balance is the first
				// record's cash, or "0" when the array is empty.
				mAdapter2.getItem().add(1, new Coupon_pointData(jo.length() == 0 ? "0" : jo.getJSONObject(0).getString("cash")));
			}
			else if(mAdapter2 == null){
				if(jo.length() == 0)
				{
					// An empty array yields one row with every value "0", placed at the top.
					mAdapter.getItem().add(0, new CashListData(0, "0", "0", "0", "0"));
				}
				else
				{
					// Records keep the server's order at indices 0 to n-1, ahead of any rows
					// already in the adapter.
					for(int i = 0 ; i < jo.length(); i++)
					{
						mAdapter.getItem().add(i, new CashListData(0, jo.getJSONObject(i).getString("cash"), 
								jo.getJSONObject(i).getString("cash_use"), jo.getJSONObject(i).getString("msg"), jo.getJSONObject(i).getString("signup_time")));
					}
				}
			}
		}
		catch(Exception e){
		}
		// The refresh runs whether or not rows were added, and the spinner closes last in every
		// case.
		try{
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();
			if(mAdapter2 != null)
				mAdapter2.notifyDataSetChanged();
		}
		catch(Exception e){
		}
		prgDialog.dismiss();
	}
}
