package kr.co.renrovan.app.PointCoupon;

public class CalenderListData
{
	
	String YY, MM, DD, date;

	/**
	 * Expects event_date in a form like "2024-03-05": year at 0 to 4, month at 5 to 7, day at 8 to
	 * 10.
	 */
	public CalenderListData(String event_date)
	{
		/* event_date을 받았을 경우 쪼개서 YY, MM, DD 으로 나눠서 가지고 있는다. */
		
		YY = event_date.substring(0, 4);
		MM = event_date.substring(5, 7);
		// A leading zero is dropped, so "03" becomes "3" and "10" stays "10".
		if (MM.indexOf("0") == 0)
		{
			MM = MM.replace("0", "");
		}

		DD = event_date.substring(8, 10);
		if (DD.indexOf("0") == 0)
		{
			DD = DD.replace("0", "");
		}

	}

}
