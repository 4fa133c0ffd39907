/*
 * Edits the records of the domain passed in the launching intent. In onCreate AsyncGetRecord loads
 * the existing records, and addLayout turns each one into a numbered row with host and data
 * fields. Each row's apply button sends an add or a change through AsyncSetRecord. Its delete
 * button drops an unsaved row locally, or else sends a delete and then renumbers the rows that
 * remain. The add button appends an empty row and stays hidden until a save or a delete succeeds.
 * A logout, whether received as a broadcast or found on resume, backs out of the parent's history.
 */
package kr.co.renrovan.app.MypageTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kr.co.renrovan.app.AsyncTasks.AsyncGetRecord;
import kr.co.renrovan.app.AsyncTasks.AsyncSetRecord;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends Activity{

	private LinearLayout	contentLayout;
	private Button			addBtn;
	
	/**
	 * Domain from the launching intent; it is sent with every get, add, change and delete request.
	 */
	private String 		domain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_layout);

		Intent intent = getIntent();
		domain = intent.getStringExtra("domain");
		InitWIdget();
		
		AsyncGetRecord asyncGetRecord = new AsyncGetRecord(getParent(), new AsyncGetRecord.AsyncCallBack() {
			
			@Override
			public void success(String msg, JSONArray data) {
				
				// Rows are numbered from 1; a JSONException at an index skips that row.
				for(int i=0; i<data.length(); i++){
					try {
						addLayout((JSONObject) data.get(i), i+1);
					} catch (JSONException e) {
					}
				}
			}
			
			@Override
			public void fail(String msg){
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
	            alertDlg.setMessage(msg);

	            alertDlg.setPositiveButton(R.string.button_ok,  
	                new DialogInterface.OnClickListener() {  
	                    public void onClick(DialogInterface dialog, int whichButton){
	                    	// After the error dialog is dismissed, the screen is left only when
	                    	// history holds three entries.
	                    	if (MyPageActivity.history.size() == 3) {
	                			MyPageActivity parent = (MyPageActivity) getParent();
	                			parent.back();
	                		}
	                    }  
	                });  
	            alertDlg.show(); 
			}
		});

		asyncGetRecord.execute(new String[]{domain});
	}

	BroadcastReceiver mBR = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("kr.co.renrovan.app.notify_logout")){
				// Backs out twice at history size three; any other size is ignored.
				if(MyPageActivity.history.size()==3){
					MyPageActivity parent = (MyPageActivity) getParent();
					parent.back();
					parent.back();
				}
			}
		}
	};
	
	@Override
	protected void onPause() { 
		super.onPause();
		unregisterReceiver(mBR);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("kr.co.renrovan.app.notify_logout");
		registerReceiver(mBR, ifilter);
		
		// Checked on resume because a logout while paused never reaches the unregistered receiver.
		if(!DotNameDemo4Activity.isLogin){
			if(MyPageActivity.history.size()==3){
				MyPageActivity parent = (MyPageActivity) getParent();
				parent.back();
				parent.back();
			}
		}
	}

	public void InitWIdget(){
		
		contentLayout	= (LinearLayout) findViewById(R.id.record_layout);
		addBtn			= (Button) findViewById(R.id.rc_add_btn);
		
	}
	
	
	/**
	 * Builds one row for item, or an empty row when item is null, labels it with index and appends
	 * it to contentLayout; whether the row's RecordItem holds a JSONObject decides what its
	 * buttons send.
	 */
	public void addLayout(JSONObject item, int index){

		RecordItem data = new RecordItem(item);
		
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout attributes on the row's root are not applied from the
		// XML.
		final View nView = mInflater.inflate(R.layout.record_list_content, null);
		
		
		TableRow applyBtn	= (TableRow) nView.findViewById(R.id.rc_apply_btn);
		TableRow deleteBtn	= (TableRow) nView.findViewById(R.id.rc_delete_btn);
		TextView subTitle 	= (TextView) nView.findViewById(R.id.rc_sub_title);
		subTitle.setText(String.format(getString(R.string.rc_sub_title), index));
		
		final EditText hostEdit = (EditText) nView.findViewById(R.id.rc_host_edit);
		final EditText dataEdit = (EditText) nView.findViewById(R.id.rc_data_edit);
		
		if(data.getItem() != null){
			// The host is shown with every @ removed; a missing key leaves that field blank.
			try { hostEdit.setText(data.getItem().getString("host").replace("@", "")); } catch (JSONException e) {}
			try { dataEdit.setText(data.getItem().getString("data")); } catch (JSONException e) {}
		}

		applyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				String action = "add";
				String id = null;
				// A row without saved data is sent as add; a row with data is sent as chg with its
				// record_id.
				if(data.getItem() != null){
					action = "chg";
					try {
						id = data.getItem().getString("record_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				AsyncSetRecord asyncSetRecord = new AsyncSetRecord(getParent(), new AsyncSetRecord.AsyncCallBack() {
					
					@Override
					public void success(String msg, JSONObject returnData) {
						addBtn.setVisibility(View.VISIBLE);
						// Storing the server's object turns a new row into a saved one, so its
						// next apply sends chg and its delete goes to the server.
						data.setItem(returnData);
					}
					
					@Override
					public void fail(String msg) {
						
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
			            alertDlg.setMessage(msg);

			            alertDlg.setPositiveButton(R.string.button_ok, null);  
			            alertDlg.show(); 
					}
				});
				
				// Arguments are action, domain, id, host, data; id is null for an add.
				asyncSetRecord.execute(new String[]{action, domain, id, hostEdit.getText().toString(), dataEdit.getText().toString()});

			}
		});
		
		
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				String action = "del";
				String id = null;
				
				// A row that was never saved exists only on screen, so it is removed without a
				// request.
				if(data.getItem() == null){
					contentLayout.removeView(nView);
					addBtn.setVisibility(View.VISIBLE);
				}
				else{
					try {
						id = data.getItem().getString("record_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					AsyncSetRecord asyncSetRecord = new AsyncSetRecord(getParent(), new AsyncSetRecord.AsyncCallBack() {
						
						@Override
						public void success(String msg, JSONObject returnData) {
							contentLayout.removeView(nView);
							addBtn.setVisibility(View.VISIBLE);
							
							// Renumbers every remaining row; for example, deleting row 2 of 3
							// makes the old row 3 into row 2. This relies on each child of
							// contentLayout having an rc_sub_title view.
							int cnt = contentLayout.getChildCount();
							for(int i=0; i<cnt; i++){
								TextView subTitle 	= (TextView) contentLayout.getChildAt(i).findViewById(R.id.rc_sub_title);
								subTitle.setText(String.format(getString(R.string.rc_sub_title), i+1));
							}
						}
						
						@Override
						public void fail(String msg) {
							
							AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
				            alertDlg.setMessage(msg);

				            alertDlg.setPositiveButton(R.string.button_ok, null);  
				            alertDlg.show(); 
						}
					});
					
					// A delete sends only the action, the domain and the id; host and data are
					// null.
					asyncSetRecord.execute(new String[]{action, domain, id, null, null});
				}

			}
		});
		
		
		
		
		contentLayout.addView(nView);
	}
	
	/**
	 * Mutable holder that lets the click callbacks replace the row's JSONObject, which a captured
	 * local variable could not be reassigned to.
	 */
	class RecordItem{
		
		JSONObject item ;
		
		public RecordItem(JSONObject data){
			item = data;
		}
		
		public void setItem(JSONObject data){
			item = data;
		}
		
		public JSONObject getItem(){
			return item;
		}
	}
	
	/**
	 * Only rc_add_btn acts: it hides the add button and appends an empty row numbered after the
	 * existing ones; the button reappears after any row's save succeeds or a row is deleted.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rc_add_btn:
			addBtn.setVisibility(View.GONE);
			
			addLayout(null, contentLayout.getChildCount()+1);
			break;
		default:
			break;
		}
	}

		

	public void onBackPressed() {
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}


}
