/*
 * Shows and edits the forwarding settings of one domain inside the My Page activity group.
 * onCreate splits the "domain" extra into a tag and TLD pair, stored in result, and starts
 * AsyncGetForwording to fill the title, address and checkboxes. The same pair is later passed to
 * AsyncSetForwording when the user applies or disables forwarding. onResume wires the checkbox
 * handlers and registers the logout receiver, which onPause unregisters. Both logout paths pop two
 * pages off MyPageActivity.history when it holds three.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import kr.co.renrovan.app.AsyncTasks.AsyncGetForwording;
import kr.co.renrovan.app.AsyncTasks.AsyncSetForwording;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

public class ForwordingActivity extends Activity {
	/**
	 * Tag and TLD of the domain from DivideDomainTld, passed unchanged to both async tasks.
	 */
	private String[] result;
	private EditText titleText;
	private EditText addrText;
	private CheckBox enable;
	private CheckBox fixedChk;
	private CheckBox flowChk;
	private LinearLayout afterChk;
	
	/**
	 * Static flag read by the enable handler, which shows the "checked" alert only while it is
	 * true; onCreate clears it before each fetch.
	 */
	public static boolean asyncGetEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forwording_layout);
		
		InitWiget();
		
		Intent getIntent = getIntent();
		String domain = getIntent.getStringExtra("domain");
		// The extra must be non-null, otherwise the length() call in DivideDomainTld throws
		// NullPointerException.
		result = DivideDomainTld(domain);

		asyncGetEnd = false;
		AsyncGetForwording asyncForwording = new AsyncGetForwording(afterChk, titleText, addrText, enable, fixedChk, flowChk, getParent());
		asyncForwording.execute(result);
	}

	/**
	 * 객체 초가화
	 */
	private void InitWiget() {
		afterChk = (LinearLayout)findViewById(R.id.fd_after_chk);
		titleText = (EditText)findViewById(R.id.fd_title);
		addrText = (EditText)findViewById(R.id.fd_addr);
		enable = (CheckBox)findViewById(R.id.fd_use_domain_chk);
		fixedChk = (CheckBox)findViewById(R.id.fd_fixed_chk);
		flowChk = (CheckBox)findViewById(R.id.fd_flow_chk);
	}
	
	/**
	 * 도메인과 Tld를 분리함
	 * @param tagAndTld	: 도메인과 Tld
	 * @return			: 도메인 앞부분(TAG), 도메인 뒷부분(TLD)
	 */
	private String[] DivideDomainTld(String tagAndTld){
		// Splits at the first dot only: "example.co.kr" gives tag "example" and ".co.kr", whose
		// leading dot is dropped below to leave "co.kr"; with no dot the TLD part stays empty.
		StringBuilder tag = new StringBuilder();
		StringBuilder tld = new StringBuilder();
		boolean isTldStart = false;
		for(int i=0; i<tagAndTld.length(); i++){
			if(!isTldStart && tagAndTld.charAt(i) == '.'){
				isTldStart = true;
			}
			
			if(!isTldStart){
				tag.append(tagAndTld.charAt(i));
			}else{
				tld.append(tagAndTld.charAt(i));
			}
		}
		// Removes the dot that started the TLD part; on an empty builder this changes nothing.
		tld.replace(0, 1, "");
		return new String[] { tag.toString(), tld.toString() };
	}
	
	/**
	 * 로그아웃 알림을 받으면 페이지를 뒤로 돌림
	 */
	BroadcastReceiver mBR = new BroadcastReceiver() {
		// A history size of 3 means main page, domain list and this detail page, so two back()
		// calls return to the main page.
		public void onReceive(Context arg0, Intent intent) {
			if(intent.getAction().equals("kr.co.renrovan.app.notify_logout")){
				if(MyPageActivity.history.size() == 3){
					MyPageActivity parent = (MyPageActivity)getParent();
					parent.back();
					parent.back();
				}
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume; logout broadcasts sent while this page is
		// paused are not received.
		unregisterReceiver(mBR);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkedChange();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, filter);
		
		//리시버에 잡히지 않아도 로그인된 상태가 아니라면 2페이지 백해줌
		if(!DotNameDemo4Activity.isLogin && MyPageActivity.history.size() == 3){
			MyPageActivity parent = (MyPageActivity)getParent();
			parent.back();
			parent.back();
		}
	}
	
	/**
	 * 가능한 함수들의 클릭시 설정 변경
	 */
	private void checkedChange(){
		//포워딩을 적용시키는 메소드, 체크가 풀린상태인데 유저가 변경한상태라면 비활성화를 위해 서버에 요청함
		enable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enabling shows the mode options and resets the mode to fixed.
				if (enable.isChecked()) {
					afterChk.setVisibility(View.VISIBLE);
					fixedChk.setChecked(true);
					flowChk.setChecked(false);
					
					if (asyncGetEnd) {
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
						alertDlg.setMessage(R.string.fd_alert_msg_chk);
						alertDlg.setPositiveButton(R.string.button_ok, null);
						alertDlg.show();
					}
				} else {
					// Unchecking takes effect only after confirmation: OK hides the options and
					// sends a request carrying just the enable checkbox, while Close re-checks the
					// box.
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
					alertDlg.setMessage(R.string.fd_alert_msg_nochk);
					alertDlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									afterChk.setVisibility(View.GONE);
									enable.setChecked(false);
									AsyncSetForwording asyncSet = new AsyncSetForwording(null, null, enable, null,null, getParent());
									asyncSet.execute(result);
								}
							});
					alertDlg.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									enable.setChecked(true);
								}
							});
					alertDlg.show();
				}
			}
		});
		
		//고정모드로 변경하는 메소드
		fixedChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixed and flow act as a pair of radio buttons: clicking either forces it on and
				// the other off, so a click can never leave both unchecked.
				fixedChk.setChecked(true);
				flowChk.setChecked(false);
			}
		});
		
		//플로팅모드로 변경하는 메소드
		flowChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flowChk.setChecked(true);
				fixedChk.setChecked(false);
			}
		});
	}
	
	/**
	 * 가능한 함수중 하나를 클릭했을시에 분류되어 설정값을 변경
	 * @param v	: 클릭되었다고 감지된 뷰
	 */
	public void onForwordingClick(View v){
		// The fixed and flow cases mirror the checkbox handlers, and apply sends every field
		// together with the tag and TLD pair.
		switch (v.getId()) {
		case R.id.fd_fixed_btn:
			if (!fixedChk.isChecked()) {
				fixedChk.setChecked(true);
				flowChk.setChecked(false);
			}
			break;
			
		case R.id.fd_flow_btn:
			if (!flowChk.isChecked()) {
				flowChk.setChecked(true);
				fixedChk.setChecked(false);
			}
			break;
		
		case R.id.fd_apply_btn:
			AsyncSetForwording asyncSet = new AsyncSetForwording(titleText, addrText, enable, fixedChk, flowChk, getParent());
			asyncSet.execute(result);
			break;
		}
	}
	
	/**
	 * 백 버튼 클릭시 동작
	 */
	public void onBackPressed(){
		// Delegates to the group so exactly one page is popped from history.
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}
}
