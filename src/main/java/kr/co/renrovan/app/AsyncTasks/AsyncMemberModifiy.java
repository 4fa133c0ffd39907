/*
 * Sends edited member details to the server and reports the outcome in a dialog. The constructor
 * joins every field into one URL-encoded query string. doInBackground splits that string at the
 * first "?" into the endpoint address and a form body, posts the body, and keeps the msg and
 * result fields of the JSON reply. onPostExecute shows returnMsg, and for any result other than
 * "0" its OK button also finishes the calling activity.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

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

public class AsyncMemberModifiy extends AsyncTask<Integer, Integer, Void>{

	private Context curContext;
	 private String returnMsg;
	 private String returnResult;
	private String membermdifiy;
	
	public AsyncMemberModifiy(String id, String pw, String name, String en_name, String email,
            String phone, String phone2, String phone3, String friend, String zip,
            String kr_zip1, String kr_zip2, String en_zip1, String en_zip2,String email_send,String sms_send,
			Context context) {
		// Each value passes through URLEncoder, so a "?" inside a field becomes %3F. The only
		// literal "?" is then the one after the endpoint path, which doInBackground relies on to
		// split the address from the body.
		membermdifiy ="https://app.registrar.example/app-member-modifiy.json?id="+ URLEncoder.encode(id)+"&pw="+ URLEncoder.encode(pw)+
				"&name="+ URLEncoder.encode(name)+
				"&en_name="+ URLEncoder.encode(en_name)+
				"&email="+ URLEncoder.encode(email)+ 
				"&phone="+ URLEncoder.encode(phone)+ 
				"&phone2="+ URLEncoder.encode(phone2)+ 
				"&phone3="+ URLEncoder.encode(phone3)+
				"&friend="+ URLEncoder.encode(friend)+ 
				"&zip="+ URLEncoder.encode(zip)+
				"&kr_zip1="+ URLEncoder.encode(kr_zip1)+ 
				"&kr_zip2="+ URLEncoder.encode(kr_zip2)+ 
				"&en_zip1="+ URLEncoder.encode(en_zip1)+ 
				"&en_zip2="+ URLEncoder.encode(en_zip2)+
				"&email_send="+ URLEncoder.encode(email_send)+
				"&sms_send="+ URLEncoder.encode(sms_send);
		curContext = context;
		
	}

	@Override
	protected Void doInBackground(Integer... position) {

		try {
			URL json = new URL(membermdifiy.substring(0, membermdifiy.indexOf('?')));
			HttpURLConnection tc = (HttpURLConnection)json.openConnection();
			if (tc != null) {
				// Connection timeout in milliseconds, i.e. 100 seconds.
				tc.setConnectTimeout(100000);
				tc.setUseCaches(false);
				// 아이디와 비밀번호가 든 매개변수는 주소가 아닌 본문으로 보낸다 (POST)
				tc.setDoOutput(true);
				// Everything after the first "?" is written as UTF-8 body bytes; opening the
				// output stream with doOutput set turns the request into a POST.
				tc.getOutputStream().write(membermdifiy.substring(membermdifiy.indexOf('?') + 1).getBytes("UTF-8"));

				// A status other than 200 leaves returnMsg and returnResult null, which
				// onPostExecute turns into the generic error dialog.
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
		// A null returnResult throws here and lands in the catch below, which shows a generic
		// retry message; an empty string shows no dialog at all.
		if (!returnResult.equals("")) {
			if (returnResult.equals("0")) {
				
				
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(
						curContext);
				alertDlg.setMessage(returnMsg);
				alertDlg.setPositiveButton(R.string.button_ok, null);
				alertDlg.show();
				     
			    	} 
			else {

				AlertDialog.Builder alertDlg = new AlertDialog.Builder(
						curContext);
				alertDlg.setMessage(returnMsg);
				// This branch needs curContext to be an Activity, because the click handler casts
				// it in order to finish the screen.
				alertDlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				      public void onClick(DialogInterface dialog, int whichButton){
				    	  ((Activity) curContext).finish(); // 액티비티 닫기
				      }
				    });
				alertDlg.show();
				
				
			}

		}
		}catch(Exception e){

			AlertDialog.Builder alertDlg = new AlertDialog.Builder(
					curContext);
			alertDlg.setMessage("오류가 발생하였습니다 다시한번 시도하여주십시요");
			alertDlg.setPositiveButton(R.string.button_ok, null);
			alertDlg.show();
		}
		

	}
}
