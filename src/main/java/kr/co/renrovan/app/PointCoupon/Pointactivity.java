/*
 * Shows point, cash and coupon histories in three lists. onCreate starts one async task per list,
 * passing that list's adapter and the group parent. The static Point_total and cash_total views
 * are where those adapters write the balances. While resumed, it listens for the logout broadcast.
 * onResume also leaves through MyPageActivity.back() when nobody is logged in.
 */
package kr.co.renrovan.app.PointCoupon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncGetCash;
import kr.co.renrovan.app.AsyncTasks.AsyncGetCoupon;
import kr.co.renrovan.app.AsyncTasks.AsyncGetPoint;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.MypageTab.MyPageActivity;
import kr.co.renrovan.app.R;

/**
 * 포인트, 캐시, 쿠폰 내역 화면; 보유 금액은 각 어댑터가 Point_total, cash_total 에 쓴다.
 */
public class Pointactivity extends Activity
{

	/**
	 * These are static and reassigned on each onCreate, so they refer to the most recently created
	 * screen's views.
	 */
	public static TextView Point_total;
	public static TextView cash_total;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_layout);

		Point_total = (TextView) findViewById(R.id.point_total);
		cash_total = (TextView) findViewById(R.id.cash_total);

		PointListAdapter pointAdapter = new PointListAdapter(this, new ArrayList<PointListData>());
		((ListView) findViewById(R.id.point_list)).setAdapter(pointAdapter);

		CashListAdapter cashAdapter = new CashListAdapter(this, new ArrayList<CashListData>());
		((ListView) findViewById(R.id.cash_list)).setAdapter(cashAdapter);

		CouponListAdapter couponAdapter = new CouponListAdapter(this, new ArrayList<CouponListData>());
		((ListView) findViewById(R.id.coupon_list)).setAdapter(couponAdapter);

		// 내역 읽어 오기
		AsyncGetPoint asyncPoint = new AsyncGetPoint(pointAdapter, getParent());
		// The three tasks run independently, so lists and totals may fill in any order.
		asyncPoint.execute();
		AsyncGetCash asyncCash = new AsyncGetCash(cashAdapter, getParent());
		asyncCash.execute();
		AsyncGetCoupon asyncCoupon = new AsyncGetCoupon(couponAdapter, getParent());
		asyncCoupon.execute();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Registration happens in onResume, so the two calls stay paired; logout broadcasts sent
		// while paused are not received.
		unregisterReceiver(mBR);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, intentFilter);

		// 로그인이 필요한 화면
		if (!DotNameDemo4Activity.isLogin)
		{
			// The screen lives inside the MyPageActivity group, so leaving means popping the
			// group's history.
			MyPageActivity parent = (MyPageActivity) getParent();
			parent.back();
		}
	}

	@Override
	public void onBackPressed()
	{
		MyPageActivity parent = (MyPageActivity) getParent();
		parent.back();
	}

	BroadcastReceiver mBR = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("kr.co.renrovan.app.notify_logout"))
			{
				// Goes back only when MyPageActivity.history holds exactly two views; with a
				// deeper history nothing is popped here.
				if (MyPageActivity.history.size() == 2)
				{
					MyPageActivity parent = (MyPageActivity) getParent();
					parent.back();
				}
			}
		}
	};
}
