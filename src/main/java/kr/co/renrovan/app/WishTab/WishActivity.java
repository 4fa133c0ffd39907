package kr.co.renrovan.app.WishTab;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncStamp;
import kr.co.renrovan.app.AsyncTasks.AsyncStampDelete;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.PayPoint.Coupon_pointLayout;
import kr.co.renrovan.app.R;

/*
 * 위시리스트 탭. 할인(쿠폰/포인트) 화면을 안에 띄우는 그룹 액티비티.
 * 목록은 로그인한 경우에만 서버에서 AsyncStamp로 받아온다 (세션 쿠키가 필요함).
 */
public class WishActivity extends ActivityGroup {

	public static int totalCost;		// 체크된 도메인의 결제금액 합계
	/**
	 * Static and shared, like the total above.
	 */
	public static boolean isAsyncEnd;	// false면 목록을 다시 받아와야 함 (위시 추가 시 MyListAdapter가 false로 바꿈)

	private ArrayList<View> history;
	private ArrayList<MyWishData> wishData;
	private MyWishAdapter adapter;
	private ListView listView;
	private TextView loginNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		history = new ArrayList<View>();
		View view = inflater.inflate(R.layout.wish_layout, null);
		loginNote = (TextView) view.findViewById(R.id.wish_login_note);

		wishData = new ArrayList<MyWishData>();
		adapter = new MyWishAdapter(this, wishData);
		listView = (ListView) view.findViewById(R.id.wish_list);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(deleteListener);
		// Starts stale so the first resume while logged in loads the list.
		isAsyncEnd = false;

		// 첫 페이지로 위시리스트 목록을 넣어줌
		history.add(view);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.renrovan.app.notify_login");
		intentFilter.addAction("kr.co.renrovan.app.notify_logout");
		// Login or logout while paused is not received; onResume checks isLogin instead.
		registerReceiver(mBR, intentFilter);

		if (DotNameDemo4Activity.isLogin) {
			// Unlike the cart tab, the list is fetched again only when marked stale.
			if (!isAsyncEnd)
				reload();
		} else {
			clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBR);
	}

	BroadcastReceiver mBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("kr.co.renrovan.app.notify_login")) {
				reload();
			} else if (action.equals("kr.co.renrovan.app.notify_logout")) {
				clear();
			}
		}
	};

	/*
	 * 목록을 처음 모양(5행)으로 되돌리고 서버에서 다시 받아옴.
	 * AsyncStampDelete는 목록이 4행이 되면 1번에 데이터 없음 행을 다시 넣으므로 고정 행은 5개여야 한다.
	 */
	private void reload() {
		wishData.clear();
		totalCost = 0;
		wishData.add(new MyWishData(0, "위시리스트", "", "", false));
		wishData.add(new MyWishData(4, "", "", "", false));			// 데이터 없음 (항목이 있으면 AsyncStamp가 지움)
		wishData.add(new MyWishData(0, "결제 정보", "", "", false));
		wishData.add(new MyWishData(2, "결제금액", "", "0원", false));	// 합계 (size-2)
		wishData.add(new MyWishData(3, "", "", "", false));			// 버튼 (size-1)
		adapter.notifyDataSetChanged();
		// The login note and the list are never shown together.
		loginNote.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		// The fetch passes position -1 and no domain; the delete call below passes the row and its
		// domain.
		new AsyncStamp(-1, adapter, null, null, this).execute("domain_stamp_get");
	}

	/* 로그아웃 상태: 목록을 비우고 서버에는 묻지 않음 */
	private void clear() {
		wishData.clear();
		totalCost = 0;
		// Marks the list stale so the next login or resume fetches it again.
		isAsyncEnd = false;
		adapter.notifyDataSetChanged();
		listView.setVisibility(View.GONE);
		loginNote.setVisibility(View.VISIBLE);
	}

	/* 도메인을 길게 누르면 위시리스트에서 삭제 */
	AdapterView.OnItemLongClickListener deleteListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			if (!isAsyncEnd || wishData.get(position).mType != 1)
				return false;

			final String text = wishData.get(position).mText;
			new AlertDialog.Builder(WishActivity.this)
					.setMessage(text + " 도메인을 위시리스트에서 삭제하시겠습니까?")
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// "abc.co.kr" -> 도메인 "abc", tld "co.kr"
							AsyncStamp delStamp = new AsyncStamp(position, adapter, text.substring(0, text.indexOf(".")),
									text.substring(text.indexOf(".") + 1), WishActivity.this);
							delStamp.execute("domain_stamp_delete");
						}
					})
					.setNegativeButton(R.string.button_no, null)
					.show();
			// Returning true consumes the long click.
			return true;
		}
	};

	/* 선택 삭제 버튼 (charge_btn): 체크된 도메인들을 삭제 */
	public void onDeleteClick(View v) {
		if (!isAsyncEnd)
			return;
		// AsyncStampDelete는 뒤에서부터 지우므로 위치는 오름차순, 선택되지 않은 행은 -1
		int size = wishData.size();
		// Arrays are indexed by row. With rows 2 and 4 checked out of 7, pos is
		// {-1,-1,2,-1,4,-1,-1} and the other tag/tld slots stay null.
		int[] pos = new int[size];
		String[] tag = new String[size];
		String[] tld = new String[size];
		boolean isSelected = false;
		for (int i = 0; i < size; i++) {
			pos[i] = -1;
			if (wishData.get(i).mType == 1 && wishData.get(i).mChecked) {
				String text = wishData.get(i).mText;
				pos[i] = i;
				tag[i] = text.substring(0, text.indexOf("."));
				tld[i] = text.substring(text.indexOf(".") + 1);
				isSelected = true;
			}
		}
		if (!isSelected) {
			showAlert("선택된 도메인이 없습니다.");
			return;
		}
		AsyncStampDelete delStamp = new AsyncStampDelete(pos, adapter, tag, tld, this);
		delStamp.execute();
	}

	/* 할인 적용 버튼 (charge_btn): 체크된 도메인으로 쿠폰/포인트 화면을 띄움 */
	public void onDiscountClick(View v) {
		if (!isAsyncEnd)
			return;

		// "Value" = 신규 ; 도메인 ; tld (여러 개는 ','로 이어붙임)
		StringBuilder tag = new StringBuilder();
		StringBuilder tld = new StringBuilder();
		for (MyWishData data : wishData) {
			if (data.mType == 1 && data.mChecked) {
				tag.append(data.mText + ",");
				tld.append(data.mText.substring(data.mText.indexOf(".") + 1) + ",");
			}
		}
		if (tag.length() == 0) {
			showAlert("할인을 적용할 도메인을 선택해 주세요.");
			return;
		}

		Intent intent = new Intent(this, Coupon_pointLayout.class);
		intent.putExtra("Backpress", "WishActivity");
		// Always one "reg" for all domains, e.g. "reg;a.com,b.net,;com,net,".
		intent.putExtra("Value", "reg;" + tag + ";" + tld);
		goNextHistory("Coupon_point", intent);
	}

	private void showAlert(String msg) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setMessage(msg);
		alertDlg.setPositiveButton(R.string.button_ok, null);
		alertDlg.show();
	}

	/**
	 * 다음 페이지를 그룹 안에 띄움
	 * @param id		: 띄울 화면을 구분하기 위한 id
	 * @param intent	: 다음 페이지로 변환해줄 인텐트
	 */
	public void goNextHistory(String id, Intent intent) {
		// Reusing the id with CLEAR_TOP makes the manager start the screen again with the new
		// extras.
		View view = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view);
	}

	/* history에 뷰를 추가하고 현재 페이지에 적용 */
	public void replaceView(View view) {
		history.add(view);
		Log.d("add history", history.size() + "");
		Animation animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		view.startAnimation(animIn);
		setContentView(view);
	}

	/*
	 * 이전 페이지로 돌아감. 닫힌 할인 화면도 그룹 안에서는 resume 상태로 남아
	 * (로그아웃 때) back()을 부를 수 있으므로 첫 페이지는 빼지 않는다.
	 */
	public void back() {
		// The first page is never removed, so extra calls do nothing.
		if (history.size() > 1) {
			Animation animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			history.remove(history.size() - 1);
			history.get(history.size() - 1).startAnimation(animOut);
			setContentView(history.get(history.size() - 1));

			// 할인 화면은 back()을 부른 뒤에 할인 내용을 저장하므로 합계 행은 그 다음에 다시 그림
			listView.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// At the list page, back leaves the tab activity.
		if (history.size() > 1)
			back();
		else
			finish();
	}
}
