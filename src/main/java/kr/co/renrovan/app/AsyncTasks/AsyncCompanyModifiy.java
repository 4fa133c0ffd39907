/*
 * Sends a company-profile update to the server and shows the server's reply in a dialog. The
 * constructor URL-encodes every field into one query string. doInBackground splits that string at
 * '?', uses the part before it as the address and writes the part after it as the request body,
 * then stores the reply's msg and result in fields. onPostExecute reads those fields on the UI
 * thread. When result is not "0", the OK button finishes the Context, so the Context must then be
 * an Activity.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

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

public class AsyncCompanyModifiy extends AsyncTask<Integer, Integer, Void> {
	
	private String returnMsg;
	private String returnResult;
	
	private String companymodifiy;
	private Context curContext;
	public AsyncCompanyModifiy(String id, String pw, String num1, String num2, String num3,
			String email, String phone, String phone2, String phone3, String name, String name2,
			String en_name, String en_name2, String zip, String kr_zip1, String kr_zip2, String en_zip1, String en_zip2,
			String email_send, String sms_send, Context context){
		
		// Fields are joined as name=value pairs. The one-argument URLEncoder.encode uses the
		// platform default charset and turns a space into '+'.
		companymodifiy = "https://app.example/app-company-modifiy.json?id="+URLEncoder.encode(id)+"&pw="+URLEncoder.encode(pw)
				+"&num1="+URLEncoder.encode(num1)+"&num2="+URLEncoder.encode(num2)
				+"&num3="+URLEncoder.encode(num3)+"&name="+URLEncoder.encode(name)
				+"&name2="+URLEncoder.encode(name2)+"&en_name="+URLEncoder.encode(en_name)
				+"&en_name2="+URLEncoder.encode(en_name2)+"&email="+URLEncoder.encode(email)
				+"&phone="+URLEncoder.encode(phone)+"&phone2="+URLEncoder.encode(phone2)
				+"&phone3="+URLEncoder.encode(phone3)+"&zip="+URLEncoder.encode(zip)
				+"&kr_zip1="+URLEncoder.encode(kr_zip1)+"&kr_zip2="+URLEncoder.encode(kr_zip2)
				+"&en_zip1="+URLEncoder.encode(en_zip1)+"&en_zip2="+URLEncoder.encode(en_zip2)
				+"&email_send="+URLEncoder.encode(email_send)+"&sms_send="+URLEncoder.encode(sms_send);
		
		this.curContext = context;
	}
	
    @Override
    protected Void doInBackground(Integer... position) {
        try{
            // The first '?' is always the separator the constructor placed before id, because
            // URLEncoder escapes any '?' inside values as %3F.
            URL json = new URL(companymodifiy.substring(0, companymodifiy.indexOf('?')));

            //연결 클래스중 HttpURLConnection 연결객체 얻어오기
            HttpURLConnection tc = (HttpURLConnection)json.openConnection();

            //반환값이 올바른지 검사
            if(tc != null){

                //WebPage 전송시간 제한을 둔다.
                tc.setConnectTimeout(100000);
                //WebPage 접근시 캐쉬를 허용할것인지 체크한다.
                tc.setUseCaches(false);
                // 아이디와 비밀번호가 든 매개변수는 주소가 아닌 본문으로 보낸다 (POST)
                tc.setDoOutput(true);
                // setDoOutput makes HttpURLConnection send a POST. The body is written before
                // getResponseCode, which completes the request and reads the status.
                tc.getOutputStream().write(companymodifiy.substring(companymodifiy.indexOf('?') + 1).getBytes("UTF-8"));

                //응답코드 : http연결의 HTTP코드값
                if(tc.getResponseCode() == HttpURLConnection.HTTP_OK){
                    //코드값이 올바른 경우
                    //접속 스트림을 얻어온다.
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(tc.getInputStream(), "UTF-8")); //입력스트림을 생성

                    String line = null;
                    StringBuilder sb = new StringBuilder();

                    //데이터 읽기
                    while((line = in.readLine()) != null){
                        sb.append(line + "\n");
                    }
                    
                    in.close();
                    
                    // The reply must be a JSON object with string fields msg and result. A missing
                    // field throws JSONException, which is swallowed, so the unread field stays
                    // null.
                    JSONObject jo = new JSONObject(sb.toString());

                    		
                    returnMsg = jo.getString("msg");						
					returnResult = jo.getString("result");
						
					Log.e("returnMsg",returnMsg);
					Log.e("returnResult",returnResult);

                }
            }
        }catch(MalformedURLException e){
        } catch(IOException e){

        } catch(JSONException e){

        } catch(Exception e){

        }

		return null;
    }

    @Override
    protected void onPostExecute(Void user) {
		 AlertDialog.Builder alertDlg;
		 alertDlg = new AlertDialog.Builder(curContext);
		 
		 try{
			 // returnResult is null whenever the request or parsing failed. equals then throws,
			 // and the catch shows the generic retry message. An empty result shows no dialog at
			 // all.
			 if(returnResult.equals(""))
			{}
			else{
				// "0" leaves the screen open after OK; any other result closes it.
				if("0".equals(returnResult)){

					  alertDlg.setMessage(returnMsg);
					  alertDlg.setPositiveButton(R.string.button_ok,null);
					  
					  alertDlg.show();
				}
				else{
					 alertDlg.setMessage(returnMsg);
					 alertDlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){

						// The cast needs curContext to be an Activity; otherwise
						// ClassCastException is thrown on tap, outside the surrounding try.
						@Override
						public void onClick(DialogInterface dialog, int which) {

							((Activity)curContext).finish();

						}
					});
					 
					 alertDlg.show();
				}
			}
		 }
		 catch(Exception e){
			 alertDlg = new AlertDialog.Builder(curContext);
			 alertDlg.setMessage("오류가 발생하였습니다 다시한번 시도하여주십시요");
			  alertDlg.setPositiveButton(R.string.button_ok,null);
			  
			  alertDlg.show();
		 }
    }
}
