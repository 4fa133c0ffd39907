/*
 * Caches a coupon row's name, discount and expiry views, plus the empty-message view.
 */
package kr.co.renrovan.app.PointCoupon;

import android.widget.TextView;

public class CouponViewHolder
{

	TextView mCoupon_name;
	TextView mDiscount;
	TextView mExpire_time;
	
	TextView mCoupon_name2;

}
