/*
 * Reads or saves the user's notification settings by posting six checkbox states with the
 * WebView's login cookies. which[0] picks the endpoint: "get_setting" fetches the stored values,
 * "set_setting" saves them, and both send the current states as "1" or "0". doInBackground returns
 * the reply's data object only for get_setting, so set_setting always reaches onPostExecute with
 * null and shows an alert with the server's msg. mWhich and returnMsg are set on the background
 * thread and read on the UI thread after it finishes. onPostExecute copies fetched values back
 * into the same checkboxes.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;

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
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class AsyncSetting extends AsyncTask<String, Integer, JSONObject>
{


	private static final String TAG = "gapps";
	Context curContext;
	ProgressDialog prgDialog;

	/**
	 * Assigned in doInBackground; the cookie copy below calls CookieManager.getInstance again
	 * instead of reading this field.
	 */
	public CookieManager cookieManager;

	CheckBox mPush;
	CheckBox mEmail;
	CheckBox mSms;
	CheckBox madEmail;
	CheckBox madSms;
	CheckBox mDomain;
	/**
	 * Server msg from the last reply, or null if the request or parsing failed before it was read;
	 * shown in the alert.
	 */
	String returnMsg;
	/**
	 * Action name kept so onPostExecute can tell a fetch from a save.
	 */
	String mWhich;
	String mUrl;

	/**
	 * The six boxes are both the source of the posted values and, for get_setting, the target of
	 * the fetched ones.
	 */
	public AsyncSetting(CheckBox push, CheckBox email, CheckBox sms, CheckBox ad_email, CheckBox ad_sms, CheckBox domain,
			Context context)
	{
		curContext = context;
		mPush = push;
		mEmail = email;
		mSms = sms;
		madEmail = ad_email;
		madSms = ad_sms;
		mDomain = domain;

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
	protected JSONObject doInBackground(String... which)
	{

		mWhich = which[0];
		// 3 is only the starting capacity; the list grows to six pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

		// isChecked is read on the background thread; with only push checked the body is
		// push=1&email=0&sms=0&ad_email=0&ad_sms=0&domain=0.
		nameValuePairs.add(new BasicNameValuePair("push", mPush.isChecked() ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("email", mEmail.isChecked() ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("sms", mSms.isChecked() ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("ad_email", madEmail.isChecked() ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("ad_sms", madSms.isChecked() ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("domain", mDomain.isChecked() ? "1" : "0"));

		String domain = curContext.getString(R.string.domain);
		CookieSyncManager.createInstance(curContext);
		cookieManager = CookieManager.getInstance();

		DefaultHttpClient httpclient = new DefaultHttpClient();

	      BasicCookieStore cookieStore = new BasicCookieStore();
	      HttpContext localContext = new BasicHttpContext();
	      localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

	      String cookieFull = CookieManager.getInstance().getCookie(domain);
	      // A null cookie string means no cookies for the domain and an empty loop.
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
			  Log.v(TAG, "key:" + name);
	      }

        try {
            HttpParams params = new BasicHttpParams();
            HttpPost httppost = null;
            // Only these two action names choose an endpoint.
            if(which[0].equals("get_setting"))
            {
            	httppost = new HttpPost("https://api.example/app-member-alert-get.json");
            }else
            if(which[0].equals("set_setting"))
            {
            	httppost = new HttpPost("https://api.example/app-member-alert.json");
            }

			try
			{
				// No charset is given, so the entity uses HttpClient's default; the values are
				// only "1" or "0", so the encoding does not change the body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			catch (UnsupportedEncodingException e)
			{
			}
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
          
            List<Cookie> cookies =httpclient.getCookieStore().getCookies();
            List<Header> cookieHeader = cookieSpecBase.formatCookies(cookies);
            
            // BrowserCompatSpec puts all copied cookies into this one header.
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
            
            JSONObject jo = new JSONObject(endResult);
            // msg is read for both actions before data, so a reply without msg throws and returns
            // null even when data is present.
            returnMsg = jo.getString("msg");
            // A successful set_setting falls through to return null, so it also shows the alert,
            // with the server's msg as the confirmation text.
            if(which[0].equals("get_setting"))
            {
                return jo.getJSONObject("data");
            }
           
            
        } catch (Exception e) {
            Log.v( TAG, "her!");
        }

    	return null;

	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		prgDialog.dismiss();

		// Reached for every set_setting and for any failed get_setting; the fallback text is used
		// when no msg was read.
		if(result == null)
		{
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
			alertDlg.setMessage(returnMsg != null ? returnMsg : "오류가 발생하였습니다 다시한번 시도하여주십시요");
			alertDlg.setPositiveButton(R.string.button_ok, null);
			alertDlg.show();
		}
		Log.e("result", String.valueOf(result));
		
		// Each box is checked only when its field is exactly 1, e.g. {"push":1,"email":0} checks
		// push and clears email; a missing key throws and leaves the boxes after it unchanged.
		if(mWhich.equals("get_setting"))
		{
        	try
			{
				mPush.setChecked(result.getInt("push") == 1);
	        	mEmail.setChecked(result.getInt("email") == 1);
	        	mSms.setChecked(result.getInt("sms") == 1);
	        	madEmail.setChecked(result.getInt("ad_email") == 1);
	        	madSms.setChecked(result.getInt("ad_sms") == 1);
	        	mDomain.setChecked(result.getInt("domain") == 1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

}
