package kr.co.renrovan.app;

import android.app.TabActivity;

/**
 * 하단 탭을 가진 화면의 부모 (DotNameDemo4Activity)
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {
}
