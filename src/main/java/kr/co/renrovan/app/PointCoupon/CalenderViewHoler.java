/*
 * Caches one calendar cell's day button, event-count text and stamp image.
 */
package kr.co.renrovan.app.PointCoupon;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CalenderViewHoler
{

	Button gridcell;
	TextView num_events_per_day;
	ImageView stamp_img;
	
	
}
