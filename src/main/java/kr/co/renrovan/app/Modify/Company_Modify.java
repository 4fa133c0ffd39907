/*
 * Drives a screen for editing a company member's details: fields are validated in a fixed order,
 * an emailed code must be confirmed, and the result goes to an AsyncCompanyModifiy task.
 * Verification shares state across clicks: the send button stores a random code and the address it
 * was sent to, and starts a five-minute timer. The confirm button compares the typed code and sets
 * email_check; submission needs that flag plus an unchanged address. Address lookup opens a
 * WebView dialog whose page calls back through a JavaScript bridge to fill the zip and address
 * fields.
 */
package kr.co.renrovan.app.Modify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import kr.co.renrovan.app.AsyncTasks.AsyncCompanyModifiy;
import kr.co.renrovan.app.AsyncTasks.AsyncSendMail;
import kr.co.renrovan.app.R;

public class Company_Modify extends Activity {
	/**
	 * Form inputs, bound in onCreate; every later method reads them, so init must run only after
	 * all the findViewById calls.
	 */
	public EditText cm_id, cm_pw, cm_pw_ck, cm_email, cm_email_ck, cm_phone1,
			cm_phone2, cm_phone3, cm_name, cm_name2, cm_num1, cm_num2, cm_num3,
			cm_zip, cm_zip_ad1, cm_zip_ad2, cm_enzip_ad1, cm_enzip_ad2, cm_friend, cm_enname,
			cm_enname2;
	public LinearLayout ll_mail_check;
	public TextView timer;
	/**
	 * Code sent by the latest verification mail; it is replaced on each send and set back to empty
	 * after a correct entry.
	 */
	public String email_code = "";
	public String email_addr = ""; // 인증번호를 보낸 이메일주소
	public CountDownTimer mCountDown = null;
	/**
	 * Set true only by a correct code entry and reset on each new send; submission also needs the
	 * email field to still equal email_addr.
	 */
	public Boolean email_check = false;
	public CheckBox ck_terms1,ck_email, ck_sms, ck_terms2, ck_terms3;
	/**
	 * Shared with AndroidBridge, which dismisses this dialog once the page reports an address.
	 */
	Dialog dialogWeb;
	WebView wb;
	/**
	 * Created with the activity, so posts from the bridge run on the UI thread where the EditText
	 * fields may be changed.
	 */
	private final Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_modify);
		timer = (TextView) findViewById(R.id.co_email_timer);
		ck_terms2 = (CheckBox) findViewById(R.id.company_terms1);
		ck_terms3 = (CheckBox) findViewById(R.id.company_terms2);
		ck_email = (CheckBox) findViewById(R.id.company_email);
		ck_sms = (CheckBox) findViewById(R.id.company_sms);
		cm_id = (EditText) findViewById(R.id.company_modify_id);
		cm_pw = (EditText) findViewById(R.id.company_modify_pw);
		cm_pw_ck = (EditText) findViewById(R.id.company_modify_pw_check);
		cm_name = (EditText) findViewById(R.id.company_modify_name1);
		cm_name2 = (EditText) findViewById(R.id.company_modify_name2);
		cm_enname = (EditText) findViewById(R.id.company_modify_enname1);
		cm_enname2 = (EditText) findViewById(R.id.company_modify_enname2);
		cm_email = (EditText) findViewById(R.id.company_modify_email);
		cm_email_ck = (EditText) findViewById(R.id.company_modify_email_check);
		cm_phone1 = (EditText) findViewById(R.id.company_modify_phone);
		cm_phone2 = (EditText) findViewById(R.id.company_modify_phone2);
		cm_phone3 = (EditText) findViewById(R.id.company_modify_phone3);
		cm_num1 = (EditText) findViewById(R.id.company_modify_num);
		cm_num2 = (EditText) findViewById(R.id.company_modify_num1);
		cm_num3 = (EditText) findViewById(R.id.company_modify_num2);
		cm_zip = (EditText) findViewById(R.id.company_addr_num);
		cm_zip_ad1 = (EditText) findViewById(R.id.company_kraddr1);
		cm_zip_ad2 = (EditText) findViewById(R.id.company_kraddr2);
		cm_enzip_ad1 = (EditText) findViewById(R.id.company_enaddr1);
		cm_enzip_ad2 = (EditText) findViewById(R.id.company_enaddr2);
		ll_mail_check = (LinearLayout) findViewById(R.id.ll_email_check);
		init();
	}
	
	private void init() {
		timer.setVisibility(TextView.GONE);
		ll_mail_check.setVisibility(LinearLayout.GONE);
		// Each inserted chunk passes through filteralphanum, so only lowercase letters and digits
		// reach the id field.
		cm_id.setFilters(new InputFilter[]{filteralphanum});
		// The zip and first address lines can't take focus by touch, so they are meant to be
		// filled by the address-search bridge.
		cm_zip.setFocusableInTouchMode(false);
		cm_zip_ad1.setFocusableInTouchMode(false);
		cm_enzip_ad1.setFocusableInTouchMode(false);
		email_check = false;
	}

	// 화면을 떠나면 이메일 인증 타이머도 멈춘다
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountDown != null) mCountDown.cancel();
	}

	/**
	 * Dispatches by clicked view id; each case is independent, and the submit case stops at the
	 * first failing check.
	 */
	public void onClick(View v) {
		Intent intent_u = new Intent(Intent.ACTION_VIEW);
		switch (v.getId()) {

		case R.id.company_btn_back:
			finish();
			break;

		case R.id.company_join_modify:
			String email_send, sms_send;
			String id = String.valueOf(cm_id.getText());
			String pw = String.valueOf(cm_pw.getText());
			String name = String.valueOf(cm_name.getText());
			String name2 = String.valueOf(cm_name2.getText());
			String en_name = String.valueOf(cm_enname.getText());
			String en_name2 = String.valueOf(cm_enname2.getText());
			String email = String.valueOf(cm_email.getText());
			String num1 = String.valueOf(cm_num1.getText());
			String num2 = String.valueOf(cm_num2.getText());
			String num3 = String.valueOf(cm_num3.getText());
			String phone = String.valueOf(cm_phone1.getText());
			String phone2 = String.valueOf(cm_phone2.getText());
			String phone3 = String.valueOf(cm_phone3.getText());
			String zip = String.valueOf(cm_zip.getText());
			String kr_zip1 = String.valueOf(cm_zip_ad1.getText());
			String kr_zip2 = String.valueOf(cm_zip_ad2.getText());
			String en_zip1 = String.valueOf(cm_enzip_ad1.getText());
			String en_zip2 = String.valueOf(cm_enzip_ad2.getText());
			// The consent checkboxes become the strings "1" or "0" that the modify task receives.
			if (ck_email.isChecked() == true) {
				email_send = "1";
			} else {
				email_send = "0";
			}
			if (ck_sms.isChecked() == true) {
				sms_send = "1";
			} else {
				sms_send = "0";
			}
			// Empty input and a format failure are reported separately; a format failure also
			// clears the field.
			if (id.length() == 0) {
				Toast.makeText(this, "아이디를 확인해주십시요", Toast.LENGTH_SHORT).show();
				cm_id.requestFocus();
				return;
			}else if(!effectiveness.idvalidate(id)){
				Toast.makeText(this, "아이디형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
				cm_id.setText("");
				cm_id.requestFocus();
				return;
			}
			if (pw.length() == 0) {
				Toast.makeText(this, "비밀번호를 확인해주십시요", Toast.LENGTH_SHORT).show();
				cm_pw.requestFocus();
				return;
			}else if(!effectiveness.Passwrodvalidate(pw)){
				Toast.makeText(this, "비밀번호 형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
				cm_pw.setText("");
				cm_pw.requestFocus();
				return;
			}
			// The confirmation field is tested for emptiness before pw2 is read, so an empty
			// confirmation gets its own message.
			if (cm_pw_ck.getText().length() == 0) {
				Toast.makeText(this, "비밀번호가 맞는지 확인해주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_pw_ck.requestFocus();
				return;
			}
			String pw2 = String.valueOf(cm_pw_ck.getText());
			if (pw.equals(pw2) == false) {
				Toast.makeText(this, "비밀번호가 일치하지 않습니다.", Toast.LENGTH_SHORT)
						.show();
				cm_pw_ck.setText("");
				cm_pw_ck.requestFocus();
				return;
			}
			// Business number and phone each fail only when all three parts are empty; one filled
			// part is enough to pass.
			if (num1.length() == 0 && num2.length() == 0 && num3.length() == 0) {
				Toast.makeText(this, "사업자번호를 확인해주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_num1.requestFocus();
				return;
			}
			if (name.length() == 0) {
				Toast.makeText(this, "회사명을 확인해주십시요", Toast.LENGTH_SHORT).show();
				cm_name.requestFocus();
				return;
			}
			if (en_name.length() == 0) {
				Toast.makeText(this, "영문회사명을 확인해주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_enname.requestFocus();
				return;
			}
			if (name2.length() == 0) {
				Toast.makeText(this, "대표자명을 확인해주십시요", Toast.LENGTH_SHORT).show();
				cm_name2.requestFocus();
				return;
			}
			if (en_name2.length() == 0) {
				Toast.makeText(this, "영문대표자명을 확인해주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_enname2.requestFocus();
				return;
			}			
			if (email.length() == 0) {
				Toast.makeText(this, "이메일주소를 확인해주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_email.requestFocus();
				return;
			}
			// If the user verified one address and then edited the field, email no longer equals
			// email_addr, so verification must be repeated.
			if(!email_check || !email.equals(email_addr)){
				Toast.makeText(this, "이메일주소 인증을 하여주십시요", Toast.LENGTH_SHORT).show();
				cm_email_ck.requestFocus();
				return;
			}
			if (phone.length() == 0 && phone2.length() == 0
					&& phone3.length() == 0) {
				Toast.makeText(this, "전화번호를 입력하여주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_phone1.requestFocus();
				return;
			}
			if (zip.length() == 0) {
				Toast.makeText(this, "우편주소를 확인해주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_zip.requestFocus();
				return;
			}
			if (kr_zip1.length() == 0) {
				Toast.makeText(this, "주소를 확인해주십시요", Toast.LENGTH_SHORT).show();
				cm_zip_ad1.requestFocus();
				return;
			}
			if (kr_zip2.length() == 0) {
				Toast.makeText(this, "상세주소를 확인해주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_zip_ad2.requestFocus();
				return;
			}
			if (en_zip1.length() == 0) {
				Toast.makeText(this, "영문주소를 확인해주십시요", Toast.LENGTH_SHORT).show();
				cm_enzip_ad1.requestFocus();
				return;
			}
			if (en_zip2.length() == 0) {
				Toast.makeText(this, "영문상세주소를 확인해주십시요", Toast.LENGTH_SHORT)
						.show();
				cm_enzip_ad2.requestFocus();
				return;
			}
			// Both agreement boxes are checked last, after every text field; neither message moves
			// focus.
			if(!ck_terms2.isChecked()){
				Toast.makeText(this, "서비스 이용약관에 동의를 하여주십시요", Toast.LENGTH_SHORT)
				.show();
				return;
			}
			if(!ck_terms3.isChecked()){
				Toast.makeText(this, "개인정보 수집 및 이용안내에 동의를 하여주십시요", Toast.LENGTH_SHORT)
				.show();
				return;
			}
			// The task gets the activity itself along with every value read above, in this
			// argument order.
			AsyncCompanyModifiy modify = new AsyncCompanyModifiy(id, pw, num1, num2, num3,
					email, phone, phone2, phone3, name, name2, en_name,en_name2, zip, kr_zip1, kr_zip2,
					en_zip1, en_zip2, email_send, sms_send, Company_Modify.this);
			modify.execute();
			break;

		case R.id.btn_company_zipsearch:
			// A new dialog and WebView are built on every click; dialogWeb and wb then point to
			// the newest ones.
			dialogWeb = new Dialog(this);
			dialogWeb.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			dialogWeb.setContentView(R.layout.web_dialog);
			wb = (WebView) dialogWeb.findViewById(R.id.zipcode_web);
			wb.getSettings().setJavaScriptEnabled(true);
			wb.getSettings().setDomStorageEnabled(true);
			wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// The page reaches AndroidBridge.testMove under the name "dotnamepost"; only methods
			// marked @JavascriptInterface are visible to it.
			wb.addJavascriptInterface(new AndroidBridge(), "dotnamepost");
			// Needed because the page may open windows by script, which MyWebChromeclient turns
			// into a child WebView.
			wb.setWebChromeClient(new MyWebChromeclient());
			wb.loadUrl("https://domainapp.sample-host.example/app-post-modify");
			dialogWeb.setCancelable(true);
			dialogWeb.setTitle("주소검색");
			dialogWeb.show();
			break;

		case R.id.email_check_btn:
			// The code is rebuilt from empty so that an earlier code can't carry over into the new
			// one.
			email_code="";
		String mail = String.valueOf(cm_email.getText());
			if(mail.equals("")){
				Toast.makeText(this, "이메일을 확인해주십시요", Toast.LENGTH_SHORT).show();
				break;
			}
			// Eight calls to nextInt(10) each add one digit 0 to 9, giving an 8-character numeric
			// string such as "40718253".
			SecureRandom random = new SecureRandom();
			for(int i=0; i<8;i++){
				email_code = email_code + random.nextInt(10);
			}
			// The flag is cleared and the address recorded before the mail is sent, so only a code
			// typed for this address can verify it.
			email_check = false; // 인증은 이 주소로 다시 받는다
			email_addr = mail;
			AsyncSendMail mail_check = new AsyncSendMail(timer, ll_mail_check, mail, email_code, this);
			mail_check.execute();
			
			// On the first send no timer exists yet, so cancel throws and the catch leaves the
			// field null; either way a fresh timer starts next.
			try{
				mCountDown.cancel();
			}catch(Exception e){
				mCountDown = null;
			}
			email_countdown();
		break;
		
		case R.id.email_result_btn:
			String entered_code = String.valueOf(cm_email_ck.getText());
			// An exact string match is required; on success the code is cleared so the same entry
			// can't be confirmed again.
			if(email_code.equals(entered_code)){
				Toast.makeText(this, "이메일 검사가 완료되었습니다.", Toast.LENGTH_SHORT).show();
				email_check = true;
				ll_mail_check.setVisibility(LinearLayout.GONE);
				timer.setVisibility(TextView.GONE);
					// The timer is cancelled so its onFinish can't later hide views; if none
					// exists, the throw skips the field clears and only nulls the timer.
					try{
						mCountDown.cancel();
						email_code = "";
						cm_email_ck.setText("");
					}catch(Exception e){
						mCountDown = null;
					} 
			}else{
			// A wrong code leaves email_check unchanged and keeps the current code valid for
			// another try.
			Toast.makeText(this, "인증번호를 다시한번 확인해주십시요.", Toast.LENGTH_SHORT).show();
			cm_email_ck.setText("");
			cm_email_ck.requestFocus();
			};
			break;
			
		case R.id.company_terms1_btn:
			// Each agreement button opens its terms page in whatever app handles ACTION_VIEW for
			// the URL.
			intent_u = new Intent(Intent.ACTION_VIEW);
			Uri uri_u = Uri
					.parse("http://www.sample-host.example/agreement/service/member");
			intent_u.setData(uri_u);
			startActivity(intent_u);
			break;
			
		case R.id.company_terms2_btn:
			intent_u = new Intent(Intent.ACTION_VIEW);
			uri_u = Uri.parse("http://www.sample-host.example/agreement/operation_guide");
			intent_u.setData(uri_u);
			startActivity(intent_u);
			break;
		}

	}
	/**
	 * Receives the chosen zip code, Korean address and English address from the search page.
	 */
	private class AndroidBridge {
		@JavascriptInterface
		public void testMove(final String arg1, final String arg2, final String arg3) {  // must be final
		// Bridge calls arrive off the UI thread, so the field updates and dismiss are posted to
		// handler; the arguments must be final for the anonymous Runnable.
		handler.post(new Runnable() {
		@Override
		public void run() {
			cm_zip.setText(arg1);
			cm_zip_ad1.setText(arg2);
			cm_enzip_ad1.setText(arg3);
			dialogWeb.dismiss();
			}
	
		});
		}
	}

	private class MyWebChromeclient extends WebChromeClient {
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			// The popup WebView is placed inside wb, replacing any earlier one, instead of opening
			// a new screen.
			wb.removeAllViews();
			WebView newWebView = new WebView(Company_Modify.this);
			newWebView.setWebViewClient(new WebViewClient());
			newWebView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			wb.addView(newWebView);
			// Handing the new view back through the transport and sending the message completes
			// the window creation; returning true reports it as handled.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return true;
		}
	}
	
	private void email_countdown(){
		// Runs 300000 ms (five minutes) with a tick every 1000 ms, updating the timer text each
		// second.
		mCountDown = new CountDownTimer(300000, 1000) { 
			public void onTick(long millisUntilFinished) { 
				// For 125000 ms left: now = 125, day = 0, hour = 0, min = 2, second = 5, so the
				// text reads "2:5" with no zero padding.
				long now = millisUntilFinished / 1000;
				long day = now / (24*3600);
				long hour = (now - (day*60*60*24)) / 3600;
				long min = (now - (day*60*60*24) - (hour*3600)) / 60;
				long second = now % 60;
				timer.setText(min+":"+second); } 
			public void onFinish() { 
				//이메일 인증시간을 넘겼을때.. 
				timer.setVisibility(TextView.GONE);
				// On expiry the code entry area is hidden, but email_code is kept.
				ll_mail_check.setVisibility(LinearLayout.GONE);
			} 
		}.start();
		}
	
	/**
	 * Returning "" drops the whole inserted chunk, and returning null keeps it unchanged; a paste
	 * holding any other character is dropped entirely.
	 */
	protected InputFilter filteralphanum = new InputFilter(){
		   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
		    Pattern ps= Pattern.compile("^[a-z0-9]+$");  //영문 소문자와 숫자만
		    // The pattern needs at least one character, so empty source text returns ""; the
		    // replacement is empty either way, so deletions still work.
		    if (!ps.matcher(source).matches()){
		     return "";
		    }
		    return null;  
		   }
	};
}
