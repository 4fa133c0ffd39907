/*
 * Deletes the selected wish-list entries on the server, then removes them from the on-screen list,
 * the running total and a local tag file. doInBackground copies the WebView's cookies for the app
 * domain into one Cookie header and sends one POST per selected position, from the last position
 * back to the first. After each reply parses as JSON, it publishes that index, and
 * onProgressUpdate makes the local changes on the UI thread. onPreExecute and onPostExecute
 * bracket the run with a spinner, and onPostExecute shows the last message and refreshes the
 * adapter.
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

@SuppressWarnings("rawtypes")
public class AsyncStampDelete extends AsyncTask<String, Integer, Void> {
	private Context curContext;
	
	/**
	 * Adapter positions to delete, indexed in parallel with mTag and mTld; an entry of -1 marks a
	 * slot with nothing to delete. The constructor keeps the caller's arrays as they are.
	 */
	private int[] mSelectedPos;
	private MyWishAdapter mAdapter;
	private String[] mTag;
	private String[] mTld;
	/**
	 * Holds the "msg" of the last deletion that got a parsed reply, or the fixed error text once
	 * any step fails; it stays null when no position is selected.
	 */
	private String returnMsg; 
	
	private static final String TAG		 = 	"gapps";
    private FileManager mPref;
    
    private ProgressDialog prgDialog;
    
	public AsyncStampDelete(int[] _selPos, Object _data, String[] _tag, String[] _tld, Context _context) {
		// mAdapter stays null when _data is null.
		if(_data != null) mAdapter = (MyWishAdapter) _data;
		mSelectedPos = _selPos;
		mTag = _tag;
		mTld = _tld;
		curContext = _context;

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
	protected Void doInBackground(String... which) {
		String domain = curContext.getString(R.string.domain);
		CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        // Under this attribute, requests run with localContext read and store cookies in the empty
        // cookieStore instead of the client's own store, so the copied cookies reach the server
        // only through the Cookie header set on each request below.
        localContext.setAttribute("http.cookie-store", cookieStore);
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        // A null cookie string, as when the WebView holds no cookies for the domain, gives an
        // empty array and no copied cookies.
        String[] keyValueSets = cookieStr == null ? new String[0] : cookieStr.split(";");
        
    	// copy the WebView session cookies into the HTTP client
    	for(String cookie : keyValueSets)         
        {
    		Log.v(TAG, "token transfer start ---------------------------");
    		// Each pair is split on '='; only the part before a second '=' is kept as the value,
    		// and the key keeps any leading space left by splitting on ";" alone, so "a=b; c=d=e"
    		// yields key "a" with value "b" and key " c" with value "d".
    		String[] keyValue = cookie.split("=");
    		String key = keyValue[0];
            String value = "";
            if(keyValue.length > 1) value = keyValue[1];
            httpClient.getCookieStore().addCookie(new BasicClientCookie(key,value));
            Log.v(TAG, "key:"+key);
        } 
    	
    	try {
    		HttpParams httpParams = new BasicHttpParams();
    		CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
    		List<Cookie> lc = httpClient.getCookieStore().getCookies();
    		// BrowserCompatSpec formats the cookie list into headers; only the first of them is
    		// attached to each request below.
    		List<Header> cookieHeader = cookieSpecBase.formatCookies(lc);
    		
    		// Going from the last index down means that, when positions ascend, each row removed
    		// in onProgressUpdate sits after every row still to be removed, so the positions still
    		// to come stay valid.
    		for(int i = mSelectedPos.length-1; i > -1; i--)
    		{
    			if(mSelectedPos[i] != -1)
    			{
		    		// tag and tld go into the query as they are, without URL encoding.
		    		HttpPost httpPostRequest = new HttpPost(CommonUrls.DOMAIN_STAMP_DELETE_URI + "?pt=json&domain=" + mTag[i] + "&tld=" + mTld[i]);
		    		httpPostRequest.setHeader(cookieHeader.get(0));
		    	    httpPostRequest.setParams(httpParams);
		
		    		HttpResponse response = null;
		    		BasicResponseHandler myHandler = new BasicResponseHandler();
		    		String endResult = null;
					// A failed execute leaves response null, and a status of 300 or more makes
					// handleResponse throw and leaves endResult null; either way the steps after
					// this fail into the outer catch, which ends the loop while rows already
					// published stay removed.
					try {
						response = httpClient.execute(httpPostRequest, localContext);
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
					
					try {
						endResult = myHandler.handleResponse(response);
					} catch (HttpResponseException e) {
					} catch (IOException e) {
					}
		
					Log.v(TAG, endResult);
					Log.v(TAG, "Post logon cookies:");
					
		            JSONObject jo = new JSONObject(endResult);
		            
		            // the row, the file and the total are changed on the UI thread (onProgressUpdate)
		            publishProgress(i);
		    		
		    		// Each success overwrites returnMsg, so onPostExecute shows only the message
		    		// for the last index handled, which is index 0 when it is selected.
		    		returnMsg = jo.getString("msg");
    			}
    		}
    		
    	} catch (Exception e) { Log.v(TAG, "her!"); returnMsg = "오류가 발생하였습니다 다시한번 시도하여주십시요"; }
    	
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... pos)
	{
		// i indexes mSelectedPos, not the adapter; the adapter position is mSelectedPos[i].
		int i = pos[0];
		// A new FileManager over wish_text.txt is opened for every removed row.
		try { mPref = new FileManager(curContext, "wish_text.txt"); } catch(Exception e) { }
		
		// a checked item is part of the total, so take its price out of the summary row
		if(mAdapter.getItem().get(mSelectedPos[i]).mChecked)
		{
			String currentCost = mAdapter.getItem().get(mSelectedPos[i]).mCost;
			// mCost holds digits followed by one suffix character; stripping it lets parseInt read
			// the amount, so digits "15000" take 15000 off the total, which is written back with
			// the same suffix into the row second from the end.
			WishActivity.totalCost -= Integer.parseInt(currentCost.replace("\uc6d0", ""));
			mAdapter.getItem().get(mAdapter.getCount() - 2).mCost = WishActivity.totalCost + "\uc6d0";
		}
		
		mPref.Ready("stampTag");
		// The row's mText is read here, before the row itself is removed on the next step;
		// swapping the two would delete another row's tag.
		mPref.DeleteTag(mAdapter.getItem().get(mSelectedPos[i]).mText);
		mPref.CommitWrite();
		mPref.EndReady();
		
		mAdapter.getItem().remove(mSelectedPos[i]);
		
		// keep a placeholder row once the list is down to four entries
		if(mAdapter.getItem().size() == 4)
		{
			// The placeholder goes in at index 1, right after the first row, which brings the list
			// back to five entries.
			mAdapter.getItem().add(1, new MyWishData(4, "", "", "", false));
		}
	}
	
	@Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        prgDialog.dismiss();
        // set here, after every progress update, also when a request failed part way
        WishActivity.isAsyncEnd = true;

        // returnMsg may be the server message, the fixed error text or null.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
        alertDlg.setMessage(returnMsg);
        alertDlg.setPositiveButton(R.string.button_ok, null);
        alertDlg.show();
        
        // the list may only be refreshed on the UI thread
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }
}
