/*
 * Lists the user's domains for one My Page mode and routes a tapped domain to the matching detail
 * action. The mode comes from the "admin_domain" extra set by MyPageActivity. onCreate builds a
 * MyAdapter over the empty possDomain list and hands it, with the no-data layout, to
 * AsyncGetPossDomain. The adapter picks a row layout by mode, showing expiry text in renew mode
 * and a lock checkbox that calls AsyncSetLock in lock mode. Row taps push detail pages through
 * MyPageActivity.group, or in renew mode add the domain to a cart file, and a logout broadcast or
 * a resume while logged out pops this page.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncGetPossDomain;
import kr.co.renrovan.app.AsyncTasks.AsyncSetLock;
import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPossDomainListActivity extends Activity {
	/**
	 * Must match the values MyPageActivity puts in "admin_domain".
	 */
	private static final int NAME_SERVER = 0;
	private static final int FORWORDING = 1;
	private static final int PARKING = 2;
	private static final int RENEW = 3;
	private static final int LOCK = 4;
	private static final int RECORD = 5;

	/**
	 * Mode from the intent, -1 when the extra is missing, which selects the default row layout and
	 * matches no click case.
	 */
	private int which;
	/**
	 * The same list object the adapter holds, so rows added to it are what the list shows.
	 */
	public ArrayList<MyData> possDomain;

	/**
	 * 리스트 형태를 가지고 있는 클래스 <br>
	 * 리스트에 쓰일 형태를 매번 정의해줘야 함
	 */
	public static class MyData {
		/**
		 * Lock rows call equals on mLockState and renew rows print expiry and remaining days,
		 * while the single-argument constructor leaves those fields null.
		 */
		String mTag;
		String mExdate,mLockState;
		String mRemain;

		public MyData(String Tag, String Exdate, String Remain,String lockState) {
			mTag = Tag;
			mExdate = Exdate;
			mRemain = Remain;
			mLockState = lockState;
		}

		public MyData(String Tag) {
			mTag = Tag;
		}
	}

	/**
	 * 리스트 하나를 띄우는 클래스<br>
	 * findViewById를 남발하면 안되므로 뷰 홀더를 사용한 클래스
	 */
	class ViewHolder {
		/**
		 * mExpireView is looked up only in renew mode and mLockChk only in lock mode; in other
		 * modes they stay null.
		 */
		TextView mTextView;
		TextView mExpireView;
		CheckBox mLockChk;
	}

	/**
	 * 리스트를 보여주는 기본 아답터
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<MyData> mDataArr;
		LayoutInflater Inflater;
		/**
		 * Fixed in the constructor, so every recycled row was inflated from the layout of the same
		 * mode.
		 */
		int mWhich;

		MyAdapter(Context context, ArrayList<MyData> dataArr, int which) {
			mWhich = which;
			mContext = context;
			mDataArr = dataArr;
			Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public ArrayList<MyData> getItem() {
			return mDataArr;
		}

		@Override
		public int getCount() {
			return mDataArr.size();
		}

		@Override
		public MyData getItem(int position) {
			return mDataArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			ViewHolder vh;
			// Inflates the row and looks up its children only for a fresh row; a recycled row gets
			// its holder back from the view tag.
			if (convertView == null) {
				vh = new ViewHolder();
				if(mWhich == LOCK){
					convertView = Inflater.inflate(R.layout.poss_lock_list_content, parent, false);
				}else if(mWhich == RENEW){
					convertView = Inflater.inflate(R.layout.poss_renew_list_content, parent, false);
				}else{
					convertView = Inflater.inflate(R.layout.poss_list_content, parent, false);
				}
				vh.mTextView = (TextView) convertView.findViewById(R.id.poss_domain_txt);
				if (mWhich == RENEW){
					vh.mExpireView = (TextView) convertView.findViewById(R.id.expire_day_txt);
				}else if(mWhich == LOCK){
					vh.mLockChk = (CheckBox)convertView.findViewById(R.id.domain_lock_chk);
				}
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.mTextView.setText(mDataArr.get(pos).mTag);
			if (mWhich == RENEW){
				// Shows the expiry date followed by the remaining day count in parentheses.
				vh.mExpireView.setText("만료일:" + mDataArr.get(pos).mExdate + "(" + mDataArr.get(pos).mRemain + "일 남음)");
			}else if(mWhich == LOCK){
				Log.d("testtesttest", pos + " " + mDataArr.get(pos).mLockState + " " + mDataArr.get(pos).mTag);
				// Only "1" counts as locked; any other value leaves the box unchecked.
				if(mDataArr.get(pos).mLockState.equals("1")){
					vh.mLockChk.setChecked(true);
				}else{
					vh.mLockChk.setChecked(false);
				}
				final ViewHolder holder = vh;
				// The listener is set again on every bind because a recycled row may now stand for
				// a different position.
				vh.mLockChk.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The checkbox has already toggled when onClick runs, so this is the
						// requested new state.
						final boolean isChecked = holder.mLockChk.isChecked();
					    AsyncSetLock asyncSetLock = new AsyncSetLock(isChecked, getParent(), new AsyncSetLock.AsyncCallBack() {
							@Override
							public void success(String msg, JSONObject data) {
								// The state is stored only on success so later binds show it; on
								// fail the stored state is unchanged.
								if(isChecked){
									mDataArr.get(pos).mLockState = "1";
								}else{
									mDataArr.get(pos).mLockState = "0";
								}
							}
							@Override
							public void fail(String msg) {
							}
						});
					    asyncSetLock.execute(mDataArr.get(pos).mTag);
						
					}
				});
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		setContentView(R.layout.my_poss_domain_layout);

		which = intent.getIntExtra("admin_domain", -1);
		possDomain = new ArrayList<MyData>();

		MyAdapter adapter = new MyAdapter(this, possDomain, which);
		ListView list = (ListView) findViewById(R.id.my_poss_domain_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListViewItemClickListener());

		LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.my_poss_domain_no_data_layout);

		// The task receives the adapter and the no-data layout; this activity does not touch
		// either again.
		AsyncGetPossDomain asyncGetList = new AsyncGetPossDomain(adapter, getParent(), noDataLayout);
		asyncGetList.execute();
	}

	/**
	 * 홈 버튼 클릭시 첫 번째 탭으로 이동
	 * @param v	: 클릭되었다고 감지된 뷰
	 */
	public void onGoHomeClick(View v) {
		switch (v.getId()) {
		case R.id.my_poss_domain_gohome_btn:
			// Two levels up: this activity's parent is the group, whose parent is the tab
			// activity; tab 0 is the first tab.
			TabActivity tab = (TabActivity)getParent().getParent();
			tab.getTabHost().setCurrentTab(0);
			break;
		}
	}

	/**
	 * 로그아웃 알림을 받으면 페이지를 뒤로 돌림
	 */
	BroadcastReceiver mBR = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent intent) {
			if(intent.getAction().equals("kr.co.renrovan.app.notify_logout")){
				// Size 2 means main page plus this list, so one back() returns to the main page.
				if(MyPageActivity.history.size() == 2){
					MyPageActivity parent = (MyPageActivity)getParent();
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
		IntentFilter filter = new IntentFilter();
		filter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, filter);
		
		
		//리시버에 잡히지 않아도 로그인된 상태가 아니라면 1페이지 백해줌
		if(!DotNameDemo4Activity.isLogin){
			MyPageActivity parent = (MyPageActivity)getParent();
			parent.back();
		}
	}
	
	/**
	 * 리스트 아이템을 클릭시 해당 아이템에 대한 자세한 액티비티로 넘어가게함 
	 */
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Rows with an empty tag are ignored.
			if (!possDomain.get(position).mTag.equals("")) {
				Intent intent;

				// Lock mode has no case here; its rows act only through their checkbox.
				switch (which) {
				case NAME_SERVER:
					intent = new Intent(MyPossDomainListActivity.this, NameServerActivity.class);
					intent.putExtra("domain", possDomain.get(position).mTag);
					MyPageActivity.group.goNextHistory("NameServerDetail", intent);
					break;
					
				case FORWORDING:
					intent = new Intent(MyPossDomainListActivity.this, ForwordingActivity.class);
					intent.putExtra("domain", possDomain.get(position).mTag);
					MyPageActivity.group.goNextHistory("ForwordingDetail", intent);
					
					break;
					
				case PARKING:
					intent = new Intent(MyPossDomainListActivity.this, ParkingActivity.class);
					intent.putExtra("domain", possDomain.get(position).mTag);
					MyPageActivity.group.goNextHistory("ParkingDetail", intent);
					break;
					
				case RENEW:
					// Renew mode asks before adding the tapped domain to the local cart file.
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
					alertDlg.setMessage(String.format(getString(R.string.alert_msg_to_cart), possDomain.get(position).mTag));
					alertDlg.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							FileManager mPref = null;
							
							try {
								mPref = new FileManager(MyPossDomainListActivity.this, "cart_text.txt");
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							String tag = possDomain.get(position).mTag;
							JSONArray cartArr = null;
							boolean isAleadyExist = false;
							
							// The "_cartTag" array is read, and each entry's "_Tag" is compared
							// with the tapped tag to detect a duplicate.
							mPref.Ready("cartTag");
							try {
								cartArr = mPref.ReadJson().getJSONArray("_cartTag");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							for(int i=0; i<cartArr.length(); i++){
								try{
									if(tag.equals(cartArr.getJSONObject(i).getString("_Tag").toString())){
										isAleadyExist = true;
									}
								}catch(JSONException e){
									e.printStackTrace();
								}
							}
							
							AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
							// A duplicate is checked first, then a limit of 10 entries; only when
							// both pass is the tag written and committed.
							if(isAleadyExist){
								alertDlg.setMessage(R.string.alert_cart_exist);
								alertDlg.setPositiveButton(R.string.button_ok, null);
								alertDlg.show();
							}else if(cartArr.length() == 10){
								alertDlg.setMessage(R.string.alert_cart_full);
								alertDlg.setPositiveButton(R.string.button_ok, null);
								alertDlg.show();
							}else{
								mPref.WriteTagAndPeriod("cartTag", tag, 1, false,1);
								mPref.CommitWrite();
								mPref.EndReady();	
							}
						}
					});
					alertDlg.setNegativeButton(R.string.button_no, null);
					alertDlg.show();
					break;
					
				case RECORD:
					intent = new Intent(MyPossDomainListActivity.this, RecordActivity.class);
					intent.putExtra("domain", possDomain.get(position).mTag);
					MyPageActivity.group.goNextHistory("Record", intent);
					break;
				}
			}
		}
	}
	
	/**
	 * 백 버튼 클릭시 동작
	 */
	public void onBackPressed(){
		// Pops this list off the group's history.
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}
}
