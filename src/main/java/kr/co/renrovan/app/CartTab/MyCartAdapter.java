/*
 * Feeds a ListView of cart rows of five kinds, chosen by each MyCartData.mType (0 to 4), and keeps
 * a running price total in the static CartActivity.totalCost. getView inflates a layout per type,
 * caches its widgets in a ViewHolder stored on the view, and rebinds text on every call. Toggling
 * an item's checkbox adjusts the total, saves the checked flag to cart_text.txt through
 * FileManager, writes the new total into the row two from the end, and redraws. The summary row
 * (type 2) reads login state and coupon or point settings from the default SharedPreferences.
 */
package kr.co.renrovan.app.CartTab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.Modify.MemberUpdate;
import kr.co.renrovan.app.R;

public class MyCartAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MyCartData> mDataArr;
	/**
	 * Opened on cart_text.txt; each checkbox click loads, edits and rewrites that file through it.
	 */
	private FileManager mPref;
	private LayoutInflater Inflater;
	/**
	 * These five fields and coupon_value are refilled from preferences each time a summary row is
	 * bound.
	 */
	String cart_wish;
	int Coupon_point_id;
	String coupon_id, coupon_name, coupon_type, total_point;
	int coupon_value;

	/**
	 * Re-fetched at the top of every getView call.
	 */
	SharedPreferences sh;
	SharedPreferences.Editor editor;

	public MyCartAdapter(Context c, ArrayList<MyCartData> dataArr) {
		mContext = c;
		mDataArr = dataArr;
		Inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			mPref = new FileManager(mContext, "cart_text.txt");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mDataArr.size();
	}

	/**
	 * Hands out the backing list itself, so changes made through it show after
	 * notifyDataSetChanged.
	 */
	public ArrayList<MyCartData> getItem() {
		return mDataArr;
	}// 데이터 배열을 반환한다.

	@Override
	public MyCartData getItem(int position) {
		return mDataArr.get(position);
	}// position의 데이터를 반환한다.

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged after removing.
	 */
	public void removeItem(int position) {
		mDataArr.remove(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after removeItem.
		return position;
	}

	@Override
	public int getViewTypeCount() { // 겟 뷰 타입의 최대길이 +1을 반환한다.
		// Must cover every mType value 0 to 4 so a recycled view always has a holder filled for
		// its own type.
		return 5;
	}

	@Override
	public int getItemViewType(int position) { // 리스트에서 내가 쓰고있는 타입을 반환한다.
		return mDataArr.get(position).mType;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = sh.edit();
		int res = 0;
		final ViewHolder holder;

		if (convertView == null) { // 처음으로 쓰이는 레이아웃이면.
			holder = new ViewHolder();
			switch (mDataArr.get(pos).mType) { // 타입에 따라 로드하는 레이아웃을 다르게 해준다.
			case 0:
				res = R.layout.tag_layout;
				break;
			case 1:
				res = R.layout.cart_domain_layout;
				break;
			case 2:
				res = R.layout.total_cost_layout;
				break;
			case 3:
				res = R.layout.charge_btn;
				break;
			case 4:
				res = R.layout.nodata_cart_layout;
				break;
			}

			// Inflated with attachToRoot false, since the ListView attaches the row itself.
			convertView = Inflater.inflate(res, parent, false); // 인플레이트

			switch (mDataArr.get(pos).mType) { // 레이아웃들을 홀더와 연결한다.
			case 0:// 구분선일경우.
				holder.mTextView = (TextView) convertView.findViewById(R.id.tag_text);
				break;
			case 1: // 보통 할일일 경우.
				holder.mTextView = (TextView) convertView.findViewById(R.id.cart_domain_tag);
				holder.mPeriodView = (TextView) convertView.findViewById(R.id.cart_period);
				holder.mCostView = (TextView) convertView.findViewById(R.id.cart_cost);
				holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cart_checkbtn);
				holder.mCostDetailView = (TextView) convertView.findViewById(R.id.cart_cost_detail);
				break;
			case 2:
				holder.mCostView = (TextView) convertView.findViewById(R.id.total_cost);
				holder.mCoupon_pointView = (TextView) convertView.findViewById(R.id.coupon_point_detail);
				holder.ll_cart_member = (LinearLayout) convertView.findViewById(R.id.cost_member_update);
				holder.mButton3 = (Button) convertView.findViewById(R.id.member_update_activity);

				break;
			case 3:

				break;
			case 4:
				break;
			}

			// Storing the holder lets the else branch reuse the cached widgets instead of
			// searching the view again.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		} // 앞서 쓰인 레이아웃이면 리컨버트뷰를 사용한다.

		switch (mDataArr.get(pos).mType) { // 타입에따라 홀더에 적용된 레이아웃에 내용을 넣어준다.
		case 0:
			holder.mTextView.setText(mDataArr.get(pos).mText);
			break;
		case 1:
			holder.mTextView.setText(mDataArr.get(pos).mText);
			if (mDataArr.get(pos).dType == 1) {
				holder.mPeriodView.setText((mDataArr.get(pos).mPeriod) + "년 " + "연장");
			} else {
				holder.mPeriodView.setText((mDataArr.get(pos).mPeriod) + "년 " + "신규등록");
			}
			holder.mCostView.setText(mDataArr.get(pos).mCost);

			holder.mCheckBox.setChecked(mDataArr.get(pos).mChecked);
			// Percentage shown in the detail line: period 1 gives 0, any other period gives period
			// + 1, so 3 years shows "4%".
			int temp = mDataArr.get(pos).mPeriod == 1 ? 0 : (mDataArr.get(pos).mPeriod + 1);

			// Integer division strips a tenth-of-eleven share from the original price, e.g. 11000
			// shows as 10000, with "10%" passed as the last format argument.
			holder.mCostDetailView
					.setText(String.format(mContext.getString(R.string.cart_cost_detail),
							(mDataArr.get(pos).mOriginPrice * 10) / 11
							, mDataArr.get(pos).mPeriod, temp + "%", "10%"));

			//---------------상태 관리 코드----------------//
			if (holder.mCheckBox.isChecked()) {
				// Checked rows use strong colours and unchecked rows light grey; this runs on
				// every bind so a recycled view never keeps the previous row's colours.
				holder.mTextView.setTextColor(Color.GRAY);
				holder.mPeriodView.setTextColor(Color.BLUE);
				holder.mCostView.setTextColor(Color.RED);

			} else {
				holder.mTextView.setTextColor(Color.LTGRAY);
				holder.mPeriodView.setTextColor(Color.LTGRAY);
				holder.mCostView.setTextColor(Color.LTGRAY);

			}
			//---------------------------------------------//

			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The cost text is stored with the won suffix, so "15000원" becomes 15000
					// before being added or subtracted.
					int mCost = Integer.parseInt(mDataArr.get(pos).mCost.replace("원", ""));
					if (holder.mCheckBox.isChecked()) {
						// The total is static and shared with CartActivity, so each toggle must
						// add or subtract exactly once.
						CartActivity.totalCost += mCost;
						mDataArr.get(pos).mChecked = true;
					} // 체크되면서 가격을 추가함

					else {
						CartActivity.totalCost -= mCost;
						mDataArr.get(pos).mChecked = false;
					}// 가격을 제거함.

					// Ready must run first because it loads the file into FileManager's buffer
					// that CartCheckedChange edits.
					mPref.Ready("cartTag");

					// The file record is found by tag, period and its previous checked value, so
					// the in-file value must match what the row showed before the click.
					mPref.CartCheckedChange(mDataArr.get(pos).mText, mDataArr.get(pos).mPeriod,
							mDataArr.get(pos).mChecked);
					// CommitWrite overwrites the whole file with the edited buffer.
					mPref.CommitWrite();
					mPref.EndReady();
					// The total is written into the element two from the end, so the list must
					// keep the summary row there, e.g. with the charge button row last.
					mDataArr.get(mDataArr.size() - 2).mCost = CartActivity.totalCost + "원";

					// Redrawing rebinds the summary row so it shows the new total.
					notifyDataSetChanged();
				}
			});

			break;
		case 2: // 총합일경우.

			// Logged-out users do not see the member-update area.
			if (DotNameDemo4Activity.isLogin == false) {
				holder.ll_cart_member.setVisibility(holder.ll_cart_member.GONE);
			} else {
				holder.ll_cart_member.setVisibility(holder.ll_cart_member.VISIBLE);
			}
			// With the defaults ("nodata", 0, empty strings) the discount line below ends as "할인
			// 없음".
			cart_wish = sh.getString("cart_wish", "nodata");
			Coupon_point_id = sh.getInt("Coupon_point_id", 0);
			total_point = sh.getString("total_point", "");
			coupon_id = sh.getString("coupon_id", "nodata");
			coupon_name = sh.getString("coupon_name", "");
			coupon_value = sh.getInt("coupon_value", 0);
			coupon_type = sh.getString("coupon_type", "");

			// The listener is set again on every bind because recycled views keep the previous
			// row's listener.
			holder.mButton3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DotNameDemo4Activity.isLogin == false) {
						new AlertDialog.Builder(mContext).setTitle("알림").setMessage("로그인이 필요합니다.")
								.setPositiveButton(android.R.string.cancel, null) // 닫기버튼을 넣었다
								.setCancelable(false).create().show();
					} else {
						mContext.startActivity(new Intent(mContext, MemberUpdate.class));
					}

				}
			});

			// Only a "cart" source shows a discount: id 1 or 2 shows the point amount, id 3 shows
			// the coupon name, and anything else or an empty value shows "할인 없음".
			if (cart_wish.equals("cart")) {
				if (Coupon_point_id == 1) {
					if (total_point.equals("")) {
						holder.mCoupon_pointView.setText("할인 없음");
					} else {
						holder.mCoupon_pointView.setText("비현금성 포인트 : " + total_point + "원");
					}

				} else if (Coupon_point_id == 2) {
					if (total_point.equals("")) {
						holder.mCoupon_pointView.setText("할인 없음");
					} else {
						holder.mCoupon_pointView.setText("현금성 포인트 : " + total_point + "원");
					}

				} else if (Coupon_point_id == 3) {
					if (coupon_name.equals("")) {
						holder.mCoupon_pointView.setText("할인 없음");
					} else {
						holder.mCoupon_pointView.setText(coupon_name);
					}
				} else {
					holder.mCoupon_pointView.setText("할인 없음");
				}

			} else {
				holder.mCoupon_pointView.setText("할인 없음");
			}

			holder.mCostView.setText(mDataArr.get(pos).mCost);

			break;
		case 3:

			break;
		case 4:

			break;
		}

		return convertView;
	}

}
