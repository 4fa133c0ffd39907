/*
 * Screen shown inside a Cart or Wish parent activity where the user picks a coupon or types a
 * point or cash amount to apply. onCreate reads which parent opened it, resets the static state in
 * Coupon_pointAdapter, wires the widgets, and starts three async tasks that fill the shared
 * adapter. Choices go back through the default SharedPreferences under keys such as
 * Coupon_point_id, total_point, cart_wish and the coupon_* keys. The parent's back() is called by
 * each confirm, cancel, back press, logout broadcast and logged-out resume. Many widgets are
 * public static, so other classes can reach them while this screen is alive.
 */
package kr.co.renrovan.app.PayPoint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncCoupon;
import kr.co.renrovan.app.AsyncTasks.AsyncGetCash;
import kr.co.renrovan.app.AsyncTasks.AsyncGetPoint;
import kr.co.renrovan.app.CartTab.CartActivity;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;
import kr.co.renrovan.app.WishTab.WishActivity;

public class Coupon_pointLayout extends Activity implements TabHost.OnTabChangeListener{ 
	/**
	 * Backing list for the coupon adapter; it starts empty and the async tasks fill it through the
	 * adapter.
	 */
	ArrayList<Coupon_pointData> Coupon_PointDomain;
	Coupon_pointAdapter adapter;
	
	String result = "";

	
	/**
	 * Set each time the point_alram row is tapped, so singleListener always dismisses the most
	 * recently shown dialog.
	 */
	private Point_CustomDialog mCustomDialog;		// 포인트,캐시 layer
	
	SharedPreferences.Editor editor;
	SharedPreferences sh;
	/**
	 * Stored as Coupon_point_id: 1 when the point amount is chosen, 2 for cash and 0 when both
	 * fields are empty; the coupon path writes 0 or 3 to the preference directly.
	 */
	public int Coupon_point_id;
	/**
	 * Either "cart" or "wish", picked from back just before it is saved.
	 */
	public String cart_wish;
	public String total_point;
	/**
	 * Value of the "Backpress" extra; "CartActivity" selects the Cart parent, and any other value
	 * selects the Wish parent.
	 */
	public String back;
	public String point_type;
	int totalCost;
	
	public static EditText point_edit;
	public static EditText cash_edit;
	public static TextView point_total;
	public static TextView point_use;
	public static TextView point_coupon_point;
	public static TextView cash_total;
	public static TextView cash_use;
	public static TextView point_coupon_cash;
	public static EditText multySearch;
	public static InputMethodManager imm;
	static public ArrayList<View> history;
	
	RadioButton point_radiobutton;
	RadioButton cash_radiobutton;
	
	DecimalFormat df;
	
	LinearLayout point_alram;
	public static LinearLayout ll_count_coupon;
	
	Button point_reset; 
	Button point_result; 
	Button point_cancle; 
	Button cash_reset; 
	
	Button coupon_result; 
	Button coupon_cancle; 
	public static boolean isRestart = false;
	
	public static TextView coupon_count;
	public static TextView use_coupon;
	public static TextView point_menual;

	public static CheckBox coupon_all;
	public static ListView lv_select_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_coupon_layout);
		Coupon_PointDomain = new ArrayList<Coupon_pointData>();	
		coupon_count = (TextView)findViewById(R.id.coupon_count);
		use_coupon = (TextView)findViewById(R.id.use_coupon);
		
		// Groups thousands with commas and keeps up to four fraction digits, e.g. 12345.5 is
		// formatted as "12,345.5".
		df = new DecimalFormat("###,###.####");
		
		/* 장바구니탭, 위시리스트탭 구분하기위한 값받기 */
		Intent start = getIntent();
		// The starting intent must carry extras; if "Backpress" is absent, back is null and each
		// later back.equals call throws.
		back = start.getExtras().getString("Backpress");
		// These two statics live in the adapter and outlive this screen, so the check count is
		// zeroed on every open to drop checks left over from a previous visit.
		Coupon_pointAdapter.start_activity = back;
		Coupon_pointAdapter.coupon_chk_cnt = 0;
		
		initWiget();
		
		adapter = new Coupon_pointAdapter(Coupon_pointLayout.this,Coupon_PointDomain);
		ListView list = (ListView)findViewById(R.id.coupon_select_list);
		list.setAdapter(adapter);

		// The tasks receive the parent activity rather than this one; nothing here waits for them,
		// so the list fills in whatever order they finish.
		AsyncGetPoint point = new AsyncGetPoint(adapter, getParent());
		point.execute();
		AsyncGetCash cash = new AsyncGetCash(adapter, getParent());
		cash.execute();
		AsyncCoupon coupon = new AsyncCoupon(adapter, getParent());
		coupon.execute();

		
	}
	
	/* 각종 위져 정의 */
	private void initWiget() {
		// Default preferences are the channel through which the chosen coupon or point amount
		// reaches the parent.
		sh = PreferenceManager.getDefaultSharedPreferences(getParent());
		editor = sh.edit();
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		TabHost mTab = (TabHost) findViewById(R.id.select_tab_host);
		mTab.setup();
		mTab.setOnTabChangedListener(this);
		
		TabHost.TabSpec tabSpecCoupon = mTab.newTabSpec("coupon_select").setIndicator("").setContent(R.id.coupon_select_tab);
		mTab.addTab(tabSpecCoupon); 
		TabHost.TabSpec tabSpecPoint = mTab.newTabSpec("point_select").setIndicator("").setContent(R.id.point_select_tab);
		mTab.addTab(tabSpecPoint);
		
		// Child indices 0 and 1 follow the addTab order above: coupon, then point; the tabs carry
		// no label, so these backgrounds are all that shows.
		mTab.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.coupon_btn);
		mTab.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.point_btn);

		// The coupon tab is the one shown first.
		mTab.setCurrentTab(0);

		
		// Ratio of the point_on image width to the tab's layout width; e.g. an 80px image on a
		// 400px tab gives 0.2, so each tab becomes 80% of the image height. A weighted tab has
		// width 0 in its layout params, so it gets no ratio and keeps the image height.
		int tabWidth = mTab.getTabWidget().getChildAt(0).getLayoutParams().width;
		float widthRatio = tabWidth > 0 ? getBitmapOfWidth() / (float) tabWidth : 0;
		

		// If the image bounds can't be read, both getters return 0 and the tabs get height 0; the
		// int cast drops any fraction, e.g. 100 × 0.8 gives 80.
		mTab.getTabWidget().getChildAt(0).getLayoutParams().height = (int) (getBitmapOfHeight() * (1-widthRatio));
		mTab.getTabWidget().getChildAt(1).getLayoutParams().height = (int) (getBitmapOfHeight() * (1-widthRatio)); 
		
		// 포 / 캐 라디오버튼
		point_radiobutton = (RadioButton)findViewById(R.id.point_button);
		cash_radiobutton = (RadioButton)findViewById(R.id.cash_button);
		
		// 포 / 캐 Edtext
		cash_edit = (EditText)findViewById(R.id.cash_edit);
		point_edit = (EditText)findViewById(R.id.point_edit);
		
		// 포 / 캐 버튼
		point_reset = (Button)findViewById(R.id.point_reset);
		cash_reset = (Button)findViewById(R.id.cash_reset);
		
		point_total = (TextView)findViewById(R.id.point_total_text);
		point_use = (TextView)findViewById(R.id.point_use_text);
		cash_total = (TextView)findViewById(R.id.cash_total_text);
		cash_use = (TextView)findViewById(R.id.cash_use_text);
		point_coupon_cash = (TextView)findViewById(R.id.point_coupon_cash);
		point_coupon_point = (TextView)findViewById(R.id.point_coupon_point);
		
		point_menual = (TextView)findViewById(R.id.point_menual);
		
		point_result = (Button)findViewById(R.id.point_result);
		point_cancle = (Button)findViewById(R.id.point_cancle);
		
		coupon_result = (Button)findViewById(R.id.coupon_result);
		coupon_cancle = (Button)findViewById(R.id.coupon_cancle);
		
		// 포인트 밑 설명
		point_alram = (LinearLayout)findViewById(R.id.point_alram);
		ll_count_coupon = (LinearLayout)findViewById(R.id.no_count_coupon);
		lv_select_list = (ListView)findViewById(R.id.coupon_select_list);
		
		// Hidden at start; being public static, it can be shown from outside this class.
		ll_count_coupon.setVisibility(View.GONE);

		
		point_menual.setTextColor(Color.BLACK); 
		point_menual.setPaintFlags(point_menual.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		// Copies the order total from a static on whichever parent class opened this screen.
		if(Coupon_pointAdapter.start_activity.equals("CartActivity")){
			totalCost = CartActivity.totalCost;
		}else{
			totalCost = WishActivity.totalCost;
		}
		
		// The dialog's confirm button is given singleListener, which only dismisses it.
		point_alram.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				mCustomDialog = new Point_CustomDialog(getParent(),
						singleListener);
				mCustomDialog.setCanceledOnTouchOutside(true);
				mCustomDialog.show();
			}
		});
		
		// 포인트 적용
		point_result.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Clearing the coupon keys first keeps a point or cash choice and a coupon choice
				// from both staying saved.
				editor.remove("coupon_id");
				editor.remove("coupon_name");
				editor.remove("coupon_value");
				editor.remove("coupon_type");
				editor.commit();
				// Both fields empty means nothing to apply, so the point keys are cleared and the
				// parent is returned to without saving an id.
				if(point_edit.getText().toString().equals("") && cash_edit.getText().toString().equals("")){
					Coupon_point_id = 0;
					editor.remove("cart_wish");
					editor.remove("point_type");
					editor.remove("total_point");
					editor.commit();
				    
					if(back.equals("CartActivity")){
						CartActivity parentA = (CartActivity)getParent();
						parentA.back();
					}else{
						WishActivity parentW = (WishActivity)getParent();
						parentW.back();
					}
				}else{
					// The checked radio button decides which field's raw text is saved; e.g. point
					// checked with "1500" typed gives id 1 and total_point "1500". The text is not
					// parsed or checked against the balance.
					if(point_radiobutton.isChecked()){
						Coupon_point_id = 1;
						total_point = String.valueOf(point_edit.getText());
					}else{
						Coupon_point_id = 2;
						total_point = String.valueOf(cash_edit.getText());
					}
								
					if(back.equals("CartActivity")){
						cart_wish = "cart";
						CartActivity parentA = (CartActivity)getParent();
						parentA.back();
					}else{	
						cart_wish = "wish";
						WishActivity parentW = (WishActivity)getParent();
						parentW.back();
					}
		
					// These writes run after the parent's back() has returned.
					editor.putString("cart_wish", cart_wish);
					editor.putInt("Coupon_point_id", Coupon_point_id);
					editor.putString("total_point", total_point);
					editor.commit();
				}	
			}
		});

		// 쿠폰 적용
		coupon_result.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A missing coupon_id reads as "0", which is treated as no coupon picked.
				String temp = sh.getString("coupon_id", "0");
				editor.remove("cart_wish");
				editor.remove("point_type");
				editor.remove("total_point");
				Log.e("Coupon_pointAdapter.coupon_chk_cnt", String.valueOf(Coupon_pointAdapter.coupon_chk_cnt));
				if(temp.equals("0")) {
					if(back.equals("CartActivity")){
						CartActivity parentA = (CartActivity)getParent();
						parentA.back();
					}else{
						WishActivity parentW = (WishActivity)getParent();
						parentW.back();
					}
				}else{	
					if(back.equals("CartActivity")){
						cart_wish = "cart";
						CartActivity parentA = (CartActivity)getParent();
						parentA.back();
					}else{
						cart_wish = "wish";
						WishActivity parentW = (WishActivity)getParent();
						parentW.back();
					}
					// A coupon_id is stored but nothing is checked now, so the coupon keys are
					// dropped and the id is reset to 0; otherwise id 3 marks a coupon as applied.
					if(Coupon_pointAdapter.coupon_chk_cnt == 0) {
						Log.i("in", "in");
						editor.remove("coupon_id");
						editor.remove("coupon_name");
						editor.remove("coupon_value");
						editor.remove("coupon_type");
						editor.putInt("Coupon_point_id", 0);
					} else {
						editor.putInt("Coupon_point_id", 3);	// 쿠폰 적용 and 체크
						editor.putString("cart_wish", cart_wish);
					}
					editor.commit();
					// Reset so the next visit starts counting checks from zero.
					Coupon_pointAdapter.coupon_chk_cnt = 0;
				}
			}
		});

		// 포인트 취소
		point_cancle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(back.equals("CartActivity")){
					CartActivity parentA = (CartActivity)getParent();
					parentA.back();
				}else{
					WishActivity parentW = (WishActivity)getParent();
					parentW.back();
				}
			}
		});

		
		// 쿠폰 취소
		coupon_cancle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(back.equals("CartActivity")){
					CartActivity parentA = (CartActivity)getParent();
					parentA.back();
				}else{
					WishActivity parentW = (WishActivity)getParent();
					parentW.back();
				}
				
			}
		});
		
        point_reset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				point_edit.setText("");
			}
		});
        
        cash_reset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				cash_edit.setText("");
			}
		});
        
        // Both listener fields are set when the activity is constructed, before onCreate, so they
        // are non-null here.
        cash_radiobutton.setOnClickListener(cashClickListener);
        point_radiobutton.setOnClickListener(pointClickListener);
        // The point option is selected by default; the cash labels stay at their layout colors
        // until a focus change or a click runs.
        point_radiobutton.setChecked(true);
        
        // Runs on both focus gain and loss, since bFocus is not read; either way it selects the
        // point option and dims the cash labels to light gray.
        point_edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			 @Override
			 public void onFocusChange(View view, boolean bFocus) {
				 
        	    	cash_radiobutton.setChecked(false);
        	    	point_radiobutton.setChecked(true);
        	    	point_total.setTextColor(Color.GRAY);
        	    	point_use.setTextColor(Color.GRAY);
        	    	point_coupon_point.setTextColor(Color.GRAY);
        	    	cash_total.setTextColor(Color.LTGRAY);
        	    	cash_use.setTextColor(Color.LTGRAY);
        	    	point_coupon_cash.setTextColor(Color.LTGRAY);
			}
		});
        // Mirror of the point listener: any focus change on the cash field selects cash and dims
        // the point labels.
        cash_edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			 @Override
			 public void onFocusChange(View view, boolean bFocus) {
				 
        	    	cash_radiobutton.setChecked(true);
        	    	point_radiobutton.setChecked(false);
        	    	cash_total.setTextColor(Color.GRAY);
        	    	cash_use.setTextColor(Color.GRAY);
        	    	point_coupon_cash.setTextColor(Color.GRAY);
        	    	point_total.setTextColor(Color.LTGRAY);
        	    	point_use.setTextColor(Color.LTGRAY);
        	    	point_coupon_point.setTextColor(Color.LTGRAY);
			}
		});
	}

	
	/**
	 * Selecting cash clears the point field, so only one amount is left for point_result to read.
	 */
	View.OnClickListener cashClickListener = new View.OnClickListener(){
	    public void onClick(View v){
	    	cash_radiobutton.setChecked(true);
	    	cash_edit.setEnabled(true);
	    	cash_edit.requestFocus();
	    	point_edit.setText("");
	    	point_radiobutton.setChecked(false);
	    	cash_total.setTextColor(Color.GRAY);
	    	cash_use.setTextColor(Color.GRAY);
	    	point_coupon_cash.setTextColor(Color.GRAY);
	    	point_total.setTextColor(Color.LTGRAY);
	    	point_use.setTextColor(Color.LTGRAY);
	    	point_coupon_point.setTextColor(Color.LTGRAY);
	    }
	};
	/**
	 * Selecting point clears the cash field for the same reason the cash listener clears the point
	 * field.
	 */
	View.OnClickListener pointClickListener = new View.OnClickListener(){
	    public void onClick(View v){
	    	point_edit.setEnabled(true);
	    	point_edit.requestFocus();
	    	cash_radiobutton.setChecked(false);
	    	cash_edit.setText("");
	    	point_radiobutton.setChecked(true);
	    	point_total.setTextColor(Color.GRAY);
	    	point_use.setTextColor(Color.GRAY);
	    	point_coupon_point.setTextColor(Color.GRAY);
	    	cash_total.setTextColor(Color.LTGRAY);
	    	cash_use.setTextColor(Color.LTGRAY);
	    	point_coupon_cash.setTextColor(Color.LTGRAY);
	    	
	    }
	};
    
	private android.view.View.OnClickListener singleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCustomDialog.dismiss();
		}
	};

	
	
	/**
	 * With inJustDecodeBounds set, only the image size is read and no pixels are decoded; any
	 * exception leaves the result at 0.
	 */
	public int getBitmapOfWidth(){
	    int ret = 0;

	    try {

	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;


	        BitmapFactory.decodeResource(getResources(), R.drawable.point_on, options);

	        ret = options.outWidth;

	    } catch(Exception e) {
	        /* do nothing*/
	    }

	    return ret;
	}

	/**
	 * Same bounds-only read as getBitmapOfWidth, returning the height, or 0 on failure.
	 */
	public int getBitmapOfHeight(){
	    int ret = 0;

	    try {

	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;


	        BitmapFactory.decodeResource(getResources(), R.drawable.point_on, options);

	        ret = options.outHeight;

	    } catch(Exception e) {
	        /* do nothing*/
	    }

	    return ret;
	}
	 
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while this
        // screen is in the foreground.
        unregisterReceiver(mBR);
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.co.renrovan.app.notify_logout");
        registerReceiver(mBR, filter);
        
		// A logout while paused is not received by the unregistered receiver, so the static login
		// flag is checked again on each resume and the parent is returned to when it is false.
		if(DotNameDemo4Activity.isLogin == false){
			if(back.equals("CartActivity")){
				CartActivity parentA = (CartActivity)getParent();
				parentA.back();
			}else{
				WishActivity parentW = (WishActivity)getParent();
				parentW.back();
			}
		}
        
    }
    
    
    /**
     * Handles the logout broadcast while this screen is in the foreground by returning to the
     * parent, as onResume does.
     */
    BroadcastReceiver mBR =  new BroadcastReceiver(){
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if(action.equals("kr.co.renrovan.app.notify_logout")){
				if(back.equals("CartActivity")){
					CartActivity parentA = (CartActivity)getParent();
					parentA.back();
				}else{
					WishActivity parentW = (WishActivity)getParent();
					parentW.back();
				}
            }
        }
    };

	@Override
	public void onTabChanged(String arg0) {
		if(arg0 == "single_search")
			imm.hideSoftInputFromWindow(multySearch.getWindowToken(), 0);
		else if(arg0 == "multy_search")
			imm.showSoftInput(multySearch, 0);
	}
	
	/**
	 * Leaving is handed to the parent's back() rather than the default activity finish.
	 */
	public void onBackPressed(){
		if(back.equals("CartActivity")){
			CartActivity parentA = (CartActivity)getParent();
			parentA.back();
		}else{
			WishActivity parentW = (WishActivity)getParent();
			parentW.back();
		}
	}
}
