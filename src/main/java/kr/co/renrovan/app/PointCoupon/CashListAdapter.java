/*
 * Turns CashListData rows into list views of cash-point history. For each new view, getView
 * inflates a history row and a no-data message view. It returns the message view when the row's
 * date is the "0" marker, and otherwise fills and returns the row. Filling a row also writes a
 * red-highlighted balance sentence into Pointactivity's static cash_total view, so the last row
 * bound sets the shown total.
 */
package kr.co.renrovan.app.PointCoupon;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.R;

public class CashListAdapter extends BaseAdapter
{

	int	  mWhich;

	Context				  mContext;
	ArrayList<CashListData> mDataArr;

	LayoutInflater Inflater;

	public CashListAdapter(Context context, ArrayList<CashListData> dataArr)
	{

		mContext = context;

		mDataArr = dataArr;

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

	/**
	 * Returns the backing list itself, the same object that was passed to the constructor.
	 */
	public ArrayList<CashListData> getItem()
	{

		return mDataArr;
	}

	@Override
	public CashListData getItem(int position)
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
		CashViewHolder holder;
		CashViewHolder holder2;

		View ConvertView = convertView;

		// Both layouts are inflated for every new view and each gets its own holder as its tag,
		// but only one of the two is returned.
		if (convertView == null)
		{

			LayoutInflater Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new CashViewHolder();
			holder2 = new CashViewHolder();

			switch (mDataArr.get(pos).mType)
			{

			case 0:

				convertView = Inflater.inflate(R.layout.cash_list_content, parent, false);
				ConvertView = Inflater.inflate(R.layout.coupon_nodata_content, parent, false);

				holder2.mCash_Point_nodate = (TextView) ConvertView.findViewById(R.id.Cp_name);

				holder.mCash_Point_date = (TextView) convertView.findViewById(R.id.Cash_Point_date);

				holder.mCash_Point_save = (TextView) convertView.findViewById(R.id.Cash_Point_save);

				holder.mCash_Point_use = (TextView) convertView.findViewById(R.id.Cash_Point_use);

				holder.mCash_Point_name = (TextView) convertView.findViewById(R.id.Cash_Point_name);

				break;


			}

			convertView.setTag(holder);
			ConvertView.setTag(holder2);

		}
		else{

			holder = (CashViewHolder) convertView.getTag();
			// ConvertView still equals convertView here, so both holders come from the recycled
			// view's own tag.
			holder2 = (CashViewHolder) ConvertView.getTag();

		}

		if (mDataArr.get(pos).date.equals("0"))
		{
			holder2.mCash_Point_nodate.setText("적립된 현금성 포인트가 없습니다.");
		}
		else{
			
			holder.mCash_Point_date.setText(mDataArr.get(pos).date);
			
			String val_temp = "현금성 포인트는 " + mDataArr.get(pos).total + "원 보유하고 있습니다.";
			
			int temp_total = mDataArr.get(pos).total.length();

			SpannableString sp = new SpannableString(val_temp);// 보유 금액 색깔 변화 주기

			// The prefix before the total is 9 characters, so the span runs from 9 to length+10 to
			// colour the total and the trailing 원. For a total of "1500" it covers indices 9 to
			// 14, exclusive.
			sp.setSpan(new ForegroundColorSpan(Color.RED), 9, temp_total+10, 0);
			Pointactivity.cash_total.setText(sp);

			// A leading minus marks a deduction, which goes in the use column; anything else goes
			// in the save column. use must be non-empty, or charAt(0) throws.
			if (mDataArr.get(pos).use.charAt(0) == '-')
			{
				holder.mCash_Point_save.setText("");
				holder.mCash_Point_use.setText(mDataArr.get(pos).use);
			}
			else{
				holder.mCash_Point_save.setText(mDataArr.get(pos).use);
				holder.mCash_Point_use.setText("");
			}

			holder.mCash_Point_name.setText(mDataArr.get(pos).msg);
			ConvertView = convertView;

        }
		return ConvertView;
	}

}
