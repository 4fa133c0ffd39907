/*
 * Holds one non-cash point row; the constructor order is type, date, use, total, msg, unlike
 * CashListData.
 */
package kr.co.renrovan.app.PointCoupon;

public class PointListData
{

	int    mType;
	String date, use, total, msg;

	public PointListData(int type, String date, String use, String total, String msg)
	{

		mType = type;

		this.date = date;
		this.total = total;
		this.use = use;
		this.msg = msg;
	}

}
