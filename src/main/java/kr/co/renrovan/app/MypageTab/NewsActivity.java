/*
 * Lists news items in a ListView and opens a detail screen for a tapped row. onCreate fills the
 * news list with seven blank entries, wraps it in MyAdapter and hands the adapter to AsyncGetNews.
 * The adapter reads the very list object the activity holds, so rows and click positions refer to
 * the same entries. A tap puts the row's title and content in an intent and pushes it onto the
 * tab's history through MyPageActivity.group. The logout receiver is registered in onResume and
 * removed in onPause.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncGetNews;
import kr.co.renrovan.app.R;

public class NewsActivity extends Activity{

	public ArrayList<MyData> news;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_poss_domain_layout);

		// Seven blank rows give the list something to draw before any data arrives.
		news = new ArrayList<NewsActivity.MyData>(); 
		for(int i=0; i<7; i++)
			news.add(new MyData("", "")); 
		
		MyAdapter adapter = new MyAdapter(this, news);
		ListView list = (ListView)findViewById(R.id.my_poss_domain_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListViewItemClickListener());
		
		AsyncGetNews asyncGetList = new AsyncGetNews(adapter, getParent());
		asyncGetList.execute();		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBR);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, intentFilter);	
	}	
	
	
	/**
	 * One row's title and body, both set only through the constructor.
	 */
	public static class MyData {
		String mTitle;
		String mContent;
		
		public MyData(String Title, String Content) {
			mTitle = Title;
			mContent = Content;
		}
	}
	
	
	/**
	 * 리스트 어댑터
	 */
	public class MyAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<MyData> mDataArr;
		LayoutInflater Inflater;

		/**
		 * Keeps a reference to the list rather than a copy, so changes to the activity's news list
		 * appear once the adapter redraws.
		 */
		MyAdapter(Context context, ArrayList<MyData> dataArr) {
			mContext = context;
			mDataArr = dataArr;
			Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * This no-argument form returns the backing list itself, beside the position-based getItem
		 * that BaseAdapter requires.
		 */
		public ArrayList<MyData> getItem() {
			return mDataArr;
		}

		@Override
		public int getCount() {
			return mDataArr.size(); 
		}

		@Override
		public MyData getItem(int position) {
			return mDataArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			
			ViewHolder vh;

			// A row view is inflated only when no recycled view is offered, and its two text views
			// are cached in a ViewHolder tag. Recycled rows reuse the holder and skip the lookups.
			if (convertView == null) {
				vh = new ViewHolder();
				
				convertView = Inflater.inflate(R.layout.news_list_content, parent, false);
				
				vh.mTitleView = (TextView) convertView.findViewById(R.id.news_list_title);
				vh.mContentView = (TextView) convertView.findViewById(R.id.news_list_content);
				convertView.setTag(vh);
			} 
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			vh.mTitleView.setText(mDataArr.get(position).mTitle);
			vh.mContentView.setText(mDataArr.get(position).mContent);
			
			return convertView;
		}
	}
	

	/**
	 * Cache of a row's two text views, stored as the row view's tag.
	 */
	class ViewHolder {
		TextView mTitleView;
		TextView mContentView;
	}
	

	private class ListViewItemClickListener implements AdapterView.OnItemClickListener { 
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			Intent newsIntent = new Intent(NewsActivity.this, NewsShowContent.class);
		
			// Reads news by position; this is the same list the adapter shows, so positions
			// line up.
			newsIntent.putExtra("title", news.get(position).mTitle);
			newsIntent.putExtra("content", news.get(position).mContent);
			MyPageActivity.group.goNextHistory("NewsDetail", newsIntent);
		} 
	}
	
	
	@Override
	public void onBackPressed() {
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}
	
		
	BroadcastReceiver mBR = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals("kr.co.renrovan.app.notify_logout")){
				// When logout arrives and the tab history holds two entries, one back step leaves
				// this screen.
				if(MyPageActivity.history.size() == 2){
					MyPageActivity parent = (MyPageActivity)getParent();
					parent.back();
				}
			}
		}
	};
}
