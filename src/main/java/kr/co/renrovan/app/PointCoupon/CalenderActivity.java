/*
 * Shows the attendance-event calendar for the phone's current month. onCreate reads the year and
 * month from the device clock and builds a CalenderAdapter for them. It then sets the header,
 * attaches the adapter to the grid and starts AsyncGetEventList with that same adapter, so event
 * data is loaded after the grid is shown. Back presses go to the hosting MyPageActivity instead of
 * finishing this screen.
 */
package kr.co.renrovan.app.PointCoupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import kr.co.renrovan.app.AsyncTasks.AsyncGetEventList;
import kr.co.renrovan.app.MypageTab.MyPageActivity;
import kr.co.renrovan.app.R;

/**
 * 출석이벤트 달력 화면
 */
@SuppressLint("SimpleDateFormat")
public class CalenderActivity extends Activity implements View.OnClickListener
{
	private static final String tag = "MyCalendarActivity";
	private TextView currentMonth;
	private GridView calendarView;
	private CalenderAdapter adapter;// 여기서 사용자 달력 아답타 클래스를 불러다 사용합니다.
	private Calendar _calendar;
	@SuppressLint("NewApi")
	private int month, year;
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	private final DateFormat dateFormatter = new DateFormat();
	private static final String dateTemplate = "yyyy MMMM", dateTemplate1 = "yyyy", dateTemplate2 = "MMMM";
	private Button url_button;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stamp_event);

		// 핸드폰 시간 해당년도, 달 가지고 오기
		_calendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is zero-based, so 1 is added: in March it returns 2 and month becomes 3,
		// which is the form CalenderAdapter receives.
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);

		adapter = new CalenderAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);

		url_button = (Button) findViewById(R.id.stamp_event_url);
		url_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Opens the event notice page in whichever app handles ACTION_VIEW for that URI.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/customer/notice/view?idx=410")));

			}
		});

		currentMonth = (TextView) findViewById(R.id.currentMonth);
		// The header is the four-digit year, then 년, then the month name formatted for the default
		// locale.
		currentMonth.setText(DateFormat.format("yyyy", _calendar.getTime()) + "년 " + DateFormat.format("MMMM", _calendar.getTime()));

		calendarView = (GridView) findViewById(R.id.calendar);

		// 클릭 이벤트 없애기
		calendarView.setSelector(new StateListDrawable());

		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);// 달력 아답타를 붙여 넣어 줍니다.

		// 출석 이벤트 정보 읽어 들이는 곳
		AsyncGetEventList asyncevnet = new AsyncGetEventList(adapter, getParent());

		// The task gets no string arguments and works through the adapter it was built with;
		// getParent() is the hosting activity.
		asyncevnet.execute(new String[] {});

	}

	private void setGridCellAdapterToDate(int month, int year)
	{
		adapter = new CalenderAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);
		// month is one-based like the field, so 1 is subtracted before Calendar.set; the day of
		// month is kept from the current calendar value.
		_calendar.set(year, month - 1, _calendar.get(Calendar.DAY_OF_MONTH));
		currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onBackPressed()
	{
		// getParent() returns the hosting activity, so this screen must run inside a
		// MyPageActivity or the cast fails. super.onBackPressed is not called, so this activity is
		// not finished here.
		MyPageActivity parent = (MyPageActivity) getParent();

		parent.back();

		return;
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
	}

}
