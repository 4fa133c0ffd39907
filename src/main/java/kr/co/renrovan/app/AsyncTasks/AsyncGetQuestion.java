/*
 * Loads entries from the server using the WebView's cookies and writes them into a fixed set of
 * row views supplied by the caller, with a spinner dialog shown meanwhile. The five view arrays
 * are parallel: index i of layouts, details, status, date and arrows make up one row.
 * doInBackground posts to the endpoint and returns the response's data array, or null on any
 * failure. onPostExecute dismisses the dialog and, given an array, resets the rows, picks
 * backgrounds by entry count and fills one row per entry. It also writes each entry's content into
 * the static QuestionActivity.content array.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import kr.co.renrovan.app.MypageTab.QuestionActivity;
import kr.co.renrovan.app.R;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetQuestion extends AsyncTask<Void, Integer, JSONArray> {

    /**
     * Each view array must have at least as many elements as the server returns entries, because
     * entry i fills row i.
     */
    private View[] mLayouts;
    private TextView[] mDetails;
    private TextView[] mStatus;
    private TextView[] mDate;
    private ImageView[] mArrows;
    private Context curContext;
    private ProgressDialog prgDialog;

    private static final String TAG = "gapps";

    public AsyncGetQuestion(View[] layouts, TextView[] details, TextView[] status, TextView[] date, ImageView[] arrows, Context context) {
        mLayouts = layouts;
        mDetails = details;
        mStatus = status;
        mDate = date;
        mArrows = arrows;
        curContext = context;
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
    protected JSONArray doInBackground(Void... nothing) {
        String domain = curContext.getString(R.string.domain);
        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        // Stays null unless the request and the parse both succeed; onPostExecute then leaves
        // every view as it was.
        JSONArray jo = null;
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        String[] tokens = cookieStr == null ? new String[0] : cookieStr.split(";");
        // Copy the WebView session cookies into the HTTP client
        for (String token : tokens) {
            Log.v("gapps", "token transfer start ---------------------------");
            // Split at the first "=" only and trim the key, so a value containing "=" stays whole
            // and the space after ";" is dropped.
            String[] kv = token.split("=", 2);
            String key = kv[0].trim();
            String value = "";
            if (kv.length>1)
                value = kv[1];
            BasicClientCookie cookie = new BasicClientCookie(key, value);
            httpClient.getCookieStore().addCookie(cookie);
            Log.v("gapps", "key:"+key);
        }
        try {
            HttpParams params = new BasicHttpParams();
            HttpPost post = new HttpPost("https://api.example/app-inquiry-output.json");

            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            // Because the context's empty cookie store replaces the client's store for this
            // request, the copied cookies go out only in this header, which BrowserCompatSpec
            // builds from the whole list as one Cookie header.
            post.setHeader(headers.get(0));

            post.setParams(params);
            HttpResponse response = null;
            BasicResponseHandler myHandler = new BasicResponseHandler();
            String endResult = null;
            try {
                response = httpClient.execute(post, httpContext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("gapps", endResult);
            Log.v("gapps", "Post logon cookies:");
            // A null or non-JSON body throws here and lands in the catch below, so jo stays null.
            jo = (new JSONObject(endResult)).getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("gapps", "her!");
        }

        return jo;
    }

    @Override
    protected void onPostExecute(JSONArray array) {
        super.onPostExecute(array);
        // Dismissed before any view work, so it closes even when the array is null or filling the
        // rows throws.
        prgDialog.dismiss();
        if (array != null) {
            try {
                // Reset first: row 0 gets the plain table background and rows 1 and up are hidden,
                // so rows from an earlier load do not remain.
                mLayouts[0].setBackgroundDrawable(curContext.getResources().getDrawable(R.drawable.table_bg));

                for (int i = 1; i < mLayouts.length; i++) {
                    mLayouts[i].setVisibility(View.GONE);
                }

                // With no entries, row 0 stays visible as a message row showing qs_no_details,
                // with its arrow, status and date hidden.
                if (array.length() == 0) {
                    mDetails[0].setText(curContext.getResources().getString(R.string.qs_no_details));
                    mDetails[0].setTextColor(curContext.getResources().getColor(R.color.text_color_pressed_type2));
                    mArrows[0].setVisibility(View.INVISIBLE);
                    mStatus[0].setVisibility(View.INVISIBLE);
                    mDate[0].setVisibility(View.INVISIBLE);
                } else {
                    // Backgrounds follow the count so the visible rows form one block: one entry
                    // uses the single background, two use top and bottom, three use top, middle
                    // and bottom; with four or more, row 0 keeps table_bg and the other rows keep
                    // their earlier background.
                    if (array.length() == 1) {
                        mLayouts[0].setBackgroundDrawable(curContext.getResources().getDrawable(R.drawable.table_single_btn));
                    } else if (array.length() == 2) {
                        mLayouts[0].setBackgroundDrawable(curContext.getResources().getDrawable(R.drawable.table_top_btn));
                        mLayouts[1].setBackgroundDrawable(curContext.getResources().getDrawable(R.drawable.table_bottom_btn));
                    } else if (array.length() == 3) {
                        mLayouts[0].setBackgroundDrawable(curContext.getResources().getDrawable(R.drawable.table_top_btn));
                        mLayouts[1].setBackgroundDrawable(curContext.getResources().getDrawable(R.drawable.table_middle_btn));
                        mLayouts[2].setBackgroundDrawable(curContext.getResources().getDrawable(R.drawable.table_bottom_btn));
                    }

                    for (int i = 0; i < array.length(); i++) {
                        // Content goes into QuestionActivity's static array at the row's index,
                        // and the row's tag holds the entry's idx as a string.
                        QuestionActivity.content[i] = array.getJSONObject(i).getString("content");
                        mLayouts[i].setTag(array.getJSONObject(i).getString("idx"));
                        mLayouts[i].setVisibility(View.VISIBLE);
                        mDetails[i].setText(array.getJSONObject(i).getString("title"));
                        mDate[i].setText(array.getJSONObject(i).getString("signup_time"));
                        mDate[i].setVisibility(View.VISIBLE);
                        mStatus[i].setVisibility(View.VISIBLE);
                        mArrows[i].setVisibility(View.VISIBLE);
                        // State 1 or 3 shows "완료" with the type3 colors, and any other state shows
                        // "대기" with type2; state 2, for example, gives "대기".
                        if (array.getJSONObject(i).getInt("state") == 1 || array.getJSONObject(i).getInt("state") == 3) {
                            mStatus[i].setText("완료");
                            try {
                                // The color resource is read as an XML ColorStateList so the color
                                // can vary with the view's state; if loading it throws, the status
                                // keeps its earlier color.
                                XmlResourceParser statuscolor = curContext.getResources().getXml(R.color.text_color_pressed_type3);
                                ColorStateList statuscolors = ColorStateList.createFromXml(curContext.getResources(), statuscolor);
                                mStatus[i].setTextColor(statuscolors);
                            } catch (Exception e) {

                            }
                        } else {
                            mStatus[i].setText("대기");
                            try {
                                XmlResourceParser statuscolor = curContext.getResources().getXml(R.color.text_color_pressed_type2);
                                ColorStateList statuscolors = ColorStateList.createFromXml(curContext.getResources(), statuscolor);
                                mStatus[i].setTextColor(statuscolors);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing key or wrong type stops filling at that entry; rows already filled
                // keep their values.
                e.printStackTrace();
            }
        }

    }

}
