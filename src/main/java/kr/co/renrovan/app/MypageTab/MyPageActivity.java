/*
 * Hosts the My Page tab as an activity group that swaps whole views instead of starting separate
 * screens. mOnClick maps each menu button to a child activity, usually the domain list with a mode
 * number in "admin_domain". goNextHistory starts that child through the local activity manager and
 * pushes its decor view. The static history list and group reference are shared with the child
 * activities, which call goNextHistory and back and read history.size() to know how deep they are.
 * back pops one view and finishes the group when none remain.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.PointCoupon.CalenderActivity;
import kr.co.renrovan.app.PointCoupon.Pointactivity;
import kr.co.renrovan.app.R;

public class MyPageActivity extends ActivityGroup {
	/**
	 * Mode numbers read by MyPossDomainListActivity, whose own copies of values 0 to 5 must stay
	 * equal to these.
	 */
	private static final int NAME_SERVER = 0;
	private static final int FORWORDING = 1;
	private static final int PARKING = 2;
	private static final int RENEW = 3;
	private static final int LOCK = 4;
	private static final int RECORD = 5;
	private static final int EVNET = 6;
	private static final int POINT = 6;	

	/**
	 * Set in onCreate; child activities reach the group through this field to push pages.
	 */
	public static MyPageActivity group = null;
	/**
	 * Page stack: index 0 is the main page, 1 a domain list, 2 a detail page; children compare its
	 * size against 2 and 3.
	 */
	public static ArrayList<View> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_layout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 그룹액티비티가 들어갈 리스트를 초기화
		history = new ArrayList<View>();
		group = this;

		// 첫 페이지로 MyPageActivity 을 넣어줌
		View view = inflater.inflate(R.layout.mypage_layout, null);
		history.add(view);
	}

	/**
	 * 버튼 클릭시 페이지를 변경함
	 * 
	 * @param v
	 *            : 클릭으로 인식된 뷰
	 */
	public void mOnClick(View v) {
		// 버튼 클릭시 로그인이 되어있는지 확인
		if(!DotNameDemo4Activity.isLogin && v.getId() != R.id.news_btn){
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setMessage(R.string.alert_login_need);
			alertDlg.setPositiveButton(R.string.button_ok, null);
			alertDlg.show();
		}else{
			// 클릭된 뷰의 아이디 값별로 지정
			Intent intent;
			switch (v.getId()) {
			case R.id.nameserver_btn:
				intent = new Intent(this, MyPossDomainListActivity.class);
				intent.putExtra("admin_domain", NAME_SERVER);
				goNextHistory("NameServer", intent);
				break;

			case R.id.forwording_btn:
				intent = new Intent(this, MyPossDomainListActivity.class);
				intent.putExtra("admin_domain", FORWORDING);
				goNextHistory("Forwording", intent);
				break;

			case R.id.parking_btn:
				intent = new Intent(this, MyPossDomainListActivity.class);
				intent.putExtra("admin_domain", PARKING);
				goNextHistory("Parking", intent);
				break;

			case R.id.renew_btn:
				intent = new Intent(this, MyPossDomainListActivity.class);
				intent.putExtra("admin_domain", RENEW);
				goNextHistory("Parking", intent);
				break;

			case R.id.lock_btn:
				intent = new Intent(this, MyPossDomainListActivity.class);
				intent.putExtra("admin_domain", LOCK);
				goNextHistory("Parking", intent);
				break;
			case R.id.Caldoid_btn:
				intent = new Intent(this, CalenderActivity.class);
			    goNextHistory("Event",intent);
			    break;
			case R.id.point_btn:
				intent = new Intent(this, Pointactivity.class);
				intent.putExtra("admin_domain", POINT);
				goNextHistory("Point",intent);
				break;
				
				
			case R.id.record_btn:
				intent = new Intent(this, MyPossDomainListActivity.class);
				intent.putExtra("admin_domain", RECORD);
				goNextHistory("Parking", intent);
				break;

			case R.id.question_btn:
				intent = new Intent(this, QuestionActivity.class);
				goNextHistory("Question", intent);
				break;

			case R.id.news_btn:
				intent = new Intent(this, NewsActivity.class);
				goNextHistory("News", intent);
				break;
			}
		}
	}
	
	/**
	 * 버튼 클릭시 다음 페이지로 넘어감
	 * @param id		: 스필레이할 형태를 인식하기 위한 id
	 * @param intent	: 다음 페이지로 변환해줄 인텐트
	 */
	public void goNextHistory(String id, Intent intent) {
		// FLAG_ACTIVITY_CLEAR_TOP is added to the caller's intent before the local activity
		// manager starts it under the given id.
		View view = getLocalActivityManager().startActivity(id,intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		group.replaceView(view);
	}

	/**
	 * history에 뷰를 추가하고 현재 페이지에 적용
	 * @param view	:다음 페이지로 적용될 뷰
	 */
	public void replaceView(View view) {
		history.add(view);
		Log.d("add history", history.size() + "");
		Animation animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		view.startAnimation(animIn);
		setContentView(view);
	}

	/**
	 * 백버튼 클릭시 history페이지를 뒤로 넘김
	 */
	public void back() {
		if (history.size() > 0) {
			Animation animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			// Pops the current page; if that empties the stack the group finishes, otherwise the
			// new top view is shown again with the slide-out animation.
			history.remove(history.size()-1);
			
			if(history.size() == 0){
				finish();
			}else{
				// 이전 페이지를 다시 보여줌
				history.get(history.size() - 1).startAnimation(animOut);
				setContentView(history.get(history.size() - 1));
			}
		}else{
			finish();
		}
	}
	
	/**
	 * 백 버튼 클릭시 동작
	 */
	public void onBackPressed(){
		group.back();
	}
}
