/*
 * Runs a two-tab domain search screen: one tab checks a single name against a fixed TLD list, the
 * other checks a multi-line list and passes it to MultySearchResult. A single search strips spaces
 * and known TLDs from the name. It fills arData with one entry flagged 0 and entries for TLDs 1 to
 * 9, binds a new MyListAdapter, and starts one AsyncSearchTask per TLD. The footer button pages
 * further TLDs into the list using count, cnt_one and cnt_two, which each search path resets to 1,
 * 10 and 20. The adapter and back presses both use the HomeActivity parent, so this activity must
 * run inside one.
 */
package kr.co.renrovan.app.HomeTab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncSearchTask;
import kr.co.renrovan.app.R;

public class SingleSearchActivity extends Activity implements TabHost.OnTabChangeListener
{
	private LayoutInflater	mInflater;
	private EditText		singleSearch;
	/**
	 * Static, so it holds the view from whichever instance ran initWiget last.
	 */
	public static EditText	multySearch;
	private Button			footbar;
	// 검색어를 담을 문자열 변수
	private String			searchTag;
	// 리스트를 담을 배열
	private ArrayList<MyListData> arData;
	private ListView		myList;
	private MyListAdapter	mAdapter;
	public static InputMethodManager	imm;
	/**
	 * Footer paging state: count is the number of the next page, and cnt_one to cnt_two is the
	 * half-open range of TLD indices that page loads.
	 */
	private int				count,
							cnt_one,
							cnt_two;
	
	/**
	 * Index 0 is blank and every loop over this array starts at 1. The 96 entries give 95 TLDs: a
	 * search first shows indices 1 to 9, and the footer pages in the rest.
	 */
	private String tld_list[] = new String[] {"",					"com",			"net",
											"co.kr",				"kr",			"org",
											"info",					"me",			"tv",
											"eu",					"or.kr",		"pe.kr",
											"seoul.kr",				"asia",			"in",
											"in.net",				"space",		"host",
											"biz",					"ws", 			"pw",
											"ulsan.kr",				"busan.kr",		"jeju.kr",
											"desi",					"pro",			"fm",
											"cc", 					"cn",			"jp",
											"cab", 					"company",		"center",
											"email", 				"camp",			"us",
											"country", 				"xyz", 			"webcam",
											"trade", 				"party",		"science",
											"website", 				"site", 		"zone",
											"land", 				"cricket",		"mobi",
											"today", 				"agency", 		"kim",
											"holdings", 			"best",			"link",
											"wiki", 				"coffee", 		"bio",
											"ph",					"gift",			"systems",
											"photo", 				"ventures",		"guru",
											"tips",					"uno",			"academy",
											"technology",			"shiksha",		"blue",
											"pink",					"bid",			"red",
											"press",				"faith",		"lol",
											"download",				"date",			"top",
											"review",				"club",			"garden",
											"vodka",				"horse",		"cooking",
											"co",					"beer",			"cn.com",
											"gb.net",				"rodeo",		"online",
											"tech",					"irish",		"br.com",
											"uk.com",				"sc",			"ngo"};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_layout);
		
		Intent intent = getIntent();
		searchTag = intent.getStringExtra("searchTag");
		
		initWiget();
	}
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		// Runs after onCreate and again on each return to this screen, so paging resets and every
		// lookup restarts for the current searchTag.
		count = 1;
		cnt_one = 10;
		cnt_two = 20;
		this.startSearch();
	}
	
	private void initWiget()
	{
		imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		singleSearch = (EditText)findViewById(R.id.single_search_edit);
		multySearch = (EditText)findViewById(R.id.multy_search_edit);
		multySearch.setHint(R.string.multy_search_hint);
		
		arData = new ArrayList<MyListData>();
		
		myList = (ListView)findViewById(R.id.listview);
		mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// The list_add button is found through this footer, so the footer must be added before the
		// findViewById below.
		myList.addFooterView(mInflater.inflate(R.layout.listview_footer, null));
		footbar = (Button)findViewById(R.id.list_add);
		
		count = 1;
		cnt_one = 10;
		cnt_two = 20;
		
		// 탭호스트 탭 생성
		TabHost mTab = (TabHost)findViewById(R.id.search_tab_host);
		mTab.setup();
		mTab.setOnTabChangedListener(this);
		
		mTab.addTab(mTab.newTabSpec("single_search").setIndicator("").setContent(R.id.single_search_tab));
		mTab.addTab(mTab.newTabSpec("multy_search").setIndicator("").setContent(R.id.multy_search_tab));
		// 탭 이미지 삽입
		mTab.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.single_search_btn);
		mTab.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.multy_search_btn);
		
		// 탭 최초실행
		mTab.setCurrentTab(0);
		
		// 탭 이미지 사이즈 조절
		float tabWidgetWidth = mTab.getTabWidget().getChildAt(0).getLayoutParams().width;
		// The tab height shrinks by the image-to-tab width ratio: a 100-pixel-wide image in a
		// 400-pixel tab gives a rate of 0.25, so the height is 0.75 of the image height. If
		// decoding fails, the width is 0 and the full image height is used.
		float rateImage = getBitmapOfWidth() / tabWidgetWidth;
		mTab.getTabWidget().getChildAt(0).getLayoutParams().height = (int) ((getBitmapOfHeight()) * (1 - rateImage));
		mTab.getTabWidget().getChildAt(1).getLayoutParams().height = (int) ((getBitmapOfHeight()) * (1 - rateImage));
		
		// The field stays unfocusable until its first touch-down, which enables focus and clears
		// the hint; returning false lets the normal touch handling run.
		singleSearch.setFocusableInTouchMode(false);
		singleSearch.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					singleSearch.setFocusableInTouchMode(true);
					singleSearch.setHint("");;
				}
				return false;
			}
		});
		// Returns true only when a non-empty box gets the search action and a search starts. An
		// empty box shows a toast for any action, and other actions return false.
		singleSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean chk = false;
				if (!String.valueOf(singleSearch.getText()).equals(""))
				{
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						Toast.makeText(
								SingleSearchActivity.this,
								"네트워크환경에 따라 시간이 걸릴수있습니다.",
								Toast.LENGTH_SHORT)
								.show();
						imm.hideSoftInputFromWindow(
								singleSearch.getWindowToken(), 0);
						searchTag = singleSearch.getText().toString();
						count = 1;
						cnt_one = 10;
						cnt_two = 20;
						startSearch();
						chk = true;
					}
				}
				else
				{
					Toast.makeText(
							SingleSearchActivity.this,
							"검색하실 도메인을 입력해주십시오",
							Toast.LENGTH_SHORT).show();
				}
				return chk;
			}
		});

		
		multySearch.setFocusableInTouchMode(false);
		multySearch.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					multySearch.setFocusableInTouchMode(true);
					multySearch.setHint("");;
				}
				return false;
			}
		});
		
		// With the 96-entry list, taps with count 1 to 8 load indices 10-19 up to 80-89. The tap
		// with count 9 loads 90-95 and moves count to 10, and later taps only show a toast.
		footbar.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// One tap loads one page: only the release counts.
				if (event.getAction() != MotionEvent.ACTION_UP) return false;
				// Integer division: 96 / 10 gives 9, so count is compared with 9.0.
				double temp = tld_list.length / 10;
				
				if (count < temp)
				{
					for (int i = cnt_one; i < cnt_two; i++)
					{
						arData.add(new MyListData(1, searchTag, tld_list[i]));
						
						String tld = tld_list[i];
						AsyncSearchTask searchTask = new AsyncSearchTask(
								mAdapter, searchTag, tld);
						searchTask.execute(i);
					}
					count++;
					cnt_one = cnt_one + 10;
					cnt_two = cnt_two + 10;
				}
				else if (count == temp)
				{
					count++;									
					for (int i = cnt_one; i < tld_list.length; i++)
					{
						arData.add(new MyListData(1, searchTag, tld_list[i]));
						String tld = tld_list[i];
						AsyncSearchTask searchTask = new AsyncSearchTask(
								mAdapter, searchTag, tld);
						searchTask.execute(i);
					}
				}
				else
				{
					Toast.makeText(
							SingleSearchActivity.this,
							"더이상 리스트가 없습니다.",
							Toast.LENGTH_SHORT)
							.show();
				}
				
				// Runs on every release, including the tap that only shows a toast.
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});

	}// End of initWiget()
	
	/**
	 * Rebuilds the list from scratch, so rows paged in by the footer are dropped. searchTag must
	 * be non-null here, because TranslateTLDToSpace calls replace on it.
	 */
	private void startSearch()
	{
		TranslateTLDToSpace();
		
		arData = new ArrayList<MyListData>();
		
		// arData holds this entry ahead of TLD 1, so each TLD index i also sits at position i in
		// arData, including rows the footer adds.
		arData.add(new MyListData(0, searchTag, ""));
	
		// Add data to array
		for (int i = 1; i < 10; i++)
		{
			arData.add(new MyListData(1, searchTag, tld_list[i]));
		}
	
		mAdapter = new MyListAdapter(this.getParent(), this, arData);
		myList.setAdapter(mAdapter);
	
		this.startThread();
	}
	
	/**
	 * Starts one task for each of TLDs 1 to 9 and passes each index i, which matches that row's
	 * position in arData.
	 */
	public void startThread()
	{
		for (int i = 1; i < 10; i++)
		{
			String tld = tld_list[i];
			if(i == 0){}
			else
			{
				AsyncSearchTask searchTask = new AsyncSearchTask(mAdapter, searchTag, tld);
				searchTask.execute(i);
			}
		}
	}
	
	/**
	 * Does the same as the search key in the editor listener, but builds the list inline instead
	 * of calling startSearch.
	 */
	public void singleSearchOnClick(View v)
	{
		switch (v.getId())
		{

		case R.id.single_search_btn:
			// Edittext로 부터 글자 가져와서 빈 문자열이면 토스트!

			if (String.valueOf(singleSearch.getText()).equals(""))
			{
				Toast.makeText(SingleSearchActivity.this, "검색하실 도메인을 입력해주십시오",
						Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				imm.hideSoftInputFromWindow(singleSearch.getWindowToken(),0);
				
				ListView myList = (ListView) findViewById(R.id.listview);

				Toast.makeText(SingleSearchActivity.this, "네트워크환경에 따라 시간이 걸릴수있습니다.",
						Toast.LENGTH_SHORT)
						.show();

				searchTag = singleSearch.getText().toString();
				TranslateTLDToSpace();

				// Stripping can leave nothing. For example, " .com" becomes "" and no list is
				// built, although the waiting toast has already been shown.
				if (searchTag.length() != 0)
				{

					arData = new ArrayList<MyListData>();
					
					arData.add(new MyListData(0, searchTag, ""));
				
					// Add data to array
					for (int i = 1; i < 10; i++)
					{
						arData.add(new MyListData(1, searchTag, tld_list[i]));
					}
					
					count = 1;
					cnt_one = 10;
					cnt_two = 20;
					
					mAdapter = new MyListAdapter(this.getParent(), this, arData);
					myList.setAdapter(mAdapter);
					
					this.startThread();
				}
				break;
			}
			break;
		
		}
		
	}

	public void multySearchOnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.multy_search_btn:
			this.startMultySearch();
			break;
		}
	}

	/**
	 * Every line must contain a dot and a suffix that contains one of the listed TLDs. The first
	 * bad line shows a toast and stops, so nothing is launched. The full text is passed on
	 * unsplit.
	 */
	public void startMultySearch()
	{
		// 키보드 숨기기
		imm.hideSoftInputFromWindow(multySearch.getWindowToken(), 0);;
		boolean pass = false;
		String multytext = String.valueOf(multySearch.getText());
		if (!multytext.equals(""))
		{
			// split drops trailing empty strings. Trailing blank lines are therefore ignored, and
			// only blank lines in the middle hit the empty-line toast. Text made only of newlines
			// gives no lines, so pass stays false and nothing happens.
			String[] lines = multytext.split("\\n");
			for (int x = 0; x < lines.length; x++)
			{
				String suffix;
				Log.i("asdf", lines[x]);
				if (!lines[x].contains("."))
				{
					if (lines[x].equals(""))
					{
						Toast.makeText(this, "정확한 검색을위해 빈칸을 없애주십시오",
								Toast.LENGTH_SHORT).show();
						return;
					}
					else
					{
						Log.i("asdf", lines[x]);
						Toast.makeText(this, lines[x] + " TLD를 확인하여주십시오",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else
				{
					int temp = lines[x].indexOf(".");
					// The suffix starts at the first dot: "abc.co.kr" gives ".co.kr".
					suffix = lines[x].substring(temp);
				
					// A line passes on the first TLD of the list its suffix contains; none gives the toast.
					for (int i = 1; i < tld_list.length; i++)
					{

						// Matching uses contains: ".co.kr" misses ".com" and ".net" but matches
						// ".co.kr" at index 3. A suffix such as ".zzz" reaches the last index and
						// triggers the toast.
						String tld = "." + tld_list[i];
						pass = true;
						if (suffix.contains(tld))
						{
							break;
						}
						else if (i == tld_list.length - 1)
						{
							Log.i("asdf", lines[x]);
							Toast.makeText(
									this,
									lines[x] + " TLD를 확인하여주십시오",
									Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
				}// TLD 체크
			}
			
			// Only true once at least one line has passed the TLD loop.
			if (pass)
			{
				Toast.makeText(
						this,
						"단일검색이 진행중이면 검색이 늦어질수있습니다.",
						Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(this, MultySearchResult.class);
				intent.putExtra("multySearchString", multytext);
				HomeActivity.group.goNextHistory("multySearch", intent);
			}
			
		}
		else
		{
			Toast.makeText(this, "검색하실 도메인을 입력해주십시오", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Removes all spaces and every ".tld" in list order, wherever it appears: "abc.co.kr" loses
	 * ".co.kr" and becomes "abc".
	 */
	private void TranslateTLDToSpace()
	{
		searchTag = searchTag.replace(" ", "");
		for (int i = 1; i < tld_list.length; i++)
		{
			String tld = "." + tld_list[i];
			searchTag = searchTag.replace(tld, "");
		}
	}
	
	/**
	 * inJustDecodeBounds reads only the image size and allocates no pixels. Any exception leaves
	 * the result at 0.
	 */
	public int getBitmapOfWidth()
	{
		int width = 0;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.search_multyb, options);
			
			width = options.outWidth;
		}
		catch (Exception e)
        {
			
		}
		
		return width;
	}
	
	public int getBitmapOfHeight()
	{
		int height = 0;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.search_multyb, options);
			
			height = options.outHeight;
		}
		catch (Exception e)
        {
			
		}
		
		return height;
	}
	
	/**
	 * Hides the keyboard on the single tab and shows it for the multi box on the other.
	 */
	@Override
	public void onTabChanged(String tabId)
	{
		if (tabId == "single_search")
		{
			imm.hideSoftInputFromWindow(multySearch.getWindowToken(), 0);
		}
		else if (tabId == "multy_search")
		{
			imm.showSoftInput(multySearch, 0);
		}
		
	}
	
	/**
	 * Hands back handling to the hosting HomeActivity; the cast fails if the parent is anything
	 * else.
	 */
	@Override
	public void onBackPressed()
	{
		HomeActivity parent = (HomeActivity)this.getParent();
		parent.back();
	}
} // end Class
