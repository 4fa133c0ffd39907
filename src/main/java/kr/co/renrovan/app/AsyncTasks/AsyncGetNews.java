/*
 * Downloads the news list with HttpURLConnection, without cookies, and writes it into the
 * NewsActivity adapter. doInBackground reads the body as UTF-8 line by line, parses it into a
 * JSONObject, and returns null for a non-200 status or any failure. onPostExecute copies the
 * "data" array into the adapter's list, overwriting the first seven slots and inserting the rest,
 * then refreshes the list and closes the spinner.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.renrovan.app.MypageTab.NewsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetNews extends AsyncTask<String, Integer, JSONObject> {

    private ProgressDialog prgDialog;
    private NewsActivity.MyAdapter mAdapter;

    private Context curContext;

    public AsyncGetNews(NewsActivity.MyAdapter adapter, Context context) {
        curContext = context;
        mAdapter = adapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        prgDialog = new ProgressDialog(curContext);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setMessage("Loading, Please wait...");
        prgDialog.show();
    }


    @Override
    protected JSONObject doInBackground(final String... domainAndTld) {

        try {

            URL json = new URL("http://app.registrar.example/app-news-get.json");

            Log.e("news_url", "http://app.registrar.example/app-news-get.json");

            HttpURLConnection tc = (HttpURLConnection) json.openConnection();
            if (tc != null) {
                // The connect timeout is 100000 ms, which is 100 seconds.
                tc.setConnectTimeout(100000);
                tc.setUseCaches(false);
                // getResponseCode sends the request. Any status other than 200 skips the read and
                // returns null.
                if (tc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream(),"UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String result;
                    while ((result = in.readLine()) != null) {
                        // Each line gets "\n" added back, which the JSON parser treats as
                        // whitespace.
                        sb.append(result + "\n");
                    }
                    in.close();

                    try {
                        // A parse failure is swallowed and falls through to return null.
                        return new JSONObject(sb.toString());
                    } catch (JSONException e) {
                    }
                }

            }

        } catch (MalformedURLException E) {

        } catch (IOException E) {

        } catch (Exception E) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // 목록은 UI 스레드에서만 바꾼다 (불러오기에 실패하면 result는 null)
        if (result != null) {
            try {
                JSONArray jo = result.getJSONArray("data");

                Log.e("jo", String.valueOf(jo));

                // 앞의 7개 항목은 교체하고 나머지는 추가
                for (int i = 0; i < jo.length(); i++) {
                    if (i < 7) {
                        // The second MyData value joins regdate and content with no separator, so
                        // "X" and "Y" give "XY".
                        mAdapter.getItem().set(i,new NewsActivity.MyData(jo.getJSONObject(i).getString("title"),jo.getJSONObject(i).getString("regdate")+jo.getJSONObject(i).getString("content")));
                    } else {
                        mAdapter.getItem().add(i,new NewsActivity.MyData(jo.getJSONObject(i).getString("title"),jo.getJSONObject(i).getString("regdate")+jo.getJSONObject(i).getString("content")));

                    }

                }
            } catch (JSONException e) {
            }
        }
        // Runs even when result is null, so the list is refreshed either way before the spinner
        // closes.
        mAdapter.notifyDataSetChanged();

        prgDialog.dismiss();
    }
}
