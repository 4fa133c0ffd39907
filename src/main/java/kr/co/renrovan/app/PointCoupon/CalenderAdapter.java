/*
 * Builds a Sunday-first month grid for a GridView-style adapter. It pads both ends with days from
 * the neighbouring months so the cell count is a multiple of 7. The constructor fills mDays once
 * through printMonth. getItem() hands out mEventArr for the caller to fill, and getView stamps
 * each cell by counting matching events. The adapter has to be notified after mEventArr changes so
 * cells are redrawn.
 */
package kr.co.renrovan.app.PointCoupon;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kr.co.renrovan.app.R;

/**
 * 출석이벤트 달력 아답타; 한 달을 일요일부터 7칸씩 채우고, 출석한 날에 도장을 보여준다.
 */
public class CalenderAdapter extends BaseAdapter
{

	Context mContext;
	int mCellId;
	/**
	 * 칸마다 { 일, 월(1~12), 년, 이번 달이면 1 }
	 */
	ArrayList<int[]> mDays;
	/**
	 * 출석한 날짜; AsyncGetEventList 가 채운다.
	 */
	ArrayList<CalenderListData> mEventArr;

	LayoutInflater Inflater;

	public CalenderAdapter(Context context, int textViewResourceId, int month, int year)
	{

		mContext = context;

		mCellId = textViewResourceId;

		mDays = new ArrayList<int[]>();

		mEventArr = new ArrayList<CalenderListData>();

		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		printMonth(month, year);
	}

	/**
	 * 앞쪽은 지난달 마지막 날들, 뒤쪽은 다음달 첫 날들로 주를 채운다.
	 */
	private void printMonth(int month, int year)
	{
		// month comes in 1-based (1~12) while Calendar months are 0-based.
		Calendar cal = new GregorianCalendar(year, month - 1, 1);
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) gets 3 leading cells
		// from the previous month.
		int trailingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;

		Calendar prev = (Calendar) cal.clone();
		// Adding -1 month to a January date rolls the year back and gives December, so cells show
		// the right month and year.
		prev.add(Calendar.MONTH, -1);
		int daysInPrevMonth = prev.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < trailingSpaces; i++)
		{
			// With 3 leading cells and a 30-day previous month, this gives days 28, 29 and 30.
			mDays.add(new int[] { daysInPrevMonth - trailingSpaces + 1 + i, prev.get(Calendar.MONTH) + 1, prev.get(Calendar.YEAR), 0 });
		}

		for (int i = 1; i <= daysInMonth; i++)
		{
			mDays.add(new int[] { i, month, year, 1 });
		}

		Calendar next = (Calendar) cal.clone();
		next.add(Calendar.MONTH, 1);
		// The outer % 7 makes this 0 when the grid is already full. For example, 3 + 31 = 34 cells
		// gives 7 - 6 = 1 extra cell, for 35.
		int leadingSpaces = (7 - mDays.size() % 7) % 7;
		for (int i = 1; i <= leadingSpaces; i++)
		{
			mDays.add(new int[] { i, next.get(Calendar.MONTH) + 1, next.get(Calendar.YEAR), 0 });
		}
	}

	@Override
	public int getCount()
	{

		return mDays.size();
	}

	public ArrayList<CalenderListData> getItem()
	{

		return mEventArr;
	}

	@Override
	public int[] getItem(int position)
	{

		return mDays.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		CalenderViewHoler holder;

		if (convertView == null)
		{
			convertView = Inflater.inflate(R.layout.calendar_day_cell, parent, false);
			holder = new CalenderViewHoler();
			// mCellId must be the id of the Button inside calendar_day_cell.
			holder.gridcell = (Button) convertView.findViewById(mCellId);
			holder.num_events_per_day = (TextView) convertView.findViewById(R.id.num_events_per_day);
			holder.stamp_img = (ImageView) convertView.findViewById(R.id.stamp_img);
			convertView.setTag(holder);
		}
		else{
			// Recycled cells keep their old text, colour and stamp, so every field is set again
			// below.
			holder = (CalenderViewHoler) convertView.getTag();
		}

		int[] day = mDays.get(position);
		holder.gridcell.setText(String.valueOf(day[0]));
		// 이번 달이 아닌 날은 흐리게
		if (day[3] == 1)
		{
			holder.gridcell.setTextColor(Color.BLACK);
		}
		else{
			holder.gridcell.setTextColor(Color.LTGRAY);
		}

		// CalenderListData 의 월, 일은 앞의 0이 빠져 있다
		int count = 0;
		for (CalenderListData event : mEventArr)
		{
			if (event.YY.equals(String.valueOf(day[2])) && event.MM.equals(String.valueOf(day[1])) && event.DD.equals(String.valueOf(day[0])))
			{
				count++;
			}
		}

		if (count > 0)
		{
			// Duplicate entries for the same date raise the count shown on the cell.
			holder.num_events_per_day.setText(String.valueOf(count));
			holder.stamp_img.setVisibility(View.VISIBLE);
		}
		else{
			holder.num_events_per_day.setText("");
			holder.stamp_img.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
