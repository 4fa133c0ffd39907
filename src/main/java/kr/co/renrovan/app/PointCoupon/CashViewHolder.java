package kr.co.renrovan.app.PointCoupon;

import android.widget.TextView;

/**
 * Holds the views of one list row, for coupon or point data.
 */
public class CashViewHolder
{
	// 쿠폰 데이터 들어갈 곳
	TextView mCoupon_name;
	TextView mDiscount;
	TextView mExpire_time;
	
	// 포인트 데이터 들어갈 곳
	TextView mCash_Point_date;
	TextView mCash_Point_save;
	TextView mCash_Point_use;
	TextView mCash_Point_name;
	TextView mCash_Point_nodate;

	

}
