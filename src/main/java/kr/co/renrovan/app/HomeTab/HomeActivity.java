/*
 * Hosts the home tab as an ActivityGroup: a search box and a swipeable banner on the root view,
 * with child activities such as the search screen shown inside it. Each child is started through
 * the local activity manager, and its decor view is pushed onto the static history list. back pops
 * that list, finishes when it empties and, on return to the root, rebuilds the banner from the
 * static bitmaps. Children reach this instance through the static group field. A receiver
 * registered in onResume and unregistered in onPause hides the login note on a login broadcast.
 */
package kr.co.renrovan.app.HomeTab;

import android.Manifest;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncImageDown;
import kr.co.renrovan.app.Class.FileManager;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

public class HomeActivity extends ActivityGroup{
	
	/**
	 * Set to the latest created instance in onCreate; onBackPressed and child activities navigate
	 * through it.
	 */
	public static HomeActivity group;
	/**
	 * Stack of shown views: index 0 is the root home layout and the last entry is what is on
	 * screen.
	 */
	public static ArrayList<View> history;
	private View mView;
	private EditText searchEdit;
	/**
	 * Banner bitmaps, not assigned in this class; back rebuilds the banner only while this is
	 * non-null.
	 */
	public static Bitmap[] bm;
	//Declare for ViewFlipper
	private ViewFlipper flipper;
	/**
	 * X position of the last touch down on the banner, compared with the lift position to tell a
	 * swipe from a tap.
	 */
	private int m_nPreTouchPosX = 0;
	private int bannerWidth = 0;
	/**
	 * Read at the flipper's displayed child index when a banner is tapped, so it needs an entry
	 * for every banner shown.
	 */
	public static String[] linkURL; 


	public static RelativeLayout loginExplain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a denial has an effect, a toast listing the denied permissions; a grant needs no
		// action.
		PermissionListener permissionlistener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {


			}

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {
				Toast.makeText(HomeActivity.this, deniedPermissions.toString() + "\n 이 권한이 허가되지 않았습니다. \n어플리케이션이 제대로 동작하지 않을수 있습니다.", Toast.LENGTH_SHORT).show();
			}

		};


		new TedPermission(HomeActivity.this)
				.setPermissionListener(permissionlistener)
				.setDeniedMessage("만약에 권한을 해제하고 싶으시다면 \n\n 설정 -> 어플리케이션 -> [권한] 에 들어가셔서 해제할수있습니다.")
				.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.GET_ACCOUNTS)
				.check();


		//set view of main frame layout
		LayoutInflater inflater = (LayoutInflater)getSystemService (Context.LAYOUT_INFLATER_SERVICE);

		history					= new ArrayList<View>();	
		group					= this;
		mView					= inflater.inflate(R.layout.home_layout, null);  
		searchEdit				= (EditText)mView.findViewById(R.id.home_search_edit);

		//Search Edit Text 입력 받음
		searchEdit.setFocusableInTouchMode(false);
		// The box takes no focus until first pressed, so the keyboard does not rise on its own;
		// the first press makes it focusable and clears the hint, and returning false lets normal
		// touch handling go on.
		searchEdit.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					searchEdit.setFocusableInTouchMode(true);
					searchEdit.setHint("");
				}
				return false;
			}});

		searchEdit.setOnEditorActionListener(new OnEditorActionListener() { 
			@Override 
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				// Empty text only warns and returns false; for non-empty text, only the keyboard
				// search action starts a search and is reported as handled.
				if (!String.valueOf(searchEdit.getText()).equals("")){
					if(actionId == EditorInfo.IME_ACTION_SEARCH) { 
						Toast.makeText(HomeActivity.this, "네트워크환경에 따라 시간이 걸릴수있습니다.", Toast.LENGTH_SHORT).show();
						goSearch();
						handled = true; 
					}
				}else{
					Toast.makeText(HomeActivity.this, "검색하실 도메인을 입력해주십시오", Toast.LENGTH_SHORT).show();
				}
				return handled; 
			} 
		});

		flipper		= (ViewFlipper)mView.findViewById(R.id.banner);
		flipper.setOnTouchListener(MyTouchListener);

		Display display 		= getWindowManager().getDefaultDisplay(); 
		bannerWidth				= display.getWidth();

		//Run Async Task for Down banner Images
		AsyncImageDown asyncDown = new AsyncImageDown(flipper, getParent(), bannerWidth);
		asyncDown.execute();

		// The root view goes into history first, so back can tell when it has returned to it.
		history.add(mView);
		this.setContentView(mView);
	}

	BroadcastReceiver mBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The logout action also passes the filter but leaves the note as it is.
			if(intent.getAction().equals("kr.co.renrovan.app.notify_login")){
				if (loginExplain != null )
					loginExplain.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("kr.co.renrovan.app.notify_login");
		mIntentFilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, mIntentFilter);

		loginExplain		= (RelativeLayout)findViewById(R.id.login_note);
		FileManager fm;
		try{
			fm = new FileManager(this, "excecute_count.txt");
			boolean isFirst;

			isFirst				= fm.CheckExcecuteCount();

			// The note slides in only when the count check returns false and no user is logged in,
			// and is hidden otherwise; if the check throws, the empty catch leaves the note as it
			// was.
			if (!isFirst && !DotNameDemo4Activity.isLogin){
				loginExplain.setAnimation(AnimationUtils.loadAnimation(this, R.anim.appear_from_right));
			}else{
				loginExplain.setVisibility(View.GONE);
			}
		}catch (Exception e){
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume, so the receiver is live only between resume and
		// pause.
		unregisterReceiver(mBR);
	}


	//Check Which button is selected
	public void searchOnClick(View v){
		switch(v.getId()){
		case R.id.home_search_btn:
			goSearch();
			break;
		}
	}

	public void goSearch(){
		Log.d("go Search", "go Search");
		Log.d("go Search", String.valueOf(searchEdit.getText()) );
		if(!String.valueOf(searchEdit.getText()).equals("")){
			Toast.makeText(HomeActivity.this, "네트워크환경에 따라 시간이 걸릴수있습니다.", Toast.LENGTH_SHORT).show();

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			Intent intent			= new Intent(this, SingleSearchActivity.class);
			intent.putExtra("searchTag", searchEdit.getText().toString());
			goNextHistory("SingleSearch", intent);
		}else{
			Toast.makeText(HomeActivity.this, "검색하실 도메인을 입력해주십시오", Toast.LENGTH_SHORT).show();
		}
	}


	public void goNextHistory(String id, Intent intent) {
		// The child's decor view, not a window of its own, is what gets shown; replaceView pushes
		// it onto history.
		View view	 	= getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		group.replaceView(view);
	}

	public void replaceView(View view) {
		history.add(view);
		Log.d("add history",history.size()+"");
		Animation rtlAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		view.startAnimation(rtlAnimation);

		setContentView(view);
		
		//Recovery Log in icon
		DotNameDemo4Activity.tabHost.setCurrentTab(3);
		DotNameDemo4Activity.tabHost.setCurrentTab(0);
	}

	public void back() {

		// history is popped first; reaching zero means the root itself was removed, so the
		// activity finishes.
		if (history.size() > 0) {
			Animation ltrAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			
			history.remove(history.size()-1);
			if (history.size() == 0){
				finish();
			}else {
				history.get(history.size()-1).startAnimation(ltrAnimation);
				setContentView(history.get(history.size()-1));
				
				//Recovery Log in icon
				DotNameDemo4Activity.tabHost.setCurrentTab(3);
				DotNameDemo4Activity.tabHost.setCurrentTab(0);
			}

		} 
		else{
			finish();
		}if (history.size() == 1 && HomeActivity.bm != null){
			flipper = (ViewFlipper)findViewById(R.id.banner);
			flipper.removeAllViews();
			ImageView[] imgView					= new ImageView[bm.length];
			for (int i = 0; i < bm.length; i++){
				float rateImg			= (float) bannerWidth / bm[i].getWidth();
				Bitmap resize			= Bitmap.createScaledBitmap(bm[i], bannerWidth, (int)(bm[i].getHeight()*rateImg), true);
				imgView[i]				= new ImageView(this);
				imgView[i].setImageBitmap(resize);
				imgView[i].setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				flipper.addView(imgView[i]);
			}

			flipper.setOnTouchListener(MyTouchListener);
			flipper.setFlipInterval(5000);
			flipper.startFlipping();
		}
	}

	@Override 
	public void onBackPressed() { 
		// Goes through the static group, so back works on the shared history.
		group.back(); 
	}

	//Use ViewFlipper on Banner
	/*---The Event Handler for Touch action---*/
	OnTouchListener MyTouchListener = new OnTouchListener() {
		@Override
			public boolean onTouch(View v, MotionEvent event) {
			//Gesture 확인하기 위해서 현재 터치된 X 좌표를 가져온다.
			if(event.getAction() == MotionEvent.ACTION_DOWN) 
				m_nPreTouchPosX = (int)event.getX(); // Get the X coordinate
			// A swipe must cover more than 50 pixels: down at 300 and up at 240 moves to the next
			// banner, while up at 320 counts as a tap and opens linkURL at the displayed child's
			// index.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				//손을 뗀 위치의 X 좌표를 가져온다.
				int nTouchPosX = (int)event.getX(); 
				//손을 뗀 좌표가 누른 좌표보다 충분히 왼쪽이면 다음 배너로,
				// 충분히 오른쪽이면 이전 배너로, 그 외에는 배너 링크를 연다.
				if (nTouchPosX < m_nPreTouchPosX - 50)
				{			     
					MoveNextView();
				}
				else if (nTouchPosX > m_nPreTouchPosX + 50)
				{				
					MovePreviousView();
				}
				else{
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse(linkURL[flipper.getDisplayedChild()])));
				}
				m_nPreTouchPosX = nTouchPosX;

			}
			// Consuming every event keeps the UP coming to this listener after its DOWN.
			return true;
		}

	};

	private void MoveNextView(){
		//ViewFlipper를 사용하기 위한 로직
		flipper.stopFlipping();
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.appear_from_right));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.disappear_to_left));
		flipper.showNext();
		flipper.startFlipping();
	}

	private void MovePreviousView(){
		//ViewFlipper를 사용하기 위한 로직
		flipper.stopFlipping();
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.appear_from_left));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.disappear_to_right));
		flipper.showPrevious();
		flipper.startFlipping();
	}
}
