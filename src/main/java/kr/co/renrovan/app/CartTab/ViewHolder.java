/*
 * Caches the widgets of one inflated cart row so that rebinding a recycled row needs no view
 * lookups. Each row type fills only some of these fields.
 */
package kr.co.renrovan.app.CartTab;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
	protected TextView mTextView;
	protected CheckBox mCheckBox;
	protected TextView mPeriodView;
	protected TextView mCostView;
	protected TextView mCoupon_pointView;
	protected TextView mCostDetailView;
	protected Button mButton;
	protected Button mButton2;
	protected LinearLayout ll_cart_member;
	protected Button mButton3;
}
