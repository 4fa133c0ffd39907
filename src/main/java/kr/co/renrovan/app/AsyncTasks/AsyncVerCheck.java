/*
 * Asks the server whether the running app version is the latest and, when it is not, offers the
 * store page. A spinner shows while doInBackground sends a GET with the version and reads "msg"
 * and the nested data.lastest from the JSON reply into fields. onPostExecute always dismisses the
 * spinner and shows a dialog only when lastest is "0"; any other value, or a failed request that
 * left it null, shows nothing.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.renrovan.app.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")  
public class AsyncVerCheck extends AsyncTask<Integer, Integer, Void> {
    private Context curContext;
    private String returnMsg;
    /**
     * Value of data.lastest; "0" triggers the update dialog, and null means no usable reply
     * arrived.
     */
    private String resultIsLastest;
    ProgressDialog prgDialog;
    
    private String mAppVersion;
    
    public AsyncVerCheck(Context _context, String _appVersion) {
        curContext = _context;
        mAppVersion = _appVersion;
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        prgDialog = new ProgressDialog(curContext);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setMessage("Loading, Please wait...");
        prgDialog.show();
    }

    @Override
    protected Void doInBackground(Integer... position) {
        try {
            // The version is not URL-encoded and ";android" is appended to it, so version "1.2"
            // gives "?appversion=1.2;android".
            URL json = new URL(CommonUrls.VERSION_CHECK_URL + "?appversion=" + mAppVersion + ";android");
            // receive web server
            HttpURLConnection tc = (HttpURLConnection) json.openConnection();
            if (tc != null) {
                tc.setConnectTimeout(100000);
                tc.setUseCaches(false);

                // A status other than 200 leaves both fields null, so no dialog appears.
                if (tc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            tc.getInputStream(), "UTF-8"));
                    
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String result = in.readLine();
                        if (result == null) {
                            break;
                        } else {
                            sb.append(result + "\n");
                        }
                    }
                    in.close();

                    // parsing json data
                    JSONObject jo = new JSONObject(sb.toString());
                    returnMsg = jo.getString("msg");
                    JSONObject json2 = jo.getJSONObject("data");
                    // getJSONObject throws when "data" is missing or not an object; returnMsg is
                    // then already set while resultIsLastest stays null.
                    resultIsLastest = json2.getString("lastest");
                    // parsing end

                }
            }

        } catch (MalformedURLException e) {
        }catch (IOException e) { 
        }catch (JSONException e) {
        }catch (Exception e) {
        }
        
        return null;
    }

    @SuppressWarnings("static-access")
	@Override
    protected void onPostExecute(Void result) {

    	// Dismissed first so the spinner goes away on every path, including when no dialog
    	// follows.
    	prgDialog.dismiss();

		if(resultIsLastest != null)
		{
			// not the latest version: send the user to the market
			if(resultIsLastest.equals("0"))
			{
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
				alertDlg.setMessage(returnMsg);
				alertDlg.setPositiveButton(R.string.button_ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The market URI opens the store listing for this app's package id, and
						// startActivity fails if no installed app handles that scheme; the current
						// screen is then finished, so curContext must be an Activity, and backing
						// out of the dialog skips this listener.
						intent.setData(Uri.parse("market://details?id=kr.co.renrovan.app"));
						curContext.startActivity(intent);						
						((Activity)curContext).finish();
					}
				});
				alertDlg.show();
			}
		}
    }
}
