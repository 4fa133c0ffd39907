/*
 * Turns PointListData rows into list views of non-cash point history, in the same way as the cash
 * adapter but for rows of type 1. For each new view, getView inflates a history row and a no-data
 * view. It returns the message view when the row's date is "0". Otherwise it fills the row and
 * writes a red-highlighted balance sentence into Pointactivity's static Point_total view, which
 * each bound row overwrites.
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

public class PointListAdapter extends BaseAdapter
{

	int			   mWhich;
	Context mContext2;
	ArrayList<PointListData> mDataArr2;
	public static String point_adapter_total;
	
	TextView Point_total;

	LayoutInflater Inflater2;


	Context				  mContext;
	ArrayList<PointListData> mDataArr;

	LayoutInflater Inflater;

	public PointListAdapter( Context context, ArrayList<PointListData> dataArr)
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

	@Override
	public int getViewTypeCount()
	{

		// Declares three view types; rows here are type 1, which is inside the 0 to 2 range this
		// count allows.
		return 3;
	}

	public ArrayList<PointListData> getItem()
	{

		return mDataArr;
	}

	@Override
	public PointListData getItem(int position)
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
		PointViewHolder holder;
		PointViewHolder holder2;

		View ConvertView = convertView;

		if (convertView == null)
		{


			LayoutInflater Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new PointViewHolder();
			holder2 = new PointViewHolder();

			switch (mDataArr.get(pos).mType)
			{

			case 1 :

				convertView = Inflater.inflate(R.layout.cash_list_content, parent, false);
				ConvertView = Inflater.inflate(R.layout.coupon_nodata_content, parent, false);
				
				holder2.mCash_Point_nodate = (TextView)ConvertView.findViewById(R.id.Cp_name);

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

			holder = (PointViewHolder) convertView.getTag();
			// Both holders are taken from the recycled view's tag, which is whichever holder was
			// set on the view returned earlier for that slot.
			holder2 = (PointViewHolder) convertView.getTag();
				
       
		}


		if (mDataArr.get(pos).date.equals("0"))
		{
			holder2.mCash_Point_nodate.setText("적립된 비현금성 포인트가 없습니다.");
		}
		else{
			holder.mCash_Point_date.setText(mDataArr.get(pos).date);
			
			String val_temp = "고객님의 비현금성 포인트는 " + mDataArr.get(pos).total + "원,";
			
			int temp_total = mDataArr.get(pos).total.length();
			
			SpannableString sp = new SpannableString(val_temp);
			
            // The prefix "고객님의 비현금성 포인트는 " is 15 characters, so the span starts at 15 and ends at
            // length+16 to include the trailing 원. A total of "300" colours indices 15 to 19,
            // exclusive.
            sp.setSpan(new ForegroundColorSpan(Color.RED),  15, temp_total+16, 0);
			Pointactivity.Point_total.setText(sp);
			
         
			// A leading minus sends the amount to the use column and clears save; otherwise the
			// amount fills save. An empty use string makes charAt(0) throw.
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
