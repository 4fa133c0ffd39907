/*
 * Adds, lists or deletes wish-list domains on the server, then mirrors the list into the local
 * file wish_text.txt, the list adapter and WishActivity's shared totalCost and isAsyncEnd.
 * which[0] picks the action: "domain_stamp_set" and "domain_stamp_delete" send mTag and mTld as
 * query parameters and end with an alert, while "domain_stamp_get" fetches the whole list.
 * doInBackground keeps the parsed reply in jo and its message in returnMsg, and onPostExecute
 * applies the changes on the UI thread. Any other action name returns before a request, leaving jo
 * null and showing no alert.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.List;

import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.R;
import kr.co.renrovan.app.WishTab.MyWishAdapter;
import kr.co.renrovan.app.WishTab.MyWishData;
import kr.co.renrovan.app.WishTab.WishActivity;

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
import org.json.JSONObject;

public class AsyncStamp extends AsyncTask<String, Integer, Void>
{

	private static final String TAG = "gapps";
	private Context curContext;
	private ProgressDialog prgDialog;
	/**
	 * Stays null when the constructor gets a null adapter; only the final notifyDataSetChanged
	 * checks for that.
	 */
	private MyWishAdapter mAdapter;
	private String mTag;
	private String mTld;
	/**
	 * Index into the adapter's item list of the row removed by domain_stamp_delete.
	 */
	private int mSelectedPos;
	private String returnMsg;
	/**
	 * True for set and delete, so those show the server message, or the fallback text when the
	 * request failed.
	 */
	private boolean needAlert;
	private FileManager mPref;
	/**
	 * Whole parsed reply; null until parsing succeeds, and while null onPostExecute skips every
	 * file and adapter update.
	 */
	private JSONObject jo;
	private String mWhich;

	/**
	 * adapter is passed as Object and cast to MyWishAdapter, so any other non-null type throws
	 * ClassCastException here.
	 */
	public AsyncStamp(int selectedPos, Object adapter, String Tag, String Tld, Context context)
	{
		if(adapter != null)
		{
			mAdapter = (MyWishAdapter)adapter;
		}
		mSelectedPos = selectedPos;
		mTag = Tag;
		mTld = Tld;
		curContext = context;
		needAlert = false;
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

	@Override
	protected Void doInBackground(String... which)
	{
		// Kept for onPostExecute, which branches on the same action name.
		mWhich = which[0];
		String domain = curContext.getString(R.string.domain);
		Log.e("domain", String.valueOf(domain));
		CookieSyncManager.createInstance(curContext);
		DefaultHttpClient httpclient = new DefaultHttpClient();

	      BasicCookieStore cookieStore = new BasicCookieStore();
	      HttpContext localContext = new BasicHttpContext();
	      localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

	      String cookieFull = CookieManager.getInstance().getCookie(domain);
	      // A null cookie string gives no cookies to copy.
	      String[] cookiesArray = cookieFull == null ? new String[0] : cookieFull.split(";");
		  BasicClientCookie clientCookie;
	      for(String str : cookiesArray){
			  Log.v(TAG, "token transfer start ---------------------------");
			  String[] nameValue = str.split("=");
			  String name = nameValue[0];
			  String value = "";
			  if(nameValue.length > 1){
				  value = nameValue[1];
			  }
			  clientCookie = new BasicClientCookie(name, value);
	    	  httpclient.getCookieStore().addCookie(clientCookie);
			  Log.v( TAG, "key:" + name);
	      }

		try
		{
			HttpParams params = new BasicHttpParams();
			Log.e("params", String.valueOf(params));
			HttpPost httppost = null;


			// mTag and mTld are appended as they stand, e.g. tag "shop" and tld "com" give
			// domain=shop&tld=com.
			if(which[0].equals("domain_stamp_set"))
			{
	    		httppost = new HttpPost("https://api.example/app-domain-wish.json?pt=json&domain=" + mTag + "&tld=" + mTld);
	    		Log.e("post4", "https://api.example/app-domain-wish.json?pt=json&domain=" + mTag + "&tld=" + mTld);
	    		needAlert = true;
			} else if(which[0].equals("domain_stamp_get"))
			{
				httppost = new HttpPost("https://api.example/app-domain-wish-list.json");
				Log.e("DOMAIN_STAMP_GET_URI", "https://api.example/app-domain-wish-list.json?pt=json");
				Log.e("post2", String.valueOf(httppost));
				needAlert=false;
			} else if(which[0].equals("domain_stamp_delete"))
			{
                httppost = new HttpPost("https://api.example/app-domain-wish-delete.json?pt=json&domain=" + mTag + "&tld=" + mTld);
                Log.e("post3", "https://api.example/app-domain-wish-delete.json?pt=json&domain=" + mTag + "&tld=" + mTld);
				needAlert = true;
			} else
				return null;
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();

            Log.e("cookieSpecBase", String.valueOf(cookieSpecBase));

            List<Cookie> cookies =httpclient.getCookieStore().getCookies();
            List<Header> cookieHeader = cookieSpecBase.formatCookies(cookies);

            // BrowserCompatSpec joins all copied cookies into this one header.
            httppost.setHeader(cookieHeader.get(0)); // Uses first Cookie
            httppost.setParams(params);

            HttpResponse response = null;
            BasicResponseHandler myHandler = new BasicResponseHandler();
            String endResult = null;

            try {
                response = httpclient.execute(httppost, localContext);
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            try {
                // handleResponse returns the body for a 2xx status and throws for 300 or above,
                // leaving endResult null.
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {
            } catch (IOException e) {
            }



            Log.v( TAG, endResult);

            Log.v( TAG, "Post logon cookies:");

            // jo is assigned before msg is read, so a reply without msg still drives the list
            // updates while the alert falls back to the default text.
            jo = new JSONObject(endResult);

             returnMsg = jo.getString("msg");

        } catch (Exception e) {
            Log.v("gapps", "her!");
        }
        return null;

	}

	/**
	 * Runs on the UI thread, so the wish file, the adapter items and the total are changed here
	 * from the reply; jo stays null when the request failed.
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		prgDialog.dismiss();

		if(jo != null)
		{
			try
			{
	            int stampCount;
	            String stampDomain;
	            String stampTld;
	            String stampExpmsg;

	            // The file is reset and reopened, each server entry is written under stampTag, and
	            // the file is then read back as JSON to rebuild the adapter rows, so the rows
	            // match what the file holds.
	            if (mWhich.equals("domain_stamp_get")){
	            	//기존 데이터 리셋
	            	try{
	                	mPref = new FileManager(curContext, "wish_text.txt");
	            	}catch(Exception e){};
	                mPref.Reset();

	                //데이터 넣기 재검사
	            	try{
	                	mPref = new FileManager(curContext, "wish_text.txt");
	            	}catch(Exception e){};
	                mPref.Ready("stampTag");
	                stampCount = jo.getJSONArray("data").length();
					// Server rows are inserted from index 1 on, after row 0, so the row at index 1
					// is dropped first only when there is at least one entry.
					if(stampCount > 0)
					{
						mAdapter.removeItem(1); //default item remove
					}

	                for(int i=0; i<stampCount; i++) {

	                	// An entry {"domain":"shop","tld":"com","price":"12000"} is written as
	                	// "shop.com" with the price "12000원".
	                	stampDomain = jo.getJSONArray("data").getJSONObject(i).getString("domain")+"."+ jo.getJSONArray("data").getJSONObject(i).getString("tld");
	                	stampExpmsg= jo.getJSONArray("data").getJSONObject(i).getString("expmsg");
	                	String stampPrice= jo.getJSONArray("data").getJSONObject(i).getString("price");

	                    mPref.WriteTagAndDate("stampTag", stampDomain, stampExpmsg, stampPrice+"원" + "", false);

	                }
	                mPref.CommitWrite();
	                mPref.EndReady();

	                mPref.Ready("stampTag");

					JSONObject stampObj = mPref.ReadJson();
					mPref.EndReady();

					// The total restarts at 0 and sums only checked rows with 원 stripped, e.g.
					// checked "12000원" and "8000원" give 20000; a price that is not an integer
					// throws into the catch.
					WishActivity.totalCost = 0;
					for (int i = 0; i < stampObj.getJSONArray("_stampTag").length(); i++) {

						String domainName = stampObj.getJSONArray("_stampTag").getJSONObject(i).getString("_Tag");
						String expiredMsg = stampObj.getJSONArray("_stampTag").getJSONObject(i).getString("_Date");
						String priceInfo = stampObj.getJSONArray("_stampTag").getJSONObject(i).getString("_Price");
						boolean checkedInfo = stampObj.getJSONArray("_stampTag").getJSONObject(i).getBoolean("_Checked");

						// 하위 스탬프 뷰 데이터 추가
	                    mAdapter.getItem().add(i+1, new MyWishData(1,domainName, expiredMsg, priceInfo, checkedInfo));

						if(mAdapter.getItem().get(i+1).mChecked)
						{
							WishActivity.totalCost += Integer.parseInt(priceInfo.replace("원", ""));
						}
		            }

					// The row second from the end holds the total text; with five items that is
					// index 3.
					mAdapter.getItem().get(mAdapter.getCount() - 2).mCost = WishActivity.totalCost+"원";
					// Set only after the adapter rows and the total are rebuilt.
					WishActivity.isAsyncEnd = true;

	            }
	            if (mWhich.equals("domain_stamp_delete")){
	            	try
					{
	                	mPref = new FileManager(curContext, "wish_text.txt");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// 선택된 도메인이 체크가 되었는 지 아닌지 따라서 사후 처리됨
	            	if(mAdapter.getItem().get(mSelectedPos).mChecked)
					{
						// 선택된 도메인의 가격을 받아와서 총 비용 감소시킴(체크 된 경우에만 처리)
		            	String lastTotalCost = mAdapter.getItem().get(mSelectedPos).mCost;
		            	lastTotalCost = lastTotalCost.replace("원", "");
		            	WishActivity.totalCost -=  Integer.parseInt(lastTotalCost); // 전체 비용 감소
					}

	            	mAdapter.getItem().get(mAdapter.getCount() - 2).mCost = WishActivity.totalCost+"원";

	                mPref.Ready("stampTag");
	                // The tag is deleted from the file using the row's text before the row is
	                // removed below, since removing it shifts every later index.
	                mPref.DeleteTag(mAdapter.getItem().get(mSelectedPos).mText);

	                mPref.CommitWrite();
	                mPref.EndReady();
	                mAdapter.getItem().remove(mSelectedPos);

	                WishActivity.isAsyncEnd = true;

	            }
			} catch (Exception e) {
				Log.v("gapps", "her!");
			}
		}

		// Runs whether or not jo was parsed, so a failed set or delete still shows the fallback
		// message.
		if(needAlert)
		{
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
			alertDlg.setMessage(returnMsg != null ? returnMsg : "오류가 발생하였습니다 다시한번 시도하여주십시요");
			alertDlg.setPositiveButton(R.string.button_ok, null);
			alertDlg.show();
		}
		// Redraws the list after rows were added or removed above.
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();

	}

}
