/*
 * Shows one question's title and content, read from the title and content extras that the list
 * screen sets, and leaves the screen on logout. The logout receiver is registered in onResume and
 * unregistered in onPause, and the same back-out logic runs from both the receiver and onResume.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

public class QuestionShowContent extends Activity {
	private TextView mTitle ;
	private TextView mContent ;
		
	
	/**
	 * Calls parent.back() twice when MyPageActivity.history has three entries and three times at
	 * four; any other size is left alone.
	 */
	BroadcastReceiver mBR = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("kr.co.renrovan.app.notify_logout")){
				
				if(MyPageActivity.history.size()==3){
					MyPageActivity parent = (MyPageActivity) getParent();
					parent.back();
					parent.back();
				}
				else if(MyPageActivity.history.size()==4){
					MyPageActivity parent = (MyPageActivity) getParent();
					parent.back();
					parent.back();
					parent.back();
				}
				
				
			}
		}
	};
	
	@Override
	protected void onPause() { 
		super.onPause();
		unregisterReceiver(mBR);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, ifilter);
		
		// Repeats the receiver's logic because a logout while paused is never delivered to the
		// unregistered receiver.
		if(!DotNameDemo4Activity.isLogin){
			
			if(MyPageActivity.history.size()==3){
				MyPageActivity parent = (MyPageActivity) getParent();
				parent.back();
				parent.back();
			}
			else if(MyPageActivity.history.size()==4){
				MyPageActivity parent = (MyPageActivity) getParent();
				parent.back();
				parent.back();
				parent.back();
			}
			
				
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content_layout);
		// The views must be looked up before the extras are set on them.
		initWiget();
		 
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		
		
		mTitle.setText(title);
		mContent.setText(content);
		
	}
	
	private void initWiget(){
		 
		mTitle = (TextView) findViewById(R.id.news_content_title);
		mContent = (TextView) findViewById(R.id.news_content_content);
	}
	
	public void onBackPressed() {
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}


}
