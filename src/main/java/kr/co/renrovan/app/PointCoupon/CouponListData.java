/*
 * Holds one coupon row for CouponListAdapter: coupon_name "0" marks the empty placeholder,
 * coupon_name2 is the shown name, and mTag is not set here.
 */
package kr.co.renrovan.app.PointCoupon;

public class CouponListData
{

	int    mType;
	String discount_type, discount_valu, coupon_name, expire_time, coupon_name2;
	String mTag;

	public CouponListData(int type, String expire_time, String coupon_name, String coupon_name2, String discount_valu, String discount_type)
	{

		mType = type;

		this.expire_time = expire_time;
		this.coupon_name = coupon_name;
		this.coupon_name2 = coupon_name2;
		this.discount_valu = discount_valu;
		this.discount_type = discount_type;
	}

}
