/*
 * Hosts the bottom tab bar and a sliding login drawer above it. On create it wipes the default
 * shared preferences and checks for a mobile or Wi-Fi network. Only when one is present does it
 * read the app version, schedule the splash hand-off and version check, register with GCM, wire
 * the drawer and login fields, build five tabs and try an automatic login. Push messages reach
 * alertmPushMsg either through mBR, which is registered from onResume to onPause, or from the
 * static GCMIntentService.msg_builder list that onResume drains.
 */
package kr.co.renrovan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import kr.co.renrovan.app.AsyncTasks.AsyncLogin;
import kr.co.renrovan.app.AsyncTasks.AsyncLogout;
import kr.co.renrovan.app.AsyncTasks.AsyncVerCheck;
import kr.co.renrovan.app.CartTab.CartActivity;
import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.Class.LoginManageUtil;
import kr.co.renrovan.app.HomeTab.HomeActivity;
import kr.co.renrovan.app.Modify.ModifyActivity;
import kr.co.renrovan.app.MypageTab.MyPageActivity;
import kr.co.renrovan.app.SettingTab.SettingActivity;
import kr.co.renrovan.app.WishTab.WishActivity;
import kr.co.renrovan.app.slider.widget.MultiDirectionSlidingDrawer;

import org.json.JSONException;
import org.json.JSONObject;

public class DotNameDemo4Activity extends BaseTabActivity implements
		TabHost.OnTabChangeListener {

	private SharedPreferences sh;
	private FileManager mPref;
	private SharedPreferences.Editor editor;

	/**
	 * Latest push JSON taken by mBR; alertmPushMsg sets it back to null after every attempt to
	 * show it.
	 */
	static public String mPushMsg;

	// 서랍 열고 닫기
	public static MultiDirectionSlidingDrawer mDrawer;
	private RelativeLayout handle;
	// 서랍 열고 닫는 엑션바
	private ImageView loginTopArrow;

	/**
	 * Drawer height in pixels, the login layout's bottom plus the handle's bottom, computed once
	 * in onWindowFocusChanged.
	 */
	private int loginWindowHeight;

	// 로그인 전/ 후 레이아웃 전환
	private RelativeLayout loginLayout;
	private LinearLayout loginProgLayout;
	private LinearLayout logoutLayout;
	private FrameLayout loginOutLayout;

	private TextView logoutTextView;

	/**
	 * GCM registration id read in onCreate; while it is empty, login calls send
	 * CommonUtilities.restration_ID instead.
	 */
	private String regId = "";
	/**
	 * Guards the one-time layout sizing in onWindowFocusChanged.
	 */
	private boolean isAppStart = true;

	public static TabHost tabHost;

	public static String version;
	public static Activity mActvity;
	/**
	 * Cleared here on logout and when a saved id exists without auto-login.
	 */
	public static boolean isLogin = false;

	private EditText userIdView;
	private EditText pwdView;
	public static CheckBox autoLoginTog;
	public static String userId;

	/**
	 * On the push_json action it shows the JSON extra as a dialog and removes the last entry of
	 * GCMIntentService.msg_builder, the same list onResume drains.
	 */
	BroadcastReceiver mBR = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kr.co.renrovan.app.push_json")) {
				mPushMsg = intent
						.getStringExtra("json");
				alertmPushMsg(mPushMsg);
				Log.d("bbbbbbb", "bbbbb");
				GCMIntentService.msg_builder.remove(GCMIntentService.msg_builder
						.size() - 1);
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.under_tab);

		sh = PreferenceManager.getDefaultSharedPreferences(this);

		// Clears every key in the default shared preferences on each create, so nothing stored
		// there survives into a new instance; commit writes synchronously before anything below
		// reads preferences.
		editor = sh.edit();
		editor.clear();
		editor.commit();

		mActvity = this;

		// 네트워크 연결 체크
		if (!checkConnectInternet()) {
			// Without a network the rest of setup is skipped entirely, so the tabs, drawer and GCM
			// registration never exist and only finishing the activity is safe; the drawer sizing on
			// window focus is skipped too.
			isAppStart = false;
			new AlertDialog.Builder(this)
					.setTitle(R.string.check_network_title)
					.setMessage(R.string.check_network)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									DotNameDemo4Activity.this.finish();
								}
							}).show();
		} else {
			// If the package lookup fails, version stays null and the splash handler skips the
			// version check.
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException nnfex) {
			}

			initialize();

			// Make sure the device has the proper dependencies.
			checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
			// checkDevice and checkManifest throw when the device or manifest cannot use GCM,
			// which ends onCreate before the login drawer and tabs are set up.
			GCMRegistrar.checkDevice(this);

			GCMRegistrar.checkManifest(this);
			// An empty id means not yet registered; register starts asynchronous registration
			// whose result is not stored in regId here.
			regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
				Log.d("GCMRegister", "No Regist");
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				Log.d("GCMRegister", getString(R.string.already_registered)
						+ "\n");
			}

			// 로그인창 초기화
			initWiget();

			// 밑 탭 초기화
			initUnderTabWiget();
			
			// 자동로그인 체크
			CheckAutoLogin();
		}

	}

	/**
	 * A Handler built without a Looper binds to the calling thread, here the UI thread, so the
	 * delayed message runs on the UI thread where findViewById and the animations are allowed.
	 */
	@SuppressWarnings("deprecation")
	private void initialize() {

		// 3초 후 스플래시 화면을 넘기고 버전 확인
		new Handler() {
			public void handleMessage(Message msg) {
				LinearLayout splash = (LinearLayout) findViewById(R.id.splash);
				LinearLayout splashAfter = (LinearLayout) findViewById(R.id.splash_after);
				splash.setAnimation(AnimationUtils.loadAnimation(
						DotNameDemo4Activity.this, R.anim.disappear_to_left));
				splashAfter.setAnimation(AnimationUtils.loadAnimation(
						DotNameDemo4Activity.this, R.anim.appear_from_right));
				splash.setVisibility(View.GONE);

				if (version != null) {
					AsyncVerCheck asyncVerCheck = new AsyncVerCheck(
							DotNameDemo4Activity.this, version);
					asyncVerCheck.execute();
				}

			}
		}.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * Lets GCMRegistrar release what it holds for this context before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}

	/**
	 * Registers mBR with the C2D_MESSAGE permission, so only broadcasters holding it reach the
	 * receiver. Then it shows and removes each queued message from the highest index down, so
	 * removing by index never shifts an entry not yet visited.
	 */
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("kr.co.renrovan.app.push_json");
		registerReceiver(mBR, mFilter, Manifest.permission.C2D_MESSAGE, null);

		if (GCMIntentService.msg_builder != null) {
			for (int i = GCMIntentService.msg_builder.size() - 1; i >= 0; i--) {
				alertmPushMsg(GCMIntentService.msg_builder.get(i));
				GCMIntentService.msg_builder.remove(i);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume; while paused, push broadcasts do not reach mBR.
		unregisterReceiver(mBR);
	}

	/**
	 * Only mobile and Wi-Fi are checked; a null NetworkInfo counts as disconnected, and connecting
	 * counts as connected.
	 */
	private boolean checkConnectInternet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean is3g = mobileInfo != null && mobileInfo
				.isConnectedOrConnecting();
		boolean isWifi = wifiInfo != null && wifiInfo
				.isConnectedOrConnecting();

		return is3g || isWifi;
	}

	/**
	 * 로그인창 초기화
	 */
	private void initWiget() {
		// 서랍 열고 닫기 설정.
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		handle = (RelativeLayout) findViewById(R.id.handle);

		// 서랍 열고 닫는 엑션바
		loginTopArrow = (ImageView) findViewById(R.id.login_top_arrow);

		loginProgLayout = (LinearLayout) findViewById(R.id.login_prog_layout);
		loginOutLayout = (FrameLayout) findViewById(R.id.content);

		// 로그인 전 레이아웃
		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
		// 로그인 후 레이아웃
		logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
		logoutTextView = (TextView) findViewById(R.id.logout_text);

		userIdView = (EditText) findViewById(R.id.login_id);
		pwdView = (EditText) findViewById(R.id.login_pwd);

		autoLoginTog = (CheckBox) findViewById(R.id.login_auto_login_tog);

		// Each field shows its hint only while unfocused, so the hint never sits inside a field
		// being typed into.
		userIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// 로그인 아이디에 포커스가 감지되었을 때
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					userIdView.setHint(R.string.login_id);
				} else {
					userIdView.setFocusableInTouchMode(true);
					userIdView.setHint("");
				}
			}
		});
		pwdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// 로그인 비밀번호 칸에 포커스가 감지 되었을 때
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					pwdView.setHint(R.string.login_pwd);
				} else {
					pwdView.setFocusableInTouchMode(true);
					pwdView.setHint("");
				}
			}
		});

		// 서랍 열기.
		mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				loginTopArrow.setImageResource(R.drawable.login_up4);
			}
		});
		// 서랍 닫기.
		mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				// Hides the soft keyboard for either login field once the drawer closes over them.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(userIdView.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(pwdView.getWindowToken(), 0);
				loginTopArrow.setImageResource(R.drawable.login_down4);
			}
		});
	}

	/**
	 * Requires the keys title, url, alert and type; bad JSON or a missing key throws
	 * JSONException, which is printed and no dialog is shown. Type 0 gives only an OK button. Type
	 * 1 adds a button that opens url through ACTION_VIEW, plus a close button. Any other type
	 * shows the dialog with no buttons.
	 */
	private void alertmPushMsg(String pushMsg) {
		try {
			Log.d("cccc", pushMsg);
			JSONObject jsonObj = new JSONObject(pushMsg);
			String title = jsonObj.getString("title");
			final String url = jsonObj.getString("url");
			String alert = jsonObj.getString("alert");
			int type = jsonObj.getInt("type");

			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setTitle(title);
			alertDlg.setMessage(alert);

			switch (type) {
			case 0:
				alertDlg.setPositiveButton(R.string.button_ok, null);

				break;
			case 1:
				alertDlg.setPositiveButton(R.string.button_see,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								startActivity(new Intent(
										Intent.ACTION_VIEW, Uri.parse(url)));
							}
						});

				alertDlg.setNegativeButton(R.string.button_close, null);
				break;

			default:
				break;
			}
			alertDlg.show();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPushMsg = null;
	}

	/**
	 * Throws NullPointerException with the error_config text naming the setting when reference is
	 * null; otherwise it does nothing.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	/**
	 * 로그인 화면을 열었을 때 자동로그인인지 확인하고 자동로그인 설정시 자동 로그인 시도
	 */
	private void CheckAutoLogin() {
		// With no saved id, the auto-login box is checked by default. With a saved id and
		// auto-login on, it fills both fields and runs AsyncLogin with auto-login true. With a
		// saved id and auto-login off, it clears the login state and runs AsyncLogout with no
		// views. Any exception is printed and swallowed.
		LoginManageUtil lmu = new LoginManageUtil(this);
		try {
			userId = lmu.getUserId();
			if (!(userId == null)) {
				String userPwd;
				userPwd = lmu.getUserPassword(userId);
				userIdView.setText(userId);

				if (lmu.isAutoLogin()) {
					pwdView.setText(userPwd);
					autoLoginTog.setChecked(true);
					AsyncLogin asyncLogin = new AsyncLogin(loginProgLayout,
							logoutLayout,logoutTextView, this, true);
					// Registration may still be pending from onCreate, so this falls back to the
					// id held in CommonUtilities.
					if (regId.equals(""))
						regId = CommonUtilities.restration_ID;
					asyncLogin.execute(userId, userPwd, regId, version);
				} else {
					// 로그인 하지 않음
					isLogin = false;
					autoLoginTog.setChecked(false);
					AsyncLogout asyncLogout = new AsyncLogout(null, null, null,
							this);
					asyncLogout.execute();
				}
			} else {
				autoLoginTog.setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 서랍의 위치를 설정 (처음 실행한 경우에만)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Layout sizes are known only once the window has focus, so sizing runs here, once, on the
		// first call (never without a network, when the drawer was not set up).
		if (isAppStart) {
			// Example: a login layout bottom of 300 px and a handle bottom of 60 px give 360 px
			// for the drawer and content frame, while the progress and logout layouts end with a
			// 300 px minimum, since the second setMinimumHeight call replaces the first.
			loginWindowHeight = loginLayout.getBottom() + handle.getBottom();
			loginProgLayout.setMinimumHeight(loginWindowHeight);
			loginProgLayout.setMinimumHeight(loginLayout.getBottom());
			loginProgLayout.setGravity(Gravity.CENTER);
			loginOutLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, loginWindowHeight));
			logoutLayout.setMinimumHeight(loginLayout.getBottom());
			logoutLayout.setGravity(Gravity.CENTER);
			mDrawer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, loginWindowHeight));
			mDrawer.setMinimumHeight(loginWindowHeight);
			isAppStart = false;
		}
	}

	/**
	 * 밑에 보여지는 하단 탭을 초기화
	 */
	protected void initUnderTabWiget() {

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		// Adds five tabs in this order, home, cart, wish, mypage and setting, each starting its
		// own activity, with an indicator built by createTabView from an icon drawable.
		tabHost.addTab(tabHost
				.newTabSpec("home")
				.setIndicator(
						createTabView(tabHost.getContext(), R.drawable.icon_home))
				.setContent(new Intent(this, HomeActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("cart")
				.setIndicator(
						createTabView(tabHost.getContext(), R.drawable.icon_cart))
				.setContent(new Intent(this, CartActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("wish")
				.setIndicator(
						createTabView(tabHost.getContext(), R.drawable.icon_stamp))
				.setContent(new Intent(this, WishActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("mypage")
				.setIndicator(
						createTabView(tabHost.getContext(),
								R.drawable.icon_mydotname))
				.setContent(new Intent(this, MyPageActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("setting")
				.setIndicator(
						createTabView(tabHost.getContext(),
								R.drawable.icon_setting))
				.setContent(new Intent(this, SettingActivity.class)));
		tabHost.setCurrentTab(0);

		// Gives every indicator the unselected background, then highlights index 0 to match
		// setCurrentTab(0).
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.gradation);
		}
		tabHost.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.drawable.gradationselect);

	}

	/**
	 * Inflates tab_layout with no parent so the TabHost can attach it; the icon goes in as
	 * img_icon's background, not as its image source.
	 */
	private View createTabView(final Context context, int resId) {

		View view = LayoutInflater.from(context)
				.inflate(R.layout.tab_layout, null);
		ImageView imgtabF = (ImageView) view.findViewById(R.id.img_icon);
		imgtabF.setBackgroundResource(resId);
		return view;
	}

	/**
	 * Goes by getCurrentTab rather than tabId: it resets every indicator, then highlights the
	 * current index.
	 */
	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.gradation);
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
				.setBackgroundResource(R.drawable.gradationselect);

	}

	/**
	 * Login sends the typed id and password with the checkbox state as the auto-login flag.
	 * Sign-up opens ModifyActivity. Logout clears isLogin and passes the login views to
	 * AsyncLogout. Any other view id is ignored.
	 */
	public void mOnClick(View v) {

		switch (v.getId()) {
		case R.id.login_btn:
			// This local userId shadows the static field, so a manual login leaves the static
			// userId unchanged.
			String userId = userIdView.getText().toString();
			String userPwd = pwdView.getText().toString();
			if (regId == null || regId.equals(""))
				regId = CommonUtilities.restration_ID;
			AsyncLogin asyncLogin = new AsyncLogin(loginProgLayout,
					logoutLayout,logoutTextView, DotNameDemo4Activity.this,
					autoLoginTog.isChecked());
			asyncLogin.execute(userId, userPwd, regId, version);
			break;
		case R.id.login_btn_signup:
			Intent intent= new Intent(this, ModifyActivity.class);
			startActivity(intent);
			break;
		case R.id.logout_btn:
			isLogin = false;
			AsyncLogout asyncLogout = new AsyncLogout(logoutLayout, pwdView,
					autoLoginTog, DotNameDemo4Activity.this);
			asyncLogout.execute();
		}
	}

}
