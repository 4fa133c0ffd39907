/*
 * Groups one list row's views: two text views, an image, two image buttons and a progress bar.
 */
package kr.co.renrovan.app.HomeTab;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder
{
	protected TextView		imposView;
	protected TextView		tldView;

	protected ImageView		posImgView;
	protected ImageButton	stampImgBtn,
							cartImgBtn;

	protected ProgressBar	prgBar;
}
