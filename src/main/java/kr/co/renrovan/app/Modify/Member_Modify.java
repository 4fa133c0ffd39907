/*
 * Lets a member edit account details and submit them. The email step builds an 8-digit code,
 * passes it with the address to AsyncSendMail, and starts a five-minute countdown, and only a
 * matching code typed back sets email_check. The zip search button opens a WebView dialog whose
 * page calls AndroidBridge to fill the postal code and the first address lines. The submit button
 * runs checks in a fixed order, stops at the first failure with a toast and focus, and hands every
 * field to AsyncMemberModifiy only when all checks pass.
 */
package kr.co.renrovan.app.Modify;

import android.annotation.SuppressLint;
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

import kr.co.renrovan.app.AsyncTasks.AsyncMemberModifiy;
import kr.co.renrovan.app.AsyncTasks.AsyncSendMail;
import kr.co.renrovan.app.R;

/**
 * 회원 수정 Activity 
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class Member_Modify extends Activity{
	
	public TextView timer;
	public EditText mm_id, mm_pw,	mm_pw_ck, mm_name, mm_enname, // 계정정보
					mm_email, mm_email_ck, //이메일
					mm_phone1, mm_phone2, mm_phone3, // 전화
					mm_friend, // 추천인
					mm_zip, mm_zip_ad1, mm_zip_ad2, // 국문주소
					mm_enzip_ad1, mm_enzip_ad2; // 영문주소
	public CheckBox ck_terms1, ck_terms2, ck_terms3, ck_email,ck_sms;
	/**
	 * Built as a string of digits, so leading zeros survive; emptied before each send.
	 */
	public String email_code = ""; // 이메일인증번호 저장
	/**
	 * Submit compares the email field against this, so changing the address after verifying
	 * demands a new code.
	 */
	public String email_addr = ""; // 인증번호를 보낸 이메일주소
	public LinearLayout ll_mail_check;
	
	public CountDownTimer mCountDown  = null;
	/**
	 * Set true only by a matching code, and reset on every new send.
	 */
	public Boolean email_check = false;
	
	/**
	 * Created when the Activity is constructed on the main thread, so posted Runnables run there,
	 * where views may be touched.
	 */
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_modify);
		
		timer = (TextView)findViewById(R.id.email_timer);
		ck_terms2 = (CheckBox)findViewById(R.id.member_terms1);
		ck_terms3= (CheckBox)findViewById(R.id.member_terms2);
		ck_email= (CheckBox)findViewById(R.id.member_email);
		ck_sms= (CheckBox)findViewById(R.id.member_sms);
		mm_id = (EditText) findViewById(R.id.member_modify_id);
		mm_pw = (EditText) findViewById(R.id.member_modify_pw);
		mm_pw_ck = (EditText) findViewById(R.id.member_modify_pw_check);
		mm_name = (EditText) findViewById(R.id.member_modify_name);
		mm_enname = (EditText) findViewById(R.id.member_modify_enname);
		mm_email = (EditText) findViewById(R.id.member_modify_email);
		mm_email_ck = (EditText) findViewById(R.id.member_modify_email_check);
		mm_phone1 = (EditText) findViewById(R.id.member_modify_phone);
		mm_phone2 = (EditText) findViewById(R.id.member_modify_phone2);
		mm_phone3 = (EditText) findViewById(R.id.member_modify_phone3);
		mm_friend = (EditText) findViewById(R.id.member_friends);
		mm_zip = (EditText) findViewById(R.id.member_addr_num);
		mm_zip_ad1 = (EditText) findViewById(R.id.member_kraddr1);
		mm_zip_ad2 = (EditText) findViewById(R.id.member_kraddr2);
		mm_enzip_ad1 = (EditText) findViewById(R.id.member_enaddr1);
		mm_enzip_ad2 = (EditText) findViewById(R.id.member_enaddr2);
		ll_mail_check = (LinearLayout)findViewById(R.id.ll_email_check);
		
		init();
	}
	
	/**
	 * 기본설정
	 */
	private void init(){
		timer.setVisibility(View.GONE);
		ll_mail_check.setVisibility(View.GONE);
		// Limits the ID field to lowercase letters and digits as they are typed.
		mm_id.setFilters(new InputFilter[] { filteralphanum });
		// These three fields are filled by the address search bridge, and touch focus is turned
		// off on them.
		mm_zip.setFocusableInTouchMode(false);
		mm_zip_ad1.setFocusableInTouchMode(false);
		mm_enzip_ad1.setFocusableInTouchMode(false);
		email_check = false;
	}
	
	/**
	 * 화면을 떠나면 이메일 인증 타이머도 멈춘다
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops onTick and onFinish from updating views of a destroyed screen.
		if (mCountDown != null) mCountDown.cancel();
	}
	
	/**
	 * 클릭 이벤트
	 * @param v
	 */
	public void onClick(View v){
		// Only the two terms cases use this intent, setting a page address before starting it.
		Intent intent_u = new Intent(Intent.ACTION_VIEW);

		switch(v.getId()){
		case R.id.member_btn_back :
			finish();
			break;
		case R.id.email_check_btn :
			email_code = "";
			String mail= String.valueOf(mm_email.getText());
			if(mail.equals("")){
				Toast.makeText(this, "이메일을 확인해주십시요", Toast.LENGTH_SHORT).show();
			}else{
				SecureRandom random = new SecureRandom();
				// Eight draws of 0–9, for example 0,4,7,1,8,2,6,3, give "04718263".
				for(int i = 0 ; i < 8 ;i++){
					int code = random.nextInt(10);
					email_code += code;
				}
				
				email_check = false; // 인증은 이 주소로 다시 받는다
				email_addr = mail;
				AsyncSendMail asyncSendMail = new AsyncSendMail(timer,ll_mail_check,mail, email_code, Member_Modify.this);
				asyncSendMail.execute();
				// On the first send mCountDown is still null, so cancel throws and the catch runs
				// instead, and the entry field is not cleared. Later sends cancel the running
				// timer before a fresh one is made.
				try{
					mCountDown.cancel();
					mm_email_ck.setText("");
				}catch(Exception e){
					mCountDown = null;
				}
				
				// Replaces mCountDown with a new five-minute timer.
				email_countdown();
			}
			break;
		case R.id.btn_member_zipsearch:
			// A new dialog and WebView are made on each press; dialogWeb and wb are then read by
			// the bridge and the chrome client.
			dialogWeb = new Dialog(this);
			dialogWeb.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogWeb.setContentView(R.layout.web_dialog);
			
			wb = (WebView)dialogWeb.findViewById(R.id.zipcode_web);
			wb.getSettings().setDomStorageEnabled(true);
			wb.getSettings().setJavaScriptEnabled(true);
			wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// JavaScript on the loaded page reaches AndroidBridge.testMove under this name.
			wb.addJavascriptInterface(new AndroidBridge(), "dotnamepost");
			wb.setWebChromeClient(new MyWebChromeclient());
			wb.loadUrl("https://postcode.example/app-post-modify");
			dialogWeb.setCancelable(true);
			dialogWeb.setTitle("주소검색");
			dialogWeb.show();
			break;
		case R.id.email_result_btn :
			String entered_code = String.valueOf(mm_email_ck.getText());

			// Exact string comparison with the stored code, so "04718263" passes only when entered
			// with the same leading zero.
			if(email_code.equals(entered_code) ){
				Toast.makeText(this, "이메일 검사가 완료되었습니다.", Toast.LENGTH_SHORT).show();
				email_check = true;
				ll_mail_check.setVisibility(View.GONE);
				timer.setVisibility(View.GONE);
				// After a match the timer is cancelled; if mCountDown is null, the throw skips
				// clearing email_code and the entry field.
				try{
					mCountDown.cancel();
					email_code = "";
					mm_email_ck.setText("");
				}catch(Exception e){
					mCountDown = null;
				}
				
			}else{
				Toast.makeText(this, "인증번호를 다시한번 확인해주십시요.", Toast.LENGTH_SHORT).show();
				mm_email_ck.setText("");
				mm_email_ck.requestFocus();
			}
			
			break;
		case R.id.member_terms1_btn : // 회원 이용약관
			intent_u.setData(Uri.parse("http://www.company.example/agreement/site/member"));
			startActivity(intent_u);
			break;
	 		case R.id.member_terms2_btn :
		intent_u.setData(Uri.parse("http://www.company.example/agreement/operation_guide"));
		startActivity(intent_u);
		break;
		case R.id.member_join_modify :// 회원정보 수정
			String id = String.valueOf(mm_id.getText()); // 회원 아이디
			String pw = String.valueOf(mm_pw.getText());	// 회원 비밀번호
			String name = String.valueOf(mm_name.getText()); // 회원 이름
			String en_name = String.valueOf(mm_enname.getText());
			String email = String.valueOf(mm_email.getText());
			String phone = String.valueOf(mm_phone1.getText());
			String phone2 = String.valueOf(mm_phone2.getText());
			String phone3 = String.valueOf(mm_phone3.getText());
			String friend = String.valueOf(mm_friend.getText());
			String zip = String.valueOf(mm_zip.getText());
			String kr_zip1 = String.valueOf(mm_zip_ad1.getText());
			String kr_zip2 = String.valueOf(mm_zip_ad2.getText());
			String en_zip1 = String.valueOf(mm_enzip_ad1.getText());
			String en_zip2 = String.valueOf(mm_enzip_ad2.getText());
			String email_send,sms_send;
			
			// The opt-ins are sent as "1" or "0".
			if(ck_email.isChecked()) email_send = "1";
			else  email_send = "0";
			
			if(ck_sms.isChecked()) sms_send= "1";
			else sms_send= "0";
			
			// The checks run in this order and only the first failing one reports; a field with a
			// format error is also cleared.
			if(id.length() == 0){
				Toast.makeText(this, "아이디를 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_id.requestFocus();
			}else if(!effectiveness.idvalidate(id)){
				Toast.makeText(this, "아이디형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
				mm_id.setText("");
				mm_id.requestFocus();
			}else if(pw.length() == 0){
				Toast.makeText(this, "비밀번호를 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_pw.requestFocus();
			}else if(!effectiveness.Passwrodvalidate(pw)){
				Toast.makeText(this, "비밀번호 형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
				mm_pw.setText("");
				mm_pw.requestFocus();
			}else if(mm_pw_ck.getText().length() == 0){
				Toast.makeText(this, "비밀번호가 맞는지 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_pw_ck.requestFocus();
			}else if(!pw.equals(String.valueOf(mm_pw_ck.getText()))){
				Toast.makeText(this, "비밀번호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
				mm_pw_ck.setText("");
				mm_pw_ck.requestFocus();
			}else if(name.length() == 0){
				Toast.makeText(this, "이름을 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_name.requestFocus();
			}else if(en_name.length() == 0){
				Toast.makeText(this, "영문이름을 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_enname.requestFocus();
			}else if(email.length() == 0){
				Toast.makeText(this, "이메일주소를 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_email.requestFocus();
			}else if(!email_check || !email.equals(email_addr)){
				Toast.makeText(this, "이메일주소 인증을 하여주십시요",Toast.LENGTH_SHORT).show();
				mm_email_ck.requestFocus();
			}else if(phone.length() == 0 && phone2.length() ==0 && phone3.length() == 0){
				Toast.makeText(this, "전화번호를 입력하여주십시요", Toast.LENGTH_SHORT).show();
				mm_phone1.requestFocus();
			}else if(zip.length() == 0){
				Toast.makeText(this, "우편주소를 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_zip.requestFocus();
			}else if(kr_zip1.length() == 0){
				Toast.makeText(this, "주소를 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_zip_ad1.requestFocus();
			}else if(kr_zip2.length() == 0){
				Toast.makeText(this, "상세주소를 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_zip_ad2.requestFocus();
			}else if(en_zip1.length() == 0){
				Toast.makeText(this, "영문주소를 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_enzip_ad1.requestFocus();
			}else if(en_zip2.length() == 0){
				Toast.makeText(this, "영문상세주소를 확인해주십시요", Toast.LENGTH_SHORT).show();
				mm_enzip_ad2.requestFocus();
			}
			
			else if(!ck_terms2.isChecked()){
				Toast.makeText(this, "서비스 이용약관에 동의를 하여주십시요", Toast.LENGTH_SHORT).show();
			}else if(!ck_terms3.isChecked()){
				Toast.makeText(this, "개인정보 수집 및 이용안내에 동의를 하여주십시요", Toast.LENGTH_SHORT).show();
			}else{
				// *비동기 회원정보 수정 처리*
				AsyncMemberModifiy memberModifiy = new AsyncMemberModifiy(id,pw,name,en_name,email,phone
					,phone2,phone3,friend,zip,kr_zip1,kr_zip2,en_zip1,en_zip2,email_send,sms_send,Member_Modify.this);
				memberModifiy.execute();        
			}
			break;
		}
	    
	    
	  }
	
	/**
	 * 이메일 인증시 시간이 제한적이므로 시간을 카운트하여준다.
	 */
	 private void email_countdown(){
		 // 300000 ms in total with 1000 ms ticks gives five minutes, shown once per second.
		 mCountDown = new CountDownTimer(300000, 1000) {
 
	            public void onTick(long millisUntilFinished) { // 인터벌
	            	// For 299500 ms left: time is 299, day 0, hour 0, min 4, second 59, shown as
	            	// "4:59". Seconds are not zero-padded, so 65 s shows "1:5". Day and hour stay
	            	// 0 within five minutes.
	            	long time = millisUntilFinished/1000;
	            	long day =  time/ 86400;
	            	long hour =  (time-60*day*60*24)/3600;
	            	long min =  (time-60*day*60*24-3600*hour)/60;
	            	long second =  time%60;
	            	timer.setText( min + ":" + second);
	            }
 
	            public void onFinish() {// 시간이 종료되었을때 실행되는 메소드(onTick이 끝난 이후)
	            	// When time runs out, both the timer and the code entry row are hidden, while
	            	// email_code is kept.
	            	timer.setVisibility(View.GONE);
	            	ll_mail_check.setVisibility(View.GONE);
	            }
 
	        };
	        mCountDown.start();// 자신 실행

	 }
	 
	 /**  아이디 체크 할때 영문과 숫자만 입력 , 특문은 방지*  */
  	 protected InputFilter filteralphanum = new InputFilter() {
  	 public CharSequence filter(CharSequence source, int start, int end,
  	   Spanned dest, int dstart, int dend) {
  	  // Matched against only the inserted characters, not the full field.
  	  Pattern ps = Pattern.compile("^[a-z0-9]+$");
  	  if (!ps.matcher(source).matches()) {
  	   return "";
  	  }
  	  return null;
  	 }
  	};
  	/**
  	 * Set on each zip search press and read by the bridge and the chrome client.
  	 */
  	Dialog dialogWeb;
	WebView wb;
	
	/**
	 * When the page opens a new window, the child view replaces wb's subviews and is handed back
	 * through the WebViewTransport in resultMsg; returning true reports that the window was
	 * created.
	 */
	private class MyWebChromeclient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
			wb.removeAllViews();
			WebView newView = new WebView(Member_Modify.this);
			newView.setWebViewClient(new WebViewClient());
			newView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			wb.addView(newView);
			WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
			transport.setWebView(newView);
			// Delivers the transport so that the page's new window loads into newView.
			resultMsg.sendToTarget();
			return true;
		}
	}
	private class AndroidBridge {
		@JavascriptInterface
		public void testMove(final String arg1, final String arg2, final String arg3) {
			handler.post(new Runnable() {
							@Override
							public void run() {
								mm_zip.setText(arg1);
								mm_zip_ad1.setText(arg2);
								mm_enzip_ad1.setText(arg3);
								// Closes the search dialog once the fields are filled.
								dialogWeb.dismiss();
							}
						});
			}
	}
}
