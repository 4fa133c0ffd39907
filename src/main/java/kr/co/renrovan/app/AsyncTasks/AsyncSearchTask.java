/*
 * Checks whether one domain name is available under a given TLD and writes the answer into an
 * adapter row. doInBackground fetches the bulk search JSON, marks the row at position[0] as
 * finished and stores data.avail as that row's result. onPostExecute then tells the adapter to
 * redraw.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.renrovan.app.HomeTab.MyListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSearchTask extends AsyncTask<Integer, Integer, Void>{

	private String searchUrl;
	private MyListAdapter myAdapter;
	
	public AsyncSearchTask(MyListAdapter aAdapter, String searchTag, String tld) {
		
		searchUrl = "http://app.registrar.example/app-domain-search-bulk.json?pt=json&"+ URLEncoder.encode("domain_name")+"="+ URLEncoder.encode(searchTag)+"&"+ URLEncoder.encode("domain_tld")+"="+ URLEncoder.encode(tld);
		myAdapter = aAdapter;
		
	}

	@Override
	protected Void doInBackground(Integer... position) {

		try {
			URL json = new URL(searchUrl);
			HttpURLConnection tc = (HttpURLConnection)json.openConnection();
			if (tc != null) {
				tc.setConnectTimeout(100000);
				tc.setUseCaches(false);

				if (tc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream(), "UTF-8"));
					String result; StringBuilder sb = new StringBuilder();
					while ((result = in.readLine()) != null) {
						sb.append(result+"\n");
					}
					in.close();
					JSONObject jo = new JSONObject(sb.toString());
					// On success the row gets data.avail, and the early return skips the fallback
					// below.
					myAdapter.getItem(position[0]).isEnd = true;
					myAdapter.getItem(position[0]).result = jo.getJSONObject("data").getInt("avail");
					return null;
				}
			}
		} catch (MalformedURLException e) {
		} catch (IOException | JSONException e) {
		} catch (Exception e) {
		}
		
		
		// Any exception or non-200 status still marks the row finished, with result 0, so a failed
		// lookup and an avail of 0 leave the row in the same state.
		try {
			myAdapter.getItem(position[0]).isEnd = true;
			myAdapter.getItem(position[0]).result = 0;
		} catch (Exception e) {
		}
			
		return null;
	}



	@Override
	protected void onPostExecute(Void unused) {

		try {
			// The row fields are written on the background thread, and the redraw is requested
			// here on the UI thread.
			myAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		
	}
}
