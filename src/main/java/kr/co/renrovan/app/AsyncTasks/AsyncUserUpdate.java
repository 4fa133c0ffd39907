/*
 * Sends a profile update for an individual or a company member and reports the server's answer.
 * Each constructor URL-encodes its fields into one string of the form
 * UPDATE_USER_INFO?type=...&...; the company form takes one extra name argument. doInBackground
 * splits that string at the first '?', using the part before as the address and posting the part
 * after as the body. The reply's "msg" and "result" go into fields, and onPostExecute picks a
 * dialog from result: "0" shows the message only, any other non-empty value closes the calling
 * Activity on OK, and a missing result shows a fixed error text.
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

@SuppressWarnings("unused")  
public class AsyncUserUpdate extends AsyncTask<Integer, Integer, Void> {
    private Context curContext;
    /**
     * Full address plus query string built by a constructor; doInBackground relies on its first
     * '?' separating the two, which holds because UPDATE_USER_INFO has no '?' of its own.
     */
    private String membermdifiy;
    private String returnMsg;
    /**
     * Stays null when the request fails, the status is not 200 or the JSON lacks "msg" or
     * "result"; onPostExecute depends on that null to pick the error dialog.
     */
    private String returnResult;
    
    /* individual member */
    public AsyncUserUpdate(String user_id, String useng_name, String st_old_pw , String st_new_pw, String st_email, String st_phone1, String st_phone2,
    		String st_phone3, String st_mobile1, String st_mobile2, String st_mobile3, String st_zipcode1, String st_kr_zip1, String st_kr_zip2, String st_en_zip1,
    		String st_en_zip2, String tmep_email, String tmep_sms, Context context) {
    	// URLEncoder.encode with one argument uses the platform default charset and escapes '&'
    	// and '=' inside values, so no value can split into extra fields; the individual form
    	// sends the name as eng_name.
    	membermdifiy = CommonUrls.UPDATE_USER_INFO + "?type=member&eng_name=" 
    	+ URLEncoder.encode(useng_name) + "&user_id=" + URLEncoder.encode(user_id) + "&old_pw=" + URLEncoder.encode(st_old_pw) + "&pw=" + URLEncoder.encode(st_new_pw) + "&st_email=" + URLEncoder.encode(st_email)
    	+ "&st_phone1=" + URLEncoder.encode(st_phone1) + "&st_phone2=" + URLEncoder.encode(st_phone2) + "&st_phone3=" + URLEncoder.encode(st_phone3)
    	+ "&st_mobile1=" + URLEncoder.encode(st_mobile1) + "&st_mobile2=" + URLEncoder.encode(st_mobile2) + "&st_mobile3=" + URLEncoder.encode(st_mobile3)
    	+ "&st_zipcode1=" + URLEncoder.encode(st_zipcode1) + "&st_kr_zip1=" + URLEncoder.encode(st_kr_zip1) + "&st_kr_zip2=" + URLEncoder.encode(st_kr_zip2)
    	+ "&st_en_zip1=" + URLEncoder.encode(st_en_zip1) + "&st_en_zip2=" + URLEncoder.encode(st_en_zip2) + "&tmep_email=" + URLEncoder.encode(tmep_email)
    	+ "&tmep_sms=" + URLEncoder.encode(tmep_sms);
    	
    	curContext = context;
    }
    
    /* company member */
    public AsyncUserUpdate(String user_id, String st_eng_corp_name, String st_eng_name, String st_old_pw , String st_new_pw, String st_email, String st_phone1, String st_phone2,
    		String st_phone3, String st_mobile1, String st_mobile2, String st_mobile3, String st_zipcode1, String st_kr_zip1, String st_kr_zip2, String st_en_zip1,
    		String st_en_zip2, String tmep_email, String tmep_sms, Context context) {
    	// The company form sends type=company with eng_corp_name and st_eng_name in place of
    	// eng_name; every other field matches the individual form.
    	membermdifiy = CommonUrls.UPDATE_USER_INFO + "?type=company&eng_corp_name=" 
    	+ URLEncoder.encode(st_eng_corp_name) + "&st_eng_name=" + URLEncoder.encode(st_eng_name) + "&user_id=" + URLEncoder.encode(user_id) + "&old_pw=" + URLEncoder.encode(st_old_pw) + "&pw=" + URLEncoder.encode(st_new_pw) + "&st_email=" + URLEncoder.encode(st_email)
    	+ "&st_phone1=" + URLEncoder.encode(st_phone1) + "&st_phone2=" + URLEncoder.encode(st_phone2) + "&st_phone3=" + URLEncoder.encode(st_phone3)
    	+ "&st_mobile1=" + URLEncoder.encode(st_mobile1) + "&st_mobile2=" + URLEncoder.encode(st_mobile2) + "&st_mobile3=" + URLEncoder.encode(st_mobile3)
    	+ "&st_zipcode1=" + URLEncoder.encode(st_zipcode1) + "&st_kr_zip1=" + URLEncoder.encode(st_kr_zip1) + "&st_kr_zip2=" + URLEncoder.encode(st_kr_zip2)
    	+ "&st_en_zip1=" + URLEncoder.encode(st_en_zip1) + "&st_en_zip2=" + URLEncoder.encode(st_en_zip2) + "&tmep_email=" + URLEncoder.encode(tmep_email)
    	+ "&tmep_sms=" + URLEncoder.encode(tmep_sms);
    	
    	curContext = context;
    }
 
    
    @Override
    protected Void doInBackground(Integer... position) {
        try {
            // Example: ".../app-user-update.json?type=member&eng_name=A" gives the address
            // ".../app-user-update.json" and the body "type=member&eng_name=A".
            URL json = new URL(membermdifiy.substring(0, membermdifiy.indexOf('?')));
            // receive web server
            HttpURLConnection tc = (HttpURLConnection) json.openConnection();
            if (tc != null) {
                // Only the connect timeout is set, 100000 ms or 100 seconds; reading the reply has
                // no timeout here.
                tc.setConnectTimeout(100000);
                tc.setUseCaches(false);
                // the id and passwords go in the request body, not in the URL (POST)
                tc.setDoOutput(true);
                tc.getOutputStream().write(membermdifiy.substring(membermdifiy.indexOf('?') + 1).getBytes("UTF-8"));
                // getResponseCode completes the request and waits for the status; any status other
                // than 200 leaves both result fields null.
                if (tc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            tc.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String result = in.readLine();
                        if (result == null) {
                            break;
                        } else {
                            // Lines are joined with '\n', which JSONObject treats as whitespace.
                            sb.append(result + "\n");
                        }
                    }
                    in.close();

                    // parsing json data
					JSONObject jo = new JSONObject(sb.toString());
                    returnMsg = jo.getString("msg");
                    // If "msg" is present but "result" is not, returnMsg is set while returnResult
                    // stays null, which leads to the error dialog.
                    returnResult = jo.getString("result");
                    // parsing end

                }
            }

        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        } catch (Exception e) {
        }
        return null;
    }

    @SuppressWarnings("static-access")
	@Override
    protected void onPostExecute(Void result) {

    	try{
    		// A null returnResult throws NullPointerException here, and the catch below turns that
    		// into the error dialog; an empty result shows no dialog at all.
    		if(!returnResult.equals(""))
		    	{
		    		// With "0" the dialog only shows the message and the screen stays open.
		    		if("0".equals(returnResult))
					{
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
				        alertDlg.setMessage(returnMsg);
				        alertDlg.setPositiveButton(R.string.button_ok, null);
				        alertDlg.show();
					}
					else
					{
						// Any other result closes the screen once OK is tapped; curContext must be
						// an Activity for the cast in the listener.
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
				        alertDlg.setMessage(returnMsg);
				        alertDlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				              @Override
				              public void onClick(DialogInterface dialog, int whichButton){
				            	  ((Activity)curContext).finish();
				              }
				          });
				        alertDlg.show();
					}
		    	}
    	}
    	 catch(Exception ex)
    	{
    		
    		// Reached for a missing result or any failure while building the dialogs above; it
    		// shows a fixed text with a plain OK button.
    		AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
	        alertDlg.setMessage("\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4 \ub2e4\uc2dc\ud55c\ubc88 \uc2dc\ub3c4\ud558\uc5ec\uc8fc\uc2ed\uc2dc\uc694");
	        alertDlg.setPositiveButton(R.string.button_ok, null);
	        alertDlg.show();
    	}
    	
    	
    }
}
