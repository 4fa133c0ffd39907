/*
 * Caches the child views of one inflated row. Only the fields matching the row's type are set, and
 * the rest stay null.
 */
package kr.co.renrovan.app.WishTab;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {

    protected TextView mTextView;
    protected TextView mDateView;
    protected TextView mCostView;
    protected Button mButton;

    protected LinearLayout ll_cart_member;
    protected Button mButton1;
    protected TextView mCoupon_pointView;

    //mListView 속성 중 하나인 CheckBox 추가
    protected CheckBox mCheckBox;

}
