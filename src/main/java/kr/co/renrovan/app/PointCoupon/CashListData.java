/*
 * Holds one cash-point row; the constructor order is type, total, use, msg, date, and date "0"
 * marks no data.
 */
package kr.co.renrovan.app.PointCoupon;

public class CashListData
{
	int    mType;
	String date, total, use, msg;

	public CashListData(int type, String total, String use, String msg, String date)
	{

		mType = type;

		this.total = total;
		this.use = use;
		this.msg = msg;
		this.date = date;
	}

}
