/*
 * Shows and edits the name servers of one domain in five address/IP field pairs. onCreate splits
 * the "domain" extra into the part before the first dot and the rest, then hands that pair and the
 * fields to AsyncGetNameServer. The apply button hands the same pair and fields to
 * AsyncSetNameServer. The logout receiver is registered in onResume and removed in onPause, so it
 * acts only while this screen is in front. Navigation goes through the parent, which must be a
 * MyPageActivity for the casts to hold.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import kr.co.renrovan.app.AsyncTasks.AsyncGetNameServer;
import kr.co.renrovan.app.AsyncTasks.AsyncSetNameServer;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

public class NameServerActivity extends Activity{

	/**
	 * Number of name server rows; both field arrays and the five lookups in InitWiget must match
	 * it.
	 */
	private static final int NS_CNT = 5;
	private EditText ipText[];
	private EditText addrText[];
	private String result[];
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nameserver_layout);
		
		InitWiget();
		
		String domain = getIntent().getStringExtra("domain");
		// Kept in a field because onApplyClick sends the same split pair when saving.
		result = DivideDomainTld(domain);

		AsyncGetNameServer asyncNameServer = new AsyncGetNameServer(addrText, ipText, getParent());
		asyncNameServer.execute(result);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBR);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, intentFilter);	
		
		// If the user is logged out on return and the tab history holds three entries, two back
		// steps are taken, as the logout receiver does.
		if(!DotNameDemo4Activity.isLogin && MyPageActivity.history.size() == 3){
			MyPageActivity parent = (MyPageActivity)getParent();
			parent.back();
			parent.back();
		}
	}

	
	private void InitWiget(){
		addrText = new EditText[NS_CNT];
		ipText = new EditText[NS_CNT];

		for(int i=0; i<NS_CNT; i++){
			addrText[i] = new EditText(this);
			ipText[i] = new EditText(this);
		}
		
		addrText[0] = (EditText)findViewById(R.id.ns_addr1);
		addrText[1] = (EditText)findViewById(R.id.ns_addr2);
		addrText[2] = (EditText)findViewById(R.id.ns_addr3);
		addrText[3] = (EditText)findViewById(R.id.ns_addr4);
		addrText[4] = (EditText)findViewById(R.id.ns_addr5);
		
		ipText[0] = (EditText)findViewById(R.id.ns_ip1);
		ipText[1] = (EditText)findViewById(R.id.ns_ip2);
		ipText[2] = (EditText)findViewById(R.id.ns_ip3);
		ipText[3] = (EditText)findViewById(R.id.ns_ip4);
		ipText[4] = (EditText)findViewById(R.id.ns_ip5);
	}
		
	
	/**
	 * Splits at the first dot only: "example.co.kr" gives {"example", "co.kr"}. Without a dot, the
	 * whole text is the first part and the second part is empty. The input must be non-null, since
	 * its length is read.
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
		// Drops the dot that opened the second part; on an empty builder this removes nothing.
		tld.replace(0, 1, "");
		
		return new String[]{tag.toString(), tld.toString()};
	}
	
	
	public void onApplyClick(View v){
		switch(v.getId()){
		case R.id.ns_apply_btn:
			AsyncSetNameServer asyncSet = new AsyncSetNameServer(addrText, ipText, getParent());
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
