/*
 * Shows up to three recent inquiries and lets the user send a new one, open one's answer, delete
 * one by long press, or open the full list. Each resume checks the login flag: a logged-out user
 * leaves the screen; otherwise statuses and arrows are hidden and AsyncGetQuestion runs with the
 * row widgets. A row opens its detail only while its status view is shown, and a long press offers
 * deletion only when the row's tag holds a number above zero. A successful delete repeats the same
 * hide-and-fetch refresh, while a malformed answer or a failed request shows the network dialog.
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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.renrovan.app.AsyncTasks.AsyncDeleteQuestion;
import kr.co.renrovan.app.AsyncTasks.AsyncGetQuestion;
import kr.co.renrovan.app.AsyncTasks.AsyncSetQuestion;
import kr.co.renrovan.app.DotNameDemo4Activity;
import kr.co.renrovan.app.R;

import org.json.JSONObject;

public class QuestionActivity extends Activity{

	/**
	 * Answer bodies of the three rows, read by onQuestionClick. The array is public and static so
	 * code outside this class can fill it, and each initWiget recreates it with null entries.
	 */
	public static String[] content;
	private View[] layouts;
	private TextView[] detail;
	private TextView[] status;
	private TextView[] date;
	private ImageView[] arrowView;
	private EditText inqueryTitle;
	private EditText inqueryContent;
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_layout);
		initWiget();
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
		
		// A logged-out user leaves this screen at once, and nothing is fetched.
		if(!DotNameDemo4Activity.isLogin){
			MyPageActivity parent = (MyPageActivity)getParent();
			parent.back();
		}
		else{
			// Status and arrow start hidden on each refresh. Because onQuestionClick checks status
			// visibility, a row can't be opened until something shows its status again.
			for(int i=0; i<3; i++){
				status[i].setVisibility(View.INVISIBLE);
				arrowView[i].setVisibility(View.INVISIBLE);
			}
			AsyncGetQuestion asyncQuestion = new AsyncGetQuestion(layouts, detail, status, date, arrowView, getParent());
			asyncQuestion.execute();
		}
	}
	
	
	private void initWiget(){
		layouts = new View[3];
		content = new String[3];
		detail = new TextView[3];
		date = new TextView[3];
		status = new TextView[3];
		arrowView = new ImageView[3];
		
		for(int i=0; i<3; i++){
			layouts[i] = new View(this);
			detail[i] = new TextView(this);
			status[i] = new TextView(this);
			date[i] = new TextView(this);
			arrowView[i] = new ImageView(this);
		}
		
		detail[0] = (TextView)findViewById(R.id.qs_detail1);
		detail[1] = (TextView)findViewById(R.id.qs_detail2);
		detail[2] = (TextView)findViewById(R.id.qs_detail3);
		
		status[0] = (TextView)findViewById(R.id.qs_status1);
		status[1] = (TextView)findViewById(R.id.qs_status2);
		status[2] = (TextView)findViewById(R.id.qs_status3);

		date[0] = (TextView)findViewById(R.id.qs_date1);
		date[1] = (TextView)findViewById(R.id.qs_date2);
		date[2] = (TextView)findViewById(R.id.qs_date3);
		
		arrowView[0] = (ImageView)findViewById(R.id.qs_arrow1);
		arrowView[1] = (ImageView)findViewById(R.id.qs_arrow2);
		arrowView[2] = (ImageView)findViewById(R.id.qs_arrow3);
		
		inqueryTitle = (EditText)findViewById(R.id.qs_title);
		inqueryContent = (EditText)findViewById(R.id.qs_content);
		
		layouts[0] = findViewById(R.id.qs_detail_layout1);
		// Tag "0" marks a row with no deletable inquiry, since onLongClick shows its dialog only
		// for values above zero. The tag must stay a decimal string because it goes through
		// Integer.parseInt.
		layouts[0].setTag("0");
		layouts[0].setOnLongClickListener(onLongClickListener);
		
		layouts[1] = findViewById(R.id.qs_detail_layout2);
		layouts[1].setTag("0");
		layouts[1].setOnLongClickListener(onLongClickListener);
		
		layouts[2] = findViewById(R.id.qs_detail_layout3);
		layouts[2].setTag("0");
		layouts[2].setOnLongClickListener(onLongClickListener);
	}
	
	
	public void onQuestionClick(View v){
		switch(v.getId()){
		case R.id.qs_detail_layout1:
			// isShown is true only when the view and all its ancestors are visible, so a hidden
			// status blocks opening the row.
			if(status[0].isShown()){
				Intent newsIntent = new Intent(this, QuestionShowContent.class);
				
				newsIntent.putExtra("title", detail[0].getText().toString());
				newsIntent.putExtra("content", content[0]);
				MyPageActivity.group.goNextHistory("QuestionDetail", newsIntent);
			}
			break;
		case R.id.qs_detail_layout2:
			if(status[1].isShown()){
				Intent newsIntent = new Intent(this, QuestionShowContent.class);
				
				newsIntent.putExtra("title", detail[1].getText().toString());
				newsIntent.putExtra("content", content[1]);
				MyPageActivity.group.goNextHistory("QuestionDetail", newsIntent);
			}
			break;
		case R.id.qs_detail_layout3:
			if(status[2].isShown()){
				Intent newsIntent = new Intent(this, QuestionShowContent.class);
				
				newsIntent.putExtra("title", detail[2].getText().toString());
				newsIntent.putExtra("content", content[2]);
				MyPageActivity.group.goNextHistory("QuestionDetail", newsIntent);
			}
			break;
		}
	}
	

	/**
	 * The title is checked before the content, so with both empty only the title message appears.
	 * On send, the title is passed first and the content second.
	 */
	public void onSendClick(View v){
		switch(v.getId()){
		case R.id.qs_send:
			if(inqueryTitle.getText().toString().equals("")){
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
				alertDlg.setMessage(getResources().getString(R.string.qs_dialog_title));
				alertDlg.setPositiveButton(R.string.button_ok, null);
				alertDlg.show();
			}
			else if(inqueryContent.getText().toString().equals("")){
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
				alertDlg.setMessage(getResources().getString(R.string.qs_dialog_content));
				alertDlg.setPositiveButton(R.string.button_ok, null);
				alertDlg.show();
			}
			else{
				AsyncSetQuestion asyncQuestion = new AsyncSetQuestion(getParent());
				asyncQuestion.execute(inqueryTitle.getText().toString(), inqueryContent.getText().toString());
			}
			break;
		}
	}

	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.qs_show_all:
			Intent intent = new Intent(this, QuestionListActivity.class);
			MyPageActivity.group.goNextHistory("QuestionList", intent);
			break;
		}
	}

	
	@Override
	public void onBackPressed() {
		MyPageActivity parent = (MyPageActivity)getParent();
		parent.back();
	}


	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(final View v) {
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
			alertDlg.setTitle(getResources().getString(R.string.qs_dialog_delete_title));
			alertDlg.setMessage(getResources().getString(R.string.qs_dialog_delete_content));
				alertDlg.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Log.e("asdfasdfasdf", (String)v.getTag());
						// The row tag, parsed to a number, names the inquiry to delete; the
						// outcome comes back through the JsonResponse callbacks.
						AsyncDeleteQuestion asyncDeleteQuestion = new AsyncDeleteQuestion(getParent(), Integer.parseInt((String)v.getTag()), new kr.co.renrovan.app.AsyncTasks.AsyncDeleteQuestion.JsonResponse() {
							@Override
							public void Success(String result) {
								try{
									JSONObject data = new JSONObject(result);
									// The answer must be JSON with an int "result" and a string
									// "msg". getInt or getString throws when either is missing,
									// and the catch turns that into the network dialog.
									final int res = data.getInt("result");
									final String msg = data.getString("msg");
								
									AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
									alertDlg.setMessage(msg);
									alertDlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											// Only result 1 refreshes the rows; any other value
											// just shows the message.
											if(res == 1){
												for(int i=0; i<3; i++){
													status[i].setVisibility(View.INVISIBLE);
													arrowView[i].setVisibility(View.INVISIBLE);
												}
												AsyncGetQuestion asyncQuestion = new AsyncGetQuestion(layouts, detail, status, date, arrowView, getParent());
												asyncQuestion.execute();
											}
										}						
									});
									alertDlg.show();
								}catch(Exception e){
									// An answer without result and msg is shown as a failed request.
									Error(null);
								}
							}
				
							@Override
							public void Error(String result) {
								AlertDialog.Builder alertDlg = new AlertDialog.Builder(getParent());
								alertDlg.setTitle(R.string.check_network_title);
								alertDlg.setMessage(R.string.check_network);
								alertDlg.setPositiveButton(R.string.button_ok, null);
								alertDlg.show();
							}
						});
						asyncDeleteQuestion.execute();
						// The confirm dialog closes right away, and the outcome appears later in a
						// second dialog from the callbacks.
						arg0.dismiss();
					}
				});
				alertDlg.setNegativeButton(R.string.button_no, null);
				
				// Rows whose tag is "0" or negative get no dialog, yet the long press is still
				// consumed below.
				if(Integer.parseInt((String)v.getTag()) > 0)
					alertDlg.show();
			
			// Returning true consumes the long press, so lifting the finger does not also click the
			// row and open its detail screen.
			return true;
		}
	};
	
	
	BroadcastReceiver mBR = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent) {    		
			if(intent.getAction().equals("kr.co.renrovan.app.notify_logout")){
				// With two history entries, one back step leaves this screen on logout.
				if(MyPageActivity.history.size() == 2){
					MyPageActivity parent = (MyPageActivity)getParent();
					parent.back();
				}
			}
		}
	};
}
