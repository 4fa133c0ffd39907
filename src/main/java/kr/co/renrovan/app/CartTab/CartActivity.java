package kr.co.renrovan.app.CartTab;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncCartCost;
import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.PayPoint.Coupon_pointLayout;
import kr.co.renrovan.app.R;

/*
 * 장바구니 탭. 할인(쿠폰/포인트) 화면을 안에 띄우는 그룹 액티비티.
 * 목록은 cart_text.txt와 서버 가격으로 AsyncCartCost가 채운다.
 */
public class CartActivity extends ActivityGroup {

	/**
	 * Static, so every CartActivity shares one total, one price list and one ready flag.
	 */
	public static int totalCost;										// 체크된 도메인의 결제금액 합계
	public static ArrayList<MyCost> myCost = new ArrayList<MyCost>();	// tld별 1~10년 가격
	/**
	 * While false, item clicks, long clicks and both buttons do nothing; reload() sets it back to
	 * false.
	 */
	public static boolean isAsyncEnd;									// 가격과 totalCost가 준비되었는지 여부

	private ArrayList<View> history;
	private ArrayList<MyCartData> cartData;
	private MyCartAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		history = new ArrayList<View>();
		View view = inflater.inflate(R.layout.cart_layout, null);

		cartData = new ArrayList<MyCartData>();
		adapter = new MyCartAdapter(this, cartData);
		listView = (ListView) view.findViewById(R.id.cart_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(periodListener);
		listView.setOnItemLongClickListener(deleteListener);

		// 첫 페이지로 장바구니 목록을 넣어줌
		history.add(view);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 검색 결과나 기간연장에서 카트에 담기므로 탭이 보일 때마다 다시 읽음
		reload();
	}

	/* 목록을 처음 모양으로 되돌리고 가격과 카트 파일을 다시 읽음 */
	private void reload() {
		cartData.clear();
		myCost.clear();
		totalCost = 0;
		isAsyncEnd = false;
		// Row types here: 0 header, 1 domain, 2 total, 3 buttons, 4 empty marker; only type 1 rows
		// react to clicks.
		cartData.add(new MyCartData(0, "장바구니", 0, "", false, 0, 0));
		cartData.add(new MyCartData(4, "", 0, "", false, 0, 0));			// 데이터 없음 (카트에 항목이 있으면 AsyncCartCost가 지움)
		cartData.add(new MyCartData(2, "결제금액", 0, "0원", false, 0, 0));	// 합계 (size-2)
		cartData.add(new MyCartData(3, "", 0, "", false, 0, 0));			// 버튼 (size-1)
		adapter.notifyDataSetChanged();

		new AsyncCartCost(adapter, this).execute("domain_cost");
	}

	/* 도메인을 누르면 기간(1~10년)을 고름 */
	AdapterView.OnItemClickListener periodListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!isAsyncEnd || cartData.get(position).mType != 1)
				return;

			final String tag = cartData.get(position).mText;
			// Item index is 0-based, so picking the third entry "3년" stores a period of which + 1
			// = 3.
			String[] periods = new String[10];
			for (int i = 0; i < periods.length; i++)
				periods[i] = (i + 1) + "년";

			new AlertDialog.Builder(CartActivity.this)
					.setTitle(tag)
					.setItems(periods, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FileManager mPref = null;
							try {
								mPref = new FileManager(CartActivity.this, "cart_text.txt");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Ready, change, CommitWrite, EndReady run in this order, and reload
							// comes last so the list is rebuilt from the updated cart.
							mPref.Ready("cartTag");
							mPref.CartPeriodChange(tag, which + 1);
							mPref.CommitWrite();
							mPref.EndReady();
							reload();
						}
					}).show();
		}
	};

	/* 도메인을 길게 누르면 카트에서 삭제 */
	AdapterView.OnItemLongClickListener deleteListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (!isAsyncEnd || cartData.get(position).mType != 1)
				return false;

			final String tag = cartData.get(position).mText;
			new AlertDialog.Builder(CartActivity.this)
					.setMessage(tag + " 도메인을 카트에서 삭제하시겠습니까?")
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ArrayList<String> tags = new ArrayList<String>();
							tags.add(tag);
							// A single-domain delete goes through the same path as the
							// multi-select delete button.
							deleteTags(tags);
						}
					})
					.setNegativeButton(R.string.button_no, null)
					.show();
			// Returning true consumes the long click, so the period dialog from the normal click
			// does not also open.
			return true;
		}
	};

	/* cart_text.txt에서 도메인들을 지우고 다시 읽음 */
	private void deleteTags(ArrayList<String> tags) {
		FileManager mPref = null;
		try {
			mPref = new FileManager(this, "cart_text.txt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPref.Ready("cartTag");
		for (String tag : tags)
			mPref.DeleteTag(tag);
		mPref.CommitWrite();
		mPref.EndReady();
		reload();
	}

	/* 선택 삭제 버튼 (charge_btn) */
	public void onDeleteClick(View v) {
		if (!isAsyncEnd)
			return;
		ArrayList<String> tags = new ArrayList<String>();
		for (MyCartData data : cartData) {
			if (data.mType == 1 && data.mChecked)
				tags.add(data.mText);
		}
		// Nothing checked means nothing is written and the list is not reloaded.
		if (tags.size() == 0) {
			showAlert("선택된 도메인이 없습니다.");
		} else {
			deleteTags(tags);
		}
	}

	/* 할인 적용 버튼 (charge_btn): 체크된 도메인으로 쿠폰/포인트 화면을 띄움 */
	public void onDiscountClick(View v) {
		if (!isAsyncEnd)
			return;
		if (!DotNameDemo4Activity.isLogin) {
			showAlert(getString(R.string.alert_login_need));
			return;
		}

		// "Value" = 신규/연장 ; 도메인 ; tld (여러 개는 ','로 이어붙임)
		StringBuilder type = new StringBuilder();
		StringBuilder tag = new StringBuilder();
		StringBuilder tld = new StringBuilder();
		for (MyCartData data : cartData) {
			if (data.mType == 1 && data.mChecked) {
				// dType 1 becomes "renew", anything else "reg"; the three lists stay in the same
				// order.
				type.append(data.dType == 1 ? "renew," : "reg,");
				tag.append(data.mText + ",");
				// The tld is everything after the first dot: "abc.co.kr" gives "co.kr". With no
				// dot, indexOf is -1 and the whole name is used.
				tld.append(data.mText.substring(data.mText.indexOf(".") + 1) + ",");
			}
		}
		if (tag.length() == 0) {
			showAlert("할인을 적용할 도메인을 선택해 주세요.");
			return;
		}

		Intent intent = new Intent(this, Coupon_pointLayout.class);
		intent.putExtra("Backpress", "CartActivity");
		// For a new "a.com" and a renewed "b.co.kr": "reg,renew,;a.com,b.co.kr,;com,co.kr,". Each
		// part keeps its trailing comma.
		intent.putExtra("Value", type + ";" + tag + ";" + tld);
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
		// extras instead of showing the old instance.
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
