/*
 * Shows the signed-in user's questions as a paged list inside the MyPageActivity parent. Each
 * request passes the page number in mOffset to AsyncGetQuestionList. Its success callback turns
 * each element of the "data" array into a MyData row and adds it to MyAdapter. Scrolling to the
 * end raises mOffset and asks for the next page until an empty page sets mIsLastData. A logout
 * broadcast receiver lives only between onResume and onPause. Tapping a row pushes
 * QuestionShowContent onto the parent's history with that row's title and content.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncGetQuestionList;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;
import kr.co.renrovan.app.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own LoadMoreListView listener, so reaching the end of the list calls onLoadMore.
 */
public class QuestionListActivity extends Activity implements LoadMoreListView.OnLoadMoreListener  {
	
	private LoadMoreListView	mListView;
	private MyAdapter		mAdapter;
	/**
	 * 1-based page number sent with each request; raised before a load-more and lowered again when
	 * that request fails or its response has no "data" array.
	 */
	private int				mOffset = 1;
	/**
	 * Set once a page comes back empty; after that onLoadMore only clears the footer and never
	 * requests again.
	 */
	private boolean 		mIsLastData = false;
	
	/**
	 * Made visible only when the very first page returns no rows.
	 */
	private LinearLayout  mNodataLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	       
		Intent intent = getIntent();
		setContentView(R.layout.question_list_layout);

		mNodataLayout = (LinearLayout)findViewById(R.id.question_no_data_layout);

		// Empty list handed to the adapter, which keeps and appends to this same list.
		ArrayList<MyData> qustion = new ArrayList<MyData>();
		
		mAdapter = new MyAdapter(this, qustion);
		mListView = (LoadMoreListView) findViewById(R.id.question_list);
		mListView.setOnLoadMoreListener(this);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new ListViewItemClickListener());	
		
		// The first request uses mOffset 1 with isLoadMore false.
		getList(false);
	}
	
	
	/**
	 * Runs one AsyncGetQuestionList request for the current mOffset; both callbacks end the
	 * footer's loading state, and Success also appends rows and updates the flags.
	 */
	private void getList(boolean isLoadMore){
		AsyncGetQuestionList asyncGetList = new AsyncGetQuestionList(getParent(),
				    mOffset, isLoadMore, new AsyncGetQuestionList.JsonResponse() {
					
					@Override
					public void Success(String result) {
						  JSONArray jo = null;
						try {
							// Throws if the response isn't JSON or has no "data" array, leaving jo
							// null for the catch below.
							jo = new JSONObject(result).getJSONArray("data");
							
							int count = jo.length();
							
							//set null data layout when data count is zero.
							if(mOffset==1 && count==0)
							   mNodataLayout.setVisibility(LinearLayout.VISIBLE);
									
							//set flag variable when data count is zero at load data.
							if(count==0)
							   mIsLastData = true;
							
							
								// Each element needs title, signup_time, content and state; a
								// missing key throws and stops the loop, keeping the rows already
								// added.
								for (int i = 0; i < count; i++) {
									JSONObject object = jo.getJSONObject(i);
									
									mAdapter.add(new MyData (
											object.getString("title"),
											object.getString("signup_time"),
											object.getString("content"),
											object.getInt("state")));
								
								}
							
						} catch (JSONException e) {
							e.printStackTrace();
							// A page the server refused (no "data") is asked for again by the next
							// load-more.
							if(jo == null)
								mOffset--;
						}
						
						// Runs after the catch as well, so a malformed page still ends the loading
						// state and shows any rows added before the error.
						mListView.onLoadMoreComplete();
						mAdapter.notifyDataSetChanged();
						
						
					}
					@Override
					public void Error(String result) {
						// A failed request clears the footer and lowers mOffset again, so the next
						// scroll asks for the page that failed.
						mOffset--;
						mListView.onLoadMoreComplete();
					}
				});
		
		asyncGetList.execute();
	}
	
	
	
	/**
	 * Leaves the screen on logout only when MyPageActivity.history has exactly two entries; any
	 * other size is ignored.
	 */
	BroadcastReceiver mBR = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("kr.co.renrovan.app.notify_logout")){
				if(MyPageActivity.history.size()==2){
					MyPageActivity parent = (MyPageActivity) getParent();
					parent.back();
				}
			}
		}
	};
	
	@Override
	protected void onPause() { 
		super.onPause();
		// Paired with the registration in onResume; unregistering a receiver that isn't registered
		// throws, so the two calls must stay balanced.
		unregisterReceiver(mBR);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, ifilter);
		
		// The receiver is unregistered while paused and misses a logout in that time, so the login
		// flag is checked on every resume.
		if(!DotNameDemo4Activity.isLogin){
			MyPageActivity parent = (MyPageActivity) getParent();
			parent.back();
		}
	}
	
	
	/**
	 * Example: after page 1, a scroll raises mOffset to 2 and requests page 2; if page 2 is empty,
	 * mIsLastData is set and later scrolls just clear the footer.
	 */
	@Override
	public void onLoadMore() {
		if(!mIsLastData){
			mOffset ++;
			getList(true);
		}
		else
			mListView.onLoadMoreComplete();
	}
	
	
	/**
	 * Goes back through the parent's history instead of finishing this activity.
	 */
	public void onBackPressed() {
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}
	
	
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mTitleView;
		TextView mDateView;
		TextView mStateView;
		ImageView mArrowView;
	}
	
	public static class MyData {

	     // 멤버변수
	     String mTitle;
	     String mDate;
	     String mContent;
	     int    mState;
	     // 생성자
	     public MyData(String title, String date, String content, int state) {
	         this.mTitle = title;
	         this.mDate = date;
	         this.mContent = content;
	         this.mState = state;
	     }
	}
	
	public class MyAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<MyData> mDataArr;
		LayoutInflater    Inflater;
		
		MyAdapter(Context context, ArrayList<MyData> dataArr){
			mContext = context;
			mDataArr = dataArr;
			Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Returns the backing list itself, the same list created in onCreate.
		 */
		public ArrayList<MyData> getItem()
		{
			return mDataArr;	
		}
		
		public int getCount() {
			return mDataArr.size();

		}
		
		public MyData getItem(int position) {
			return mDataArr.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Only appends; the caller must call notifyDataSetChanged afterwards, as Success does.
		 */
		public void add(MyData item){
			   mDataArr.add(item);
		}
			
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final int pos = position;
			ViewHolder vh;

			// Views are inflated and looked up only for a new row; a recycled convertView already
			// carries its holder.
			if(convertView == null){
				vh = new ViewHolder();
				
				convertView= Inflater.inflate(R.layout.question_list_content, parent, false);
			    
				vh.mTitleView = (TextView) convertView.findViewById(R.id.qs_list_title);
				vh.mDateView = (TextView) convertView.findViewById(R.id.qs_list_date);
				vh.mStateView = (TextView) convertView.findViewById(R.id.qs_list_state);
				vh.mArrowView = (ImageView) convertView.findViewById(R.id.qs_list_arrow);
				
				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			
			vh.mTitleView.setText(mDataArr.get(pos).mTitle);
			vh.mDateView.setText(mDataArr.get(pos).mDate);
			
			// State 1 or 3 gets the first label and the type3 color list; every other value gets
			// the second label and type2.
			if (mDataArr.get(pos).mState==1 || mDataArr.get(pos).mState==3 ) {
				vh.mStateView.setText("완료");
				try{
					// Builds a ColorStateList from the color resource's XML and closes the parser;
					// any exception is swallowed and the text keeps its current color.
					XmlResourceParser xpp = getResources().getXml(R.color.text_color_pressed_type3);
					ColorStateList  csl = ColorStateList .createFromXml(getResources(), xpp);
					xpp.close();
					vh.mStateView.setTextColor(csl);
				}catch(Exception e){}
			}
			else {
				vh.mStateView.setText("대기");
				try{
					XmlResourceParser xpp = getResources().getXml(R.color.text_color_pressed_type2);
					ColorStateList  csl = ColorStateList .createFromXml(getResources(), xpp);
					xpp.close();
					vh.mStateView.setTextColor(csl);
				}catch(Exception e){}
			}


			return convertView;
		}
		
	}

	// ListView Click
	private class ListViewItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent newsIntent = new Intent(QuestionListActivity.this, QuestionShowContent.class);
			// The keys title and content are the ones QuestionShowContent reads back.
			newsIntent.putExtra("title", mAdapter.getItem(position).mTitle);
			newsIntent.putExtra("content", mAdapter.getItem(position).mContent);
			MyPageActivity.group.goNextHistory("QuestionDetail", newsIntent);
			
		}
	}

}
