/*
 * Asks the server to send a mail with a code, and optionally a member id, and then shows the
 * server's reply. doInBackground issues a GET to the send-mail endpoint and keeps msg and result
 * from the JSON. onPostExecute reveals the mail-check layout and the timer view when result is
 * "1", then shows msg in a dialog. The two constructors differ only in whether an id parameter is
 * added to the query.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.renrovan.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSendMail extends AsyncTask<Integer, Integer, Void>{

	 public CountDownTimer mCountDown;
	private Context curContext;
	 private String returnMsg;
	 private String returnResult;
	private String sendmail;
     LinearLayout ll_email_check;
     private TextView timer;
	
	public AsyncSendMail(TextView timer, LinearLayout ll_email_check, String mail, String code, String id,
			Context context) {
		// Values are URL-encoded one by one; this constructor adds the id parameter that the other
		// one leaves out.
		sendmail ="https://app.registrar.example/app-send-mail.json?mail="+ URLEncoder.encode(mail)+"&code="+ URLEncoder.encode(code)+"&id="+ URLEncoder.encode(id);
		curContext = context;
		this.ll_email_check = ll_email_check;
		this.timer = timer;
	}
	 
	public AsyncSendMail(TextView timer, LinearLayout ll_email_check, String mail, String code,
			Context context) {
		sendmail ="https://app.registrar.example/app-send-mail.json?mail="+ URLEncoder.encode(mail)+"&code="+ URLEncoder.encode(code);
		curContext = context;
		this.ll_email_check = ll_email_check;
		this.timer = timer;
	}

	@Override
	protected Void doInBackground(Integer... position) {

		try {
			URL json = new URL(sendmail);
			HttpURLConnection tc = (HttpURLConnection)json.openConnection();
			if (tc != null) {
				tc.setConnectTimeout(100000);
				tc.setUseCaches(false);

				// A status other than 200, or any exception, leaves both fields null.
				if (tc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream(), "UTF-8"));
					String result; StringBuilder sb = new StringBuilder();
					while ((result = in.readLine()) != null) {
						sb.append(result+"\n");
					}
					in.close();
					JSONObject jo = new JSONObject(sb.toString());
					returnMsg = jo.getString("msg");
					returnResult = jo.getString("result");
					
				}
			}
		} catch (MalformedURLException e) {
		} catch (IOException | JSONException e) {
		} catch (Exception e) {
		}
		
			
		return null;
	}



	@Override
	protected void onPostExecute(Void unused) {

		try{
			
	    	   // A null returnResult throws here, so a failed request skips both the reveal and
	    	   // the msg dialog and shows the generic resend message from the catch instead. Any
	    	   // non-null result shows returnMsg, whether or not the layout was revealed.
	    	   if (returnResult.equals("1")){
	    		   ll_email_check.setVisibility(View.VISIBLE);
				   timer.setVisibility(View.VISIBLE);
			}
	    
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(
					curContext);
			alertDlg.setMessage(returnMsg);
			alertDlg.setPositiveButton(R.string.button_ok, null);
			alertDlg.show();
		}catch(Exception e){
			
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(
					curContext);
			alertDlg.setMessage("오류가 발생하였습니다 다시한번 전송해주십시요");
			alertDlg.setPositiveButton(R.string.button_ok, null);
			alertDlg.show();
		}

	}
}
