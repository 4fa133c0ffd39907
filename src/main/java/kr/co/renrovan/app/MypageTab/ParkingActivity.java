/*
 * Shows and edits the parking settings of one domain: an on/off box, a title and content, and two
 * mutually exclusive choices, construction and sale, inside a section that is shown only while
 * parking is on. onCreate splits the "domain" extra, clears asyncGetEnd and hands the widgets to
 * AsyncGetParking. The apply button sends all the widgets to AsyncSetParking. Turning parking off
 * asks for confirmation, and on OK sends only the on/off box, passing null for the other widgets.
 * Click listeners are attached in onResume, together with the logout receiver that onPause
 * removes.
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

import kr.co.renrovan.app.AsyncTasks.AsyncGetParking;
import kr.co.renrovan.app.AsyncTasks.AsyncSetParking;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

public class ParkingActivity extends Activity{
	
	/**
	 * Public and static so code outside this class can set it. The notice shown on turning parking
	 * on appears only while it is true, and onCreate resets it to false before each fetch.
	 */
	public static boolean asyncGetEnd;
	private LinearLayout afterChk; 
	private EditText titleText;
	private EditText contentText;
	private CheckBox enableTog;
	private CheckBox conChk;
	private CheckBox saleChk;
	private String[] result;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_layout);

		InitWiget();
		
		String domain = getIntent().getStringExtra("domain");
		result = DivideDomainTld(domain);

		asyncGetEnd = false;
		AsyncGetParking asyncParking = new AsyncGetParking(afterChk, titleText, contentText, enableTog, conChk, saleChk, getParent());
		asyncParking.execute(result);
	}
	
	
	private void InitWiget(){
		afterChk = (LinearLayout)findViewById(R.id.pk_after_chk);
		titleText = (EditText)findViewById(R.id.pk_title);
		contentText = (EditText)findViewById(R.id.pk_content);
		enableTog = (CheckBox)findViewById(R.id.pk_use_parking_chk);
		conChk = (CheckBox)findViewById(R.id.pk_construct_chk);
		saleChk = (CheckBox)findViewById(R.id.pk_sale_chk);
	}
	
	
	/**
	 * The same split as in the name server screen: "example.co.kr" yields {"example", "co.kr"},
	 * and text without a dot gives an empty second part.
	 */
	private String[] DivideDomainTld(String tagAndTld){
		StringBuilder tag = new StringBuilder();
		StringBuilder tld = new StringBuilder();
		
		boolean isTldStart = false;
		for(int i=0; i<tagAndTld.length(); i++){
			if(isTldStart == false && tagAndTld.charAt(i) == '.'){
				isTldStart = true;
			}
			if(!isTldStart){
				tag.append(tagAndTld.charAt(i));
			}
			else{
				tld.append(tagAndTld.charAt(i));
			}
		}
		tld.replace(0, 1, "");
		
		return new String[]{tag.toString(), tld.toString()};
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBR);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume; setOnClickListener replaces the earlier listener, so repeated calls
		// do not stack handlers.
		checkedChange();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, intentFilter);	
		
		// Being logged out with three history entries means two back steps, matching the logout
		// receiver.
		if(!DotNameDemo4Activity.isLogin && MyPageActivity.history.size() == 3){
			MyPageActivity parent = (MyPageActivity)getParent();
			parent.back();
			parent.back();
		}
	}

	
	private void checkedChange(){
		enableTog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning parking on shows the options and selects the construction choice by
				// default, clearing a sale choice left from before.
				if(enableTog.isChecked()){ 
					afterChk.setVisibility(View.VISIBLE);
					conChk.setChecked(true);
					saleChk.setChecked(false);
					
					if(asyncGetEnd){
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
						alertDlg.setMessage(R.string.pk_alert_msg_chk);
						alertDlg.setPositiveButton(R.string.button_ok, null);
						alertDlg.show();
					}
				}else{ 
					// By the time this runs, the box has already toggled off; the dialog decides
					// whether that change stays.
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
					alertDlg.setMessage(R.string.pk_alert_msg_nochk);
					alertDlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							afterChk.setVisibility(View.GONE);
							enableTog.setChecked(false);
							
							//동기화
							AsyncSetParking asyncSet = new AsyncSetParking(null, null, enableTog, null, null, getParent());
							asyncSet.execute(result);
						}						
					});
					alertDlg.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Cancel undoes the toggle, so the box and the visible section stay in
							// step.
							enableTog.setChecked(true);
						}						
					});
					alertDlg.show();
				} 
			}	
		});
		
		// A CheckBox unchecks itself when it is clicked while checked. Forcing it back on makes
		// the two boxes act as a radio pair, in which one of them stays selected.
		conChk.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				conChk.setChecked(true);
				saleChk.setChecked(false);
			}	
		});
		
		saleChk.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				saleChk.setChecked(true);
				conChk.setChecked(false);
			}	
		});
	}
	

	/**
	 * Buttons beside the boxes select the same choices; the guard skips the change when that
	 * choice is already selected.
	 */
	public void onParkingClick(View v){
		switch(v.getId()){
		case R.id.pk_construct_btn:
			if(!conChk.isChecked()){
				conChk.setChecked(true);
				saleChk.setChecked(false);
			}
			break;
		case R.id.pk_sale_btn:
			if(!saleChk.isChecked()){
				saleChk.setChecked(true);
				conChk.setChecked(false);
			}
			break;
		case R.id.pk_apply_btn:
			AsyncSetParking asyncSet = new AsyncSetParking(titleText, contentText, enableTog, conChk, saleChk, getParent());
			asyncSet.execute(result);
			break;
		}
	}
	

	@Override
	public void onBackPressed() {
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}
	
	
	BroadcastReceiver mBR = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals("kr.co.renrovan.app.notify_logout")){
				if(MyPageActivity.history.size() == 3){
					MyPageActivity parent = (MyPageActivity)getParent();
					parent.back();
					parent.back();
				}
			}
		}
	};
}
