/*
 * Submits five name server address and IP pairs for a domain to the service in the background,
 * then reports the server's reply message. Every value travels in the URL query string of a POST
 * that has no body. The EditText arrays are kept by reference and read only in doInBackground, so
 * the request uses the text they hold when it runs. The WebView's cookies for the app domain are
 * sent as one Cookie header, and whether the reply yields a "msg" decides in onPostExecute if the
 * screen goes back.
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
import android.widget.EditText;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import kr.co.renrovan.app.MypageTab.MyPageActivity;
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
import org.json.JSONObject;

public class AsyncSetNameServer extends AsyncTask<String, Integer, Void> {
	
	/**
	 * Each array needs at least five fields; index i fills nsad(i+1) and nsip(i+1), and empty
	 * fields are still sent, as in "nsad5=".
	 */
	private EditText[] mAddrT;
	private EditText[] mIpT;

	private Context curContext;

	private ProgressDialog prgDialog;

	/**
	 * Null until a reply with a "msg" key parses; every failure path leaves it null.
	 */
	private String returnMsg;

	private final static String TAG = "gapps";

	public AsyncSetNameServer(EditText[] addrs, EditText[] ips, Context _curContext) {

		curContext = _curContext;
		
		mAddrT = addrs;
		mIpT = ips;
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

		String domain = curContext.getString(R.string.domain);

		CookieSyncManager.createInstance(curContext);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		BasicCookieStore cookieStore = new BasicCookieStore();
		// execute reads cookies from this empty store, not from the client's store filled below,
		// so the copied cookies are sent only through the hand-set Cookie header.
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		// copy the WebView session cookies into the HTTP client
		String cookieStr = CookieManager.getInstance().getCookie(domain);
		// A null cookie string from CookieManager copies no cookies.
		final String tokens[] = cookieStr == null ? new String[0] : cookieStr.split(";");
		for(String token : tokens) {
			String[] kv = token.split("=");
			String key = kv[0];
			String value = "";
			if(kv.length > 1 ) {
				value = kv[1];
			}
			httpClient.getCookieStore().addCookie(new BasicClientCookie(key, value));
		}		

		try {
			
			final HttpParams params = new BasicHttpParams();
			// Each field is URL-encoded as UTF-8, so "ns1.example.com" is unchanged and "a b"
			// becomes "a+b"; an encoding error falls into the outer catch.
			HttpPost post = new  HttpPost("https://service.example/app-domain-nameserver.json?pt=json"+"&nsad1="+URLEncoder.encode(mAddrT[0].getText().toString(), "UTF-8")
																												+"&nsip1="+URLEncoder.encode(mIpT[0].getText().toString(), "UTF-8")
																												+"&nsad2="+URLEncoder.encode(mAddrT[1].getText().toString(), "UTF-8")
																												+"&nsip2="+URLEncoder.encode(mIpT[1].getText().toString(), "UTF-8")
																												+"&nsad3="+URLEncoder.encode(mAddrT[2].getText().toString(), "UTF-8")
																												+"&nsip3="+URLEncoder.encode(mIpT[2].getText().toString(), "UTF-8")
																												+"&nsad4="+URLEncoder.encode(mAddrT[3].getText().toString(), "UTF-8")
																												+"&nsip4="+URLEncoder.encode(mIpT[3].getText().toString(), "UTF-8")
																												+"&nsad5="+URLEncoder.encode(mAddrT[4].getText().toString(), "UTF-8")
																												+"&nsip5="+URLEncoder.encode(mIpT[4].getText().toString(), "UTF-8")
																												+"&domain="+args[0]
																												+"&tld="+args[1]);
			
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Cookie> listCook = httpClient.getCookieStore().getCookies();
			List<Header> headers = cookieSpecBase.formatCookies(listCook);
			// One header carrying all copied cookies, joined as "a=1; b=2".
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
				// null and the JSON parse to fail.
				endResult = myHandler.handleResponse(response);
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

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
		// onPreExecute always creates the dialog, so it is never null here.
		prgDialog.dismiss();
		// A failed request leaves returnMsg null: the screen stays and an error is shown. The
		// context must be a MyPageActivity.
		MyPageActivity parent = (MyPageActivity) curContext;
		if (returnMsg != null) parent.back();
		
		// The alert is shown whether or not back() ran, with the server's message or the fixed
		// error text.
		Builder alertDlg = new AlertDialog.Builder(curContext);
		alertDlg.setMessage(returnMsg != null ? returnMsg : "오류가 발생하였습니다 다시한번 시도하여주십시요");
		alertDlg.setPositiveButton(R.string.button_ok, null);
		alertDlg.show();
		
	}

}
