/*
 * Shows the settings screen inside an ActivityGroup and keeps it in step with the login state held
 * in static fields of DotNameDemo4Activity. Each resume rebuilds the widgets and listeners, then
 * registers a receiver for login and logout broadcasts; onPause unregisters it, so the receiver is
 * active only while the screen is in front. When logged in, it reveals the account section, reads
 * the auto-login flag from LoginManageUtil and starts an AsyncSetting task with "get_setting".
 * Each click on one of the six notification checkboxes starts a new "set_setting" task. The
 * auto-login box is mirrored into the main screen's toggle, and a logout broadcast hides the
 * section and clears auto-login.
 */
package kr.co.renrovan.app.SettingTab;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import kr.co.renrovan.app.AsyncTasks.AsyncSetting;
import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.Class.LoginManageUtil;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.Modify.MemberUpdate;
import kr.co.renrovan.app.R;

public class SettingActivity extends ActivityGroup {
	private Button info_btn;
	private CheckBox mPushChk;
	private CheckBox mDomainChk;
	private CheckBox mEmailChk;
	private CheckBox mSmsChk;
	private CheckBox madEmailChk;
	private CheckBox madSmsChk;
	private LoginManageUtil lmu;
	private FileManager mPref;
	private String userId;
	/**
	 * Public and static so other classes can reach it; it points to the checkbox found by the most
	 * recent initWiget call.
	 */
	public static CheckBox autoLogin;
	private LinearLayout afterLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the registerReceiver call in onResume, so each pause/resume cycle registers and
		// unregisters the receiver exactly once.
		unregisterReceiver(mBR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setup runs on every resume rather than in onCreate, so visibility and listeners follow
		// the login state each time the screen returns.
		initWiget();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.renrovan.app.notify_login");
		intentFilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, intentFilter);
	}

	/**
	 * Safe to call repeatedly: each call finds the views again and replaces their listeners,
	 * because setOnClickListener overwrites the previous listener instead of adding another.
	 */
	public void initWiget() {
		afterLogin = (LinearLayout) findViewById(R.id.st_after_login);
		autoLogin = (CheckBox) findViewById(R.id.st_auto_login_chk);
		mPushChk = (CheckBox) findViewById(R.id.st_question_push_chk);
		mDomainChk = (CheckBox) findViewById(R.id.st_domain_push_chk);
		mEmailChk = (CheckBox) findViewById(R.id.st_email_chk);
		mSmsChk = (CheckBox) findViewById(R.id.st_sms_chk);
		madEmailChk = (CheckBox) findViewById(R.id.ad_mail_chk);
		madSmsChk = (CheckBox) findViewById(R.id.ad_sms_chk);
		info_btn = (Button) findViewById(R.id.member_update_activity);
		// getParent() is the hosting ActivityGroup; the same parent context is also used for the
		// alert dialog below.
		lmu = new LoginManageUtil(getParent());

		info_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,
						MemberUpdate.class));

			}
		});

		autoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while logged out shows a non-cancelable alert whose only button dismisses
				// it, then unchecks the box again.
				if (!DotNameDemo4Activity.isLogin) {
					AlertDialog alert = new AlertDialog.Builder(getParent())
							.setTitle("알림")
							.setMessage("로그인이 필요합니다.")
							.setPositiveButton(android.R.string.cancel, null)
							.setCancelable(false).create();
					alert.show();
					autoLogin.setChecked(false);
				}
			}
		});

		// When logged in, this stores the new value through LoginManageUtil and copies it to the
		// main screen's toggle. Setting the same state again on this box raises no further change
		// event.
		autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (DotNameDemo4Activity.isLogin) {
					userId = DotNameDemo4Activity.userId;
					lmu.updateAutoLogin(isChecked);
					SettingActivity.autoLogin.setChecked(isChecked);
					DotNameDemo4Activity.autoLoginTog.setChecked(isChecked);
				} else
					autoLogin.setChecked(false);
			}
		});

		// Only a logged-in user gets the account section and the checkbox listeners; otherwise the
		// section is hidden.
		if (DotNameDemo4Activity.isLogin) {
			afterLogin.setVisibility(View.VISIBLE);
			userId = DotNameDemo4Activity.userId;
			// If the stored value differs from the box's current state, this fires the change
			// listener above, which writes that same value back through lmu.updateAutoLogin.
			autoLogin.setChecked(lmu.isAutoLogin());
			AsyncSetting asyncSetting = new AsyncSetting(mPushChk, mEmailChk,
					mSmsChk, madEmailChk, madSmsChk, mDomainChk,
					SettingActivity.this);
			// The single action string "get_setting" goes to AsyncSetting together with all six
			// checkboxes and this activity.
			String current_set_list2[] = { "get_setting" };
			asyncSetting.execute(current_set_list2);

			// Every handler in this group passes all six boxes and "set_setting", so the task
			// receives the current state of every box, not just the one that was clicked.
			mPushChk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AsyncSetting asyncSetting = new AsyncSetting(mPushChk,
							mEmailChk, mSmsChk, madEmailChk, madSmsChk,
							mDomainChk, SettingActivity.this);
					String current_set_list[] = { "set_setting" };
					asyncSetting.execute(current_set_list);
				}
			});

			mEmailChk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AsyncSetting asyncSetting = new AsyncSetting(mPushChk,
							mEmailChk, mSmsChk, madEmailChk, madSmsChk,
							mDomainChk, SettingActivity.this);
					String current_set_list[] = { "set_setting" };
					asyncSetting.execute(current_set_list);
				}
			});

			mSmsChk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AsyncSetting asyncSetting = new AsyncSetting(mPushChk,
							mEmailChk, mSmsChk, madEmailChk, madSmsChk,
							mDomainChk, SettingActivity.this);
					String current_set_list[] = { "set_setting" };
					asyncSetting.execute(current_set_list);
				}
			});

			madEmailChk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AsyncSetting asyncSetting = new AsyncSetting(mPushChk,
							mEmailChk, mSmsChk, madEmailChk, madSmsChk,
							mDomainChk, SettingActivity.this);
					String current_set_list[] = { "set_setting" };
					asyncSetting.execute(current_set_list);
				}
			});

			madSmsChk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AsyncSetting asyncSetting = new AsyncSetting(mPushChk,
							mEmailChk, mSmsChk, madEmailChk, madSmsChk,
							mDomainChk, SettingActivity.this);
					String current_set_list[] = { "set_setting" };
					asyncSetting.execute(current_set_list);
				}
			});

			mDomainChk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AsyncSetting asyncSetting = new AsyncSetting(mPushChk,
							mEmailChk, mSmsChk, madEmailChk, madSmsChk,
							mDomainChk, SettingActivity.this);
					String current_set_list[] = { "set_setting" };
					asyncSetting.execute(current_set_list);
				}
			});
		} else {
			// The change listener sees the logged-out state and keeps the box unchecked without
			// calling lmu.
			autoLogin.setChecked(false);
			afterLogin.setVisibility(View.GONE);
		}
	}

	BroadcastReceiver mBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("kr.co.renrovan.app.notify_login")) {
				// A login broadcast repeats the full setup, which shows the section and loads the
				// settings again.
				initWiget();
			} else if (action.equals("kr.co.renrovan.app.notify_logout")) {
				// A logout broadcast only hides the section and unchecks auto-login; listeners
				// attached earlier stay in place on the hidden views.
				autoLogin.setChecked(false);
				afterLogin.setVisibility(View.GONE);

			}
		}

	};
}
