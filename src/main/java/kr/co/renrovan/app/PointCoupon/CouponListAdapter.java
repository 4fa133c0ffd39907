/*
 * Turns CouponListData rows into list views for coupons. For each new view, getView inflates a
 * coupon row and a no-data view. It returns the no-data view with a message when the row's
 * coupon_name is the "0" marker, and the filled coupon row otherwise.
 */
package kr.co.renrovan.app.PointCoupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.R;

public class CouponListAdapter extends BaseAdapter
{

	Context				  mContext;
	ArrayList<CouponListData> mDataArr;

	LayoutInflater Inflater;

	CouponListAdapter(Context context, ArrayList<CouponListData> data)
	{

		mContext = context;

		mDataArr = data;

		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount()
	{

		return mDataArr.size();
	}

	@Override
	public int getItemViewType(int position)
	{

		return mDataArr.get(position).mType;
	}

	@Override
	public int getViewTypeCount()
	{

		// Declares three view types, so each row's mType, which getItemViewType returns, must lie
		// in 0 to 2 for view recycling.
		return 3;
	}

	public ArrayList<CouponListData> getItem()
	{

		return mDataArr;
	}

	@Override
	public CouponListData getItem(int position)
	{

		return mDataArr.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		final int pos = position;

		CouponViewHolder holder;
		CouponViewHolder holder2;

		View ConvertView = convertView;

		if (convertView == null)
		{

			LayoutInflater Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			holder = new CouponViewHolder();
			holder2 = new CouponViewHolder();

			// Coupon rows use type 2, which inflates both layouts.
			switch (mDataArr.get(pos).mType)
			{

				case 2:

					convertView = Inflater.inflate(R.layout.coupon_list_content, parent, false);
					ConvertView = Inflater.inflate(R.layout.coupon_nodata_content, parent, false);

					holder2.mCoupon_name2 = ((TextView) ConvertView.findViewById(R.id.Cp_name) );

					holder.mCoupon_name = ((TextView) convertView.findViewById(R.id.Cp_name) );
					holder.mDiscount = ((TextView) convertView.findViewById(R.id.Cp_time) );
					holder.mExpire_time = ((TextView) convertView.findViewById(R.id.Cp_id) );
					
					break;
				

				

			}

			convertView.setTag(holder);// 값 홀더 값을 준다.
			ConvertView.setTag(holder2);// 값 홀더 값을 준다.

		}
		else{

			holder = (CouponViewHolder) convertView.getTag();
			// Both holders are read from the recycled view's tag, since ConvertView still equals
			// convertView.
			holder2 = (CouponViewHolder) ConvertView.getTag();

		}


		// 쿠폰이 없을 경우 홀더 2의 안내 문구를 보여준다.

		if (mDataArr.get(pos).coupon_name.equals("0"))
		{
			holder2.mCoupon_name2.setText("등록된 쿠폰이 없습니다.");
		}
		else{
			
			// The shown name comes from coupon_name2, while coupon_name only serves as the empty
			// marker checked above; the discount value gets 원 appended.
			holder.mCoupon_name.setText(mDataArr.get(pos).coupon_name2);
			
			holder.mDiscount.setText(mDataArr.get(pos).discount_valu + "원");
			holder.mExpire_time.setText(mDataArr.get(pos).expire_time);
			ConvertView = convertView;

		}

		return ConvertView;
	}

}
