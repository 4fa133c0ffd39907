/*
 * Holds one coupon row: id, name, value, value type and checked flag. The two other constructors
 * only set the static point and cash totals, which the adapter parses on each render.
 */
package kr.co.renrovan.app.PayPoint;

public class Coupon_pointData{

    int mType;
	String mId;
	String mName;
    String mValue_Type;
    String mCost;
    public static String point_total;
    public static String cash_total;
    public boolean mChecked;
    public boolean Enable = true;
    int mValue;

	public Coupon_pointData(String id, String name,Integer value,String value_Type) {
		mId = id;
		mName = name;
        mValue = value;
        mValue_Type = value_Type;
	}
    public Coupon_pointData(int type, String cost) {
        point_total = cost;
    }
    public Coupon_pointData(String cost){
        cash_total = cost;
    }

    public boolean isVisibleWord() { return false; }
}
