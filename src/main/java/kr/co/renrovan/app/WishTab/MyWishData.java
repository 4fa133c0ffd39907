/*
 * Holds one wish-list row for the adapter: its type from 0 to 4, its text, date, cost text and
 * checked flag.
 */
package kr.co.renrovan.app.WishTab;

public class MyWishData {
    //아이템의 타입
    protected int mType;

    //아이템의 값들
    public String mText;
    protected String mDate;
    public String mCost;

    //아이템이 체크되어있는지 여부
    public boolean mChecked;

    public MyWishData (int Num, String Text, String Date, String Cost, boolean checked){
        mType = Num;
        mText = Text;
        mDate = Date;
        mCost = Cost;
        mChecked = checked;
    }

}
