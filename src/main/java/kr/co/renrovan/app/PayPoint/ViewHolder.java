/*
 * Plain holder that pairs one CheckBox with one TextView and has no behavior.
 */
package kr.co.renrovan.app.PayPoint;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
	protected CheckBox mCheckBox;
	protected TextView mTextView;
}
