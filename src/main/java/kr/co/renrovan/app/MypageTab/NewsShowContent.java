/*
 * Shows one notice, with the text passed in the "title" and "content" intent extras, as a page
 * inside the MyPageActivity group.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import kr.co.renrovan.app.R;

/**
 * 공지사항 내용 보기; 로그인 없이도 볼 수 있다.
 */
public class NewsShowContent extends Activity {
	private TextView mTitle ;
	private TextView mContent ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content_layout);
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
		// Back pops the group's history instead of finishing, so getParent() must be a
		// MyPageActivity.
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}
}
