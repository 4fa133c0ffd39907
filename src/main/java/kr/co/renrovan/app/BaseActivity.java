package kr.co.renrovan.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 창 진행바(setProgress)를 쓰는 화면의 부모 (SignupActivity)
 */
public class BaseActivity extends Activity {

	/**
	 * Subclasses that call super.onCreate before setContentView get the progress feature already
	 * requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 진행바는 setContentView 전에 요청해야 그려진다
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
	}
}
