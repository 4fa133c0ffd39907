/*
 * Hosts a sign-up web page in a WebView and closes itself when the flow reaches a known address.
 * JavaScript is enabled and zoom is turned off. ChromeClient leaves JavaScript dialogs to the
 * WebView's default handling and forwards page progress to the window's progress bar.
 * SampleWebViewClient shows a progress dialog at each page start and dismisses it at each page
 * finish. It also shows the complete button on completion pages, finishes the activity when
 * navigation starts toward DOTNAME_URL, and replaces failed loads with a short inline error page.
 * The back key walks the web history.
 */
package kr.co.renrovan.app.Signup;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import kr.co.renrovan.app.BaseActivity;
import kr.co.renrovan.app.R;

public class SignupActivity extends BaseActivity {
	private WebView mWebView;
	private TextView mTextComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_layout);
		mTextComplete = (TextView) findViewById(R.id.signup_btn_complete);
		mWebView = (WebView) findViewById(R.id.web_view);
		WebSettings set = mWebView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setLoadWithOverviewMode(true);
		set.setAllowFileAccess(true);
		set.setPluginState(WebSettings.PluginState.ON);
		set.setSavePassword(false);
		set.setBuiltInZoomControls(false);
		set.setSupportZoom(false);

		mWebView.setWebChromeClient(new ChromeClient());
		mWebView.setWebViewClient(new SampleWebViewClient());
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.loadUrl("https://sso.portal.example/join");

	}

	/**
	 * The complete button and the back button both just finish the activity; any other view id is
	 * ignored.
	 */
	public void onClick(View v) {

		Log.e("onClick", v.getId() + "   " + R.id.signup_btn_complete);
		switch (v.getId()) {
		case R.id.signup_btn_complete:
		case R.id.signup_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	// The back key steps back through the web history; once none is left, it closes the screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys take the default handling; back is consumed once no web history is left.
		boolean result = false;
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		} else if (!mWebView.canGoBack()) {
			result = true;
			Log.e("can goBack", keyCode + "  " + KeyEvent.KEYCODE_BACK);
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		} else {
			mWebView.goBack();
		}
		return result;
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning false here and in the next two handlers leaves the alert, confirm and
			// prompt dialogs to the WebView's default handling.
			return false;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return false;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return false;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Scales the page progress, 0 to 100, up to the window's 0 to 10000 range; for
			// example, 50 becomes 5000.
			SignupActivity.this.setProgress(newProgress * 100);
		}

	}

	private class SampleWebViewClient extends WebViewClient {
		/**
		 * One dialog per client is reused for every page: it is shown in onPageStarted and
		 * dismissed in onPageFinished.
		 */
		ProgressDialog mProgressDialog = new ProgressDialog(SignupActivity.this);

		private static final String COMPLETION_URL = "join_completion";
		private static final String DOTNAME_URL = "www.portal.example";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same WebView, so navigation stays inside the screen instead
			// of opening another app.
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressDialog.dismiss();

			// For example, a URL containing "join_completion" shows the complete button, and a
			// later page without either marker hides it again.
			if (url.contains(COMPLETION_URL) || url.contains(DOTNAME_URL)) {
				mTextComplete.setVisibility(View.VISIBLE);
			} else {
				mTextComplete.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checked before the dialog is shown, so navigation toward DOTNAME_URL closes the
			// screen without a progress dialog.
			if (url.contains(DOTNAME_URL))
				finish();
			else {
				mProgressDialog.setMessage("Loding, Please wait...");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows a short HTML page with the error code and description in place of the failed
			// page; declaring UTF-8 keeps the non-ASCII message readable.
			view.loadData("<html><head></head><body>" + "요청실패 : (" + errorCode
					+ ")" + description + "</body></html>", "text/html;"
					+ " charset=UTF-8", null);

		}

	}
}
