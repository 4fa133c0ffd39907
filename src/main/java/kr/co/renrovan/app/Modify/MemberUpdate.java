/*
 * Screen where the logged-in user edits a personal or a company profile. init() binds every field,
 * hands the fields and both profile layouts to AsyncGetUser, and locks the read-only fields.
 * onClick then sends each button to its own flow. Address search opens a WebView dialog whose page
 * writes the postcode and addresses back through AndroidBridge. Email verification sends an
 * 8-digit code, runs a five-minute countdown and sets email_check once the code matches. Submit
 * checks the form in a fixed order and starts AsyncUserUpdate. The email flow and the submit flow
 * share email_check, email_code, email_addr and mCountDown.
 */
package kr.co.renrovan.app.Modify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.google.android.gcm.GCMRegistrar;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import kr.co.renrovan.app.AsyncTasks.AsyncGetUser;
import kr.co.renrovan.app.AsyncTasks.AsyncSendMail;
import kr.co.renrovan.app.AsyncTasks.AsyncUserUpdate;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

public class MemberUpdate extends Activity{
	
	EditText member_id;
	EditText member_name;
	EditText member_eng_name;
	EditText corp_id;
	EditText corp_num;
	EditText kor_corp_name;
	EditText eng_corp_name;
	EditText kor_name;
	EditText eng_name;
	
	EditText old_pw;
	EditText new_pw;
	EditText new_pwcheck;
	EditText email;
	
	
	/**
	 * Becomes true only when the entered code matches email_code. Each new send resets it to
	 * false, and submit refuses to run unless it is true.
	 */
	public Boolean email_check=false;		
	/**
	 * Holds the 8 digits built on each send. It is emptied before a new code is built and again
	 * after a successful match.
	 */
	public String email_code="";
	/**
	 * Submit compares the current email text against this value, so editing the address after
	 * verifying it forces a new verification.
	 */
	public String email_addr="";	//인증번호를 보낸 이메일 주소
	
	EditText email_check_num;
	EditText	zipcode1,kr_zip1,kr_zip2,en_zip1,en_zip2;
	EditText phone1,phone2,phone3;
	EditText mobile1,mobile2,mobile3;
	EditText temp1,temp2;
	public CheckBox ck_sms, ck_email;
	LinearLayout ll_member,ll_company,ll_email_check;
	public TextView timer;
	
	public String sms_send,email_send;
	public String regId="";
	public String user_id;
	/**
	 * Stays null until the first code is sent. Each resend and each successful match cancels it,
	 * and so does onDestroy.
	 */
	public CountDownTimer mCountDown = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_update);
		
		init();

	}	
 
 
	/**
	 * regId, user_id and the views must all be set before AsyncGetUser is built, because the task
	 * receives them as constructor arguments.
	 */
	private void init(){
		//디바이스 아이디 가져오기
		regId = GCMRegistrar.getRegistrationId(this);	
		//유저 아이디 가져오기
		user_id =DotNameDemo4Activity.userId;
		
		//유저 구별을 위한 레이아웃
		ll_member=(LinearLayout)findViewById(R.id.member_info);
		ll_company=(LinearLayout)findViewById(R.id.company_info);
		ll_email_check=(LinearLayout)findViewById(R.id.ll_email_check);
		
		//회원 정보	
		member_id=(EditText)findViewById(R.id.member_id);
		member_name=(EditText)findViewById(R.id.member_name);
		member_eng_name=(EditText)findViewById(R.id.member_eng_name);
	
	
		//회사정보
		corp_id =(EditText)findViewById(R.id.company_id);
		corp_num =(EditText)findViewById(R.id.crop_num);
		kor_corp_name=(EditText)findViewById(R.id.kor_corp);
		eng_corp_name=(EditText)findViewById(R.id.eng_corp);
		kor_name=(EditText)findViewById(R.id.kor_name);
		eng_name=(EditText)findViewById(R.id.eng_name);
		
		
		old_pw = (EditText)findViewById(R.id.old_pw);
		new_pw = (EditText)findViewById(R.id.new_pw);
		new_pwcheck = (EditText)findViewById(R.id.new_pwcheck);
		email = (EditText)findViewById(R.id.member_modify_email);
		
		//email 인증 카운트 다운 타이머 
		timer=(TextView)findViewById(R.id.email_timer);
		
		//이메일 인증
		email_check_num   = (EditText)findViewById(R.id.member_modify_email_check);
		zipcode1 =  (EditText)findViewById(R.id.member_addr_num);
		kr_zip1   = (EditText)findViewById(R.id.member_kraddr1);
		kr_zip2   = (EditText)findViewById(R.id.member_kraddr2);
		en_zip1   = (EditText)findViewById(R.id.member_enaddr1);
		en_zip2  = (EditText)findViewById(R.id.member_enaddr2);
		phone1 = (EditText)findViewById(R.id.member_modify_phone);
		phone2 = (EditText)findViewById(R.id.member_modify_phone2);
		phone3 = (EditText)findViewById(R.id.member_modify_phone3);
		mobile1 = (EditText)findViewById(R.id.member_modify_mobile);
		mobile2 = (EditText)findViewById(R.id.member_modify_mobile2);
		mobile3 = (EditText)findViewById(R.id.member_modify_mobile3);
		temp1 = (EditText)findViewById(R.id.et_temp1);
		temp2= (EditText)findViewById(R.id.et_temp2);
		ck_sms = (CheckBox)findViewById(R.id.member_sms);
		ck_email =(CheckBox) findViewById(R.id.member_email);
		
		//정보 가져오기
		AsyncGetUser g_user = new AsyncGetUser(user_id,ll_member,ll_company,member_id,member_name,member_eng_name,corp_id,corp_num,kor_corp_name,kor_name,
				eng_corp_name,eng_name,email,zipcode1,kr_zip1, kr_zip2, en_zip1, en_zip2,phone1,phone2,phone3,
				mobile1,mobile2,mobile3,ck_sms,ck_email,email_check,regId,MemberUpdate.this);
		// execute() returns at once, so the locking and hiding below run before the task's results
		// are delivered.
		g_user.execute();
		
		//수정 불가 비활성화 
		member_id.setFocusableInTouchMode(false);
		member_name.setFocusableInTouchMode(false);	
		corp_id.setFocusableInTouchMode(false);
		kor_corp_name.setFocusableInTouchMode(false);
		temp1.setFocusableInTouchMode(false);
		temp2.setFocusableInTouchMode(false);
		corp_num.setFocusableInTouchMode(false);
		kor_name.setFocusableInTouchMode(false);
		zipcode1.setFocusableInTouchMode(false);
		kr_zip1.setFocusableInTouchMode(false);	
		en_zip1.setFocusableInTouchMode(false); 
		
		//이메일 타이머 및 인증 번호 비활성화
		ll_email_check.setVisibility(View.GONE);
		timer.setVisibility(View.GONE);
	
	}

	//화면을 떠나면 이메일 인증 타이머도 멈춘다
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The null check is needed because the timer exists only after a code has been sent.
		if (mCountDown != null) mCountDown.cancel();
	}



	/**
	 * Dispatches on the clicked view's id. In the submit case, every failed check breaks out of
	 * the switch, so submission stops at the first problem and shows only that message.
	 */
	public void onClick(View v)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		switch (v.getId())
		{	
			
			
		
			case R.id.btn_update_zipsearch:
				// A new dialog and WebView are built on each click and overwrite the fields, so
				// AndroidBridge always dismisses the most recent dialog.
				dialogWeb =new Dialog(MemberUpdate.this);
				dialogWeb.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialogWeb.setContentView(R.layout.web_dialog);
				wb=(WebView)dialogWeb.findViewById(R.id.zipcode_web);
				wb.getSettings().setJavaScriptEnabled(true);
				wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				// Exposes AndroidBridge to the page's JavaScript under the name "dotnamepost", so
				// the page can call testMove.
				wb.addJavascriptInterface(new AndroidBridge(), "dotnamepost");
				// Pop-up windows are allowed just above, so this client supplies a WebView when
				// the page opens a new window.
				wb.setWebChromeClient(new MyWebChromeclient());
				wb.loadUrl("https://app.registrar.example/app-post-modify");
				dialogWeb.setCancelable(true);
				dialogWeb.setTitle("주소검색");
				dialogWeb.show();
				break;
		
		
		
		
			case R.id.email_check_btn:

			
				// Clearing the old code first means a previous code stops matching as soon as a
				// new send is requested.
				email_code="";
				
				String mail = String.valueOf(email.getText());
				int send_checknum=0;
				
				
				//이메일 입력 여부 체크			
				if (mail.equals(""))
				{
					Toast.makeText(this,"이메일을 확인하여주십시요",Toast.LENGTH_SHORT).show();	
				}
				else
				{
					
					SecureRandom random = new SecureRandom();
					// Each of the 8 passes appends one digit from 0 to 9 as text. Draws of
					// 0,4,9,... give "049...", and leading zeros are kept.
					for(int i1=0;i1<8;i1++){
						send_checknum=random.nextInt(10);
						email_code+=send_checknum;
					}
					//이메일로 인증코드 보내기
					email_check=false;	//인증은 이 주소로 다시 받는다
					email_addr=mail;
					AsyncSendMail send_code = new AsyncSendMail(timer,ll_email_check,mail,email_code,user_id,this);
					send_code.execute();
					
					// On the first send mCountDown is null, so cancel() throws, the catch leaves
					// it null, and the entry field is not cleared. Later sends stop the old timer
					// and empty the field before email_countdown() builds a new one.
					try	{
						mCountDown.cancel();
						//인증번호 리셋
						email_check_num.setText("");
					}
					catch(Exception e)
					{
						mCountDown=null;
					}
					//카운트 다운에 초기화
					email_countdown();		
				}
				break;
				
				
		
		
		
			case R.id.email_result_btn:
					String entered_code= String.valueOf(email_check_num.getText());
					
					//이메일 인증번호  체크
					if (email_code.equals(entered_code))
					{
						Toast.makeText(this,"이메일 검사가 완료되었습니다.",Toast.LENGTH_SHORT).show();	
						email_check=true;
					
						//이메일 인증 레이아웃 및 타이머 비활성화
						ll_email_check.setVisibility(View.GONE);
						timer.setVisibility(View.GONE);
						
					//이메일 카운트 다운 종료
						try{
							mCountDown.cancel();
							email_code="";
							email_check_num.setText("");
						}
						catch(Exception e){
							mCountDown=null;					
						}
					}
					else
					{
						Toast.makeText(this,"인증번호를 다시한번 확인해주십시요.",Toast.LENGTH_SHORT).show();	
						email_check_num.setText("");
						email_check_num.requestFocus();
					}
				break;
			
			
			
			
			
			
			
			case R.id.member_join_modify:
				// The texts are copied once here and passed to AsyncUserUpdate, while the checks
				// below read lengths straight from the EditTexts.
				String mm_eng_name = String.valueOf(member_eng_name.getText());
				String st_eng_corp_name = String.valueOf(eng_corp_name.getText());
				String st_eng_name = String.valueOf(eng_name.getText());
			
				String st_old_pw = String.valueOf(old_pw.getText());
				String st_new_pw = String.valueOf(new_pw.getText());
				String st_new_pwcheck = String.valueOf(new_pwcheck.getText());
				
				String  st_email = String.valueOf(email.getText());
				String st_zipcode1 =String.valueOf(zipcode1.getText());
			
				String st_kr_zip1 = String.valueOf(kr_zip1.getText());
				String st_kr_zip2 = String.valueOf(kr_zip2.getText());
				String st_en_zip1 = String.valueOf(en_zip1.getText());
				String st_en_zip2 = String.valueOf(en_zip2.getText());				
				String st_phone1 = String.valueOf(phone1.getText());
				String st_phone2 = String.valueOf(phone2.getText());
				String st_phone3 = String.valueOf(phone3.getText());
				String st_mobile1 = String.valueOf(mobile1.getText());
				String st_mobile2 = String.valueOf(mobile2.getText());
				String st_mobile3 = String.valueOf(mobile3.getText());
				
			
				//체크 박스 이메일 수신여부
				if(ck_email.isChecked()){
					email_send="1";
				}
				else{
					email_send="0";
				}

				//체크 박스 핸드폰 SMS 수신여부
				if(ck_sms.isChecked()){
					sms_send="1";
				}
				else{
					sms_send="0";
				}
				

				//개인 정보 수정시 에러 처리를 위한 코드
				if (ll_member.getVisibility()==View.VISIBLE){
					
						if(member_eng_name.length()==0)
						{
							Toast.makeText(this,"영문 이름을 확인해주십시요",Toast.LENGTH_SHORT).show();	
							member_eng_name.requestFocus();
							break;
						}
					
						
						
				}
				else if(ll_company.getVisibility()==View.VISIBLE){

				
					if(eng_corp_name.length()==0)
					{
						Toast.makeText(this,"영문회사명을 확인해주십시요",Toast.LENGTH_SHORT).show();	
						eng_corp_name.requestFocus();
						break;
					}	
					if(eng_name.length()==0)
					{
						Toast.makeText(this,"영문이름을 확인해주십시요",Toast.LENGTH_SHORT).show();	
						eng_name.requestFocus();
						break;
					}
				}
				
				//패스워드 변경및 조건 체크
				if (!st_new_pw.equals("")||!st_new_pwcheck.equals("") ||!st_old_pw.equals(""))
				{
					if(!st_new_pw.equals(st_new_pwcheck))
					{
						Toast.makeText(this,"비밀번호가 일치하지 않습니다.",Toast.LENGTH_SHORT).show();	
						new_pwcheck.requestFocus();
						break;
					}
					
					if(new_pw.length()==0)
					{
						Toast.makeText(this,"비밀번호를 확인해주십시요",Toast.LENGTH_SHORT).show();	
						new_pw.requestFocus();
						break;
					}
					else{
						// The empty branch means a valid password simply falls through to the
						// email check.
						if(effectiveness.Passwrodvalidate(st_new_pw))
						{
							
						}
						else
						{
							Toast.makeText(this,"비밀번호 형식이 올바르지 않습니다.",Toast.LENGTH_SHORT).show();
							new_pw.setText("");
							new_pw.requestFocus();
							break;
						}
					}
				}
				

			
				
			
				// If "a@x" was verified and the field now reads "b@x", the comparison with
				// email_addr fails and submission stops even though email_check is true.
				if (!email_check || !st_email.equals(email_addr))
				{
					Toast.makeText(this,"이메일주소 인증을 하여주십시요",Toast.LENGTH_SHORT).show();	
					email.requestFocus();
					break;
				}
				
				if(zipcode1.length()==0)
				{
					Toast.makeText(this,"우편주소를 확인해주십시요",Toast.LENGTH_SHORT).show();	
					break;
				}
				
				if(kr_zip1.length()==0)
				{
					Toast.makeText(this,"주소를 확인해주십시요",Toast.LENGTH_SHORT).show();	
					kr_zip1.requestFocus();
					break;
				}	
				
				if(kr_zip2.length()==0)
				{
					Toast.makeText(this,"상세주소를 확인해주십시요",Toast.LENGTH_SHORT).show();	
					kr_zip2.requestFocus();
					break;
				}				
				
				if(en_zip1.length()==0)
				{
					Toast.makeText(this,"영문주소를 확인해주십시요",Toast.LENGTH_SHORT).show();	
					en_zip1.requestFocus();
					break;
				}
				
				if(en_zip2.length()==0)
				{
					Toast.makeText(this,"영문상세주소를 확인해주십시요",Toast.LENGTH_SHORT).show();	
					en_zip2.requestFocus();
					break;
				}
				
				//핸드폰 번호 에러 처리
				if ((mobile1.length()==0)&(mobile2.length()==0)&(mobile3.length()==0))
				{
					Toast.makeText(this,"핸드폰번호를 입력하여주십시요",Toast.LENGTH_SHORT).show();
					mobile1.requestFocus();
					break;
				}
			
				//전화 번호 에러 처리
				if ((phone1.length()==0)&(phone2.length()==0)&(phone3.length()==0))
				{
					Toast.makeText(this,"전화번호를 입력하여주십시요",Toast.LENGTH_SHORT).show();
					phone1.requestFocus();
					break;
				}
				
				// The two AsyncUserUpdate calls differ only in the name arguments. A member passes
				// one English name, and a company passes the English company name and the English
				// name.
				if(ll_member.getVisibility() == View.VISIBLE){
					
					AsyncUserUpdate Userupdate = new AsyncUserUpdate(user_id,mm_eng_name,st_old_pw,st_new_pw,
							st_email, st_phone1, st_phone2,  st_phone3, st_mobile1,  st_mobile2,  st_mobile3,
							 st_zipcode1,   st_kr_zip1, st_kr_zip2, st_en_zip1,  st_en_zip2, email_send, sms_send,MemberUpdate.this);
					
					Userupdate.execute();
				}
				else if (ll_company.getVisibility() ==View.VISIBLE){

					AsyncUserUpdate Userupdate = new AsyncUserUpdate(user_id,st_eng_corp_name,st_eng_name,st_old_pw,st_new_pw,
							st_email, st_phone1, st_phone2,  st_phone3, st_mobile1,  st_mobile2,  st_mobile3,
							 st_zipcode1,   st_kr_zip1, st_kr_zip2, st_en_zip1,  st_en_zip2, email_send, sms_send,MemberUpdate.this);
					
					Userupdate.execute();

				}
					
					
			break;
				//뒤로가기
				case R.id.update_btn_back:
				finish();
				break;

		}
	}	
	
		
	
	
	//이메일 인증시 타이머
	private void email_countdown(){		
	
		 // 1000*60*5 = 300000 ms, which is five minutes, with a tick every 1000 ms.
		 mCountDown = new CountDownTimer(1000*60*5, 1000) {  
			 
             public void onTick(long millisUntilFinished) {  
             
            	 // For millisUntilFinished 185000, temp_time is 185, day and hour are 0, min is 3
            	 // and second is 5, so the text reads "3:5" without zero padding.
            	 long temp_time=millisUntilFinished/1000;
            	 long day = temp_time / 86400;
            	 long hour =  (temp_time -(60*day*60*24))/3600;
            	 long min =(temp_time -(60*day*60*24)-(3600*hour))/60;
            	 long second= temp_time % 60;   
            	 timer.setText(String.valueOf(min)+":"+String.valueOf(second));
             
             }  
             
             // On expiry the code entry row and the timer are hidden, so the user must press send
             // again to get a new code.
             public void onFinish() {          
                 Toast.makeText(getApplicationContext(), "메일 인증 시간이 종료되었습니다.", Toast.LENGTH_SHORT).show();
                 timer.setVisibility(View.GONE);

                 ll_email_check.setVisibility(View.GONE);
                 
             	
             }  
         }.start();  
	
		
	}
	
		
	
   
	//주소 검색을 위한코드
	Dialog dialogWeb;
	 WebView wb ;
	/**
	 * This handler is created along with the activity on the main thread. testMove is called by
	 * the WebView on another thread, so it posts its view updates here.
	 */
	private final Handler handler = new Handler();
	
	 /**
	  * testMove puts its three arguments into the postcode, Korean address and English address
	  * fields, in that order, then closes the search dialog.
	  */
	 private class AndroidBridge{
			@JavascriptInterface
		    public void testMove(final String arg1, final String arg2, final String arg3)
		    {
		        handler.post(new Runnable(){
		            public void run(){
		            	zipcode1.setText(arg1);
		            	kr_zip1.setText(arg2);
		            	en_zip1.setText(arg3);
		                dialogWeb.dismiss();
		            }
		        });
		    }
		}	
	 private class MyWebChromeclient extends WebChromeClient{
	 /**
	  * Builds a full-size child WebView inside wb and hands it back through the WebViewTransport
	  * in resultMsg. Sending resultMsg lets the pop-up load into it, and returning true reports
	  * that a window was created.
	  */
	 public boolean onCreateWindow(WebView 	view, boolean isDialog, boolean isUserGesture, Message resultMsg){
		 WebView newWebView =new WebView(MemberUpdate.this);
		 	newWebView.setWebViewClient(new WebViewClient());
		 	newWebView.setLayoutParams(
		 			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		 					RelativeLayout.LayoutParams.FILL_PARENT));
		 			wb.addView(newWebView);
		 			WebView.WebViewTransport transport=(WebView.WebViewTransport)resultMsg.obj;
		 			transport.setWebView(newWebView);
		 			resultMsg.sendToTarget();
		 	return true;
		 }
		 }  
	
	
/**
 * Each insertion must be made only of lowercase ASCII letters and digits. Returning "" drops the
 * whole insertion, and null keeps it unchanged. Typing "A" or "a-" is therefore rejected, while
 * "a1" is accepted.
 */
protected InputFilter filteralphanum=new InputFilter() {
		
		//알파벳과 숫자만을 사용하기 위해 지정 및 문자가 아닌 다른것은 사용 불가 
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
		
		
		Pattern ps= Pattern.compile("^[a-z0-9]+$"); //입력가능한 문자들 

		
		if (!ps.matcher(source).matches()){
			
			
			return "";
		
		}
		return null;
	}
};
	
}
