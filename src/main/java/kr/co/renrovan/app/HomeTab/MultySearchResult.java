/*
 * Lists several domains typed one per line in the multySearchString extra. Each line with a dot
 * becomes a pair of list rows, and one AsyncSearchTask per such line is given the index of its
 * second row. Back hands navigation to the hosting HomeActivity.
 */
package kr.co.renrovan.app.HomeTab;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.renrovan.app.AsyncTasks.AsyncSearchTask;
import kr.co.renrovan.app.R;

public class MultySearchResult extends Activity{
	
	private ListView myList;
	private MyListAdapter mAdapter;
	private ArrayList<MyListData> arData;
	private ArrayList<String> multySearchArr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multy_search_result);
		
		//setting ListAdapter
		startSearch();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void startSearch(){
		multySearchArr = getStringArr();
		Log.i("multySearchArr", String.valueOf(multySearchArr));
		
		arData = new ArrayList<MyListData>();
		for(int i=0;i<multySearchArr.size();i++){
			String domain	= multySearchArr.get(i);
			String[] domain_name;
			// Lines without a dot are skipped. For shop.co.kr the first row holds the full line
			// and the second holds shop and co.kr, split at the first dot.
			if (domain.contains(".")){
				domain_name	= domain.split("\\.");
				int tld_start = domain.indexOf(".");
				String tld	= domain.substring(tld_start+1);        			        			
				arData.add( new MyListData(0, multySearchArr.get(i), "")); 
				arData.add( new MyListData(1, domain_name[0], tld));
			}
		}
		mAdapter = new MyListAdapter(getParent(), this, arData);
		myList = (ListView) findViewById(R.id.multy_list);
		myList.setAdapter(mAdapter);

		String domain, tld;
		AsyncSearchTask searchTask;
		String[] domain_name;
		// A line without a dot got no rows in arData, so the row index i moves only past a searched line.
		for(int i=1, j=0;j<multySearchArr.size();j++){
			domain 	= multySearchArr.get(j);
			if(domain.contains(".")){
				domain_name	= domain.split("\\.");
				int tld_start = domain.indexOf(".");
				tld 		= domain.substring(tld_start+1);
				searchTask	= new AsyncSearchTask(mAdapter, domain_name[0], tld);
				// Row indexes 1, 3, 5 and so on are the second rows of successive searched lines.
				searchTask.execute(i);
				i+=2;
			}
		}
	}
	
	public ArrayList<String> getStringArr(){
		String myMultySearchTag 	= getIntent().getStringExtra("multySearchString");
		ArrayList<String> myMultySearchArr		= new ArrayList<String>();
		StringBuilder sb	= new StringBuilder();
		// Splits on newline (char 10), and the last piece is added only when the text does not end
		// in a newline. So a.com, newline, b.net gives two entries, a trailing newline adds none,
		// and two newlines in a row add an empty entry.
		for (int i = 0; i < myMultySearchTag.length(); i++) {
		    if(myMultySearchTag.charAt(i) != 10){
		    	sb.append(myMultySearchTag.charAt(i));
		    	if(i == myMultySearchTag.length()-1){
		    		myMultySearchArr.add(sb.toString());
		    	}
		    }else{
		    	myMultySearchArr.add(sb.toString());
		    	sb	= new StringBuilder();
		    }
		}
		
		return myMultySearchArr;
	}
	
	@Override 
	public void onBackPressed() { 
		HomeActivity parent	= (HomeActivity)getParent();
		parent.back(); 
		
		// After the parent pops this view, the keyboard is raised again for
		// SingleSearchActivity.multySearch.
		SingleSearchActivity.imm.showSoftInput(SingleSearchActivity.multySearch, 0);
	}
}
