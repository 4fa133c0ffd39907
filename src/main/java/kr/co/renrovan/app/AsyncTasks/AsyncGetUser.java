/*
 * Loads a member's saved profile and fills the edit-profile form views passed to the constructor.
 * doInBackground posts the user id and device token with the WebView session cookies, keeps the
 * reply's "result" and "msg" in fields and returns its "data" object. onPostExecute closes the
 * spinner and shows the server message when the result is "0". Otherwise it shows either the
 * company layout or the member layout and writes each field from the data object. A missing key or
 * a null data object ends the filling with a generic error dialog.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.renrovan.app.R;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * 회원정보 수정 화면에 저장된 회원 정보를 채운다; 개인회원이면 ll_member, 기업회원이면 ll_company 만 보인다.
 */
@SuppressWarnings("unused")
public class AsyncGetUser extends AsyncTask<Void, Integer, JSONObject> {

    private static final String TAG = "gapps";
    private String user_id;
    private LinearLayout ll_member, ll_company;
    private EditText member_id, member_name, member_eng_name;
    private EditText corp_id, corp_num, kor_corp_name, kor_name, eng_corp_name, eng_name;
    private EditText email, zipcode1, kr_zip1, kr_zip2, en_zip1, en_zip2;
    private EditText phone1, phone2, phone3, mobile1, mobile2, mobile3;
    private CheckBox ck_sms, ck_email;
    private Boolean email_check;
    private String regId;
    private Context curContext;
    private ProgressDialog prgDialog;
    /**
     * Set on the background thread and read in onPostExecute; returnResult stays null if the reply
     * was not parsed, and onPostExecute treats that like any result other than "0".
     */
    private String returnMsg;
    private String returnResult;

    /**
     * Only stores references; the views are written only in onPostExecute, on the UI thread.
     */
    public AsyncGetUser(String user_id, LinearLayout ll_member, LinearLayout ll_company, EditText member_id, EditText member_name,
            EditText member_eng_name, EditText corp_id, EditText corp_num, EditText kor_corp_name, EditText kor_name,
            EditText eng_corp_name, EditText eng_name, EditText email, EditText zipcode1, EditText kr_zip1, EditText kr_zip2,
            EditText en_zip1, EditText en_zip2, EditText phone1, EditText phone2, EditText phone3, EditText mobile1,
            EditText mobile2, EditText mobile3, CheckBox ck_sms, CheckBox ck_email, Boolean email_check, String regId,
            Context context) {
        this.user_id = user_id;
        this.ll_member = ll_member;
        this.ll_company = ll_company;
        this.member_id = member_id;
        this.member_name = member_name;
        this.member_eng_name = member_eng_name;
        this.corp_id = corp_id;
        this.corp_num = corp_num;
        this.kor_corp_name = kor_corp_name;
        this.kor_name = kor_name;
        this.eng_corp_name = eng_corp_name;
        this.eng_name = eng_name;
        this.email = email;
        this.zipcode1 = zipcode1;
        this.kr_zip1 = kr_zip1;
        this.kr_zip2 = kr_zip2;
        this.en_zip1 = en_zip1;
        this.en_zip2 = en_zip2;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.mobile3 = mobile3;
        this.ck_sms = ck_sms;
        this.ck_email = ck_email;
        this.email_check = email_check;
        this.regId = regId;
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
    protected JSONObject doInBackground(Void... nothing) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        // regId is sent as the devicetoken form field, next to user_id.
        nameValuePairs.add(new BasicNameValuePair("devicetoken", regId));

        String domain = curContext.getString(R.string.domain);
        CookieSyncManager.createInstance(curContext);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        // Stays null unless the reply parses and has a "data" object; onPostExecute relies on that
        // null to reach its generic error dialog.
        JSONObject data = null;
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        // A null cookie string becomes an empty array, so no cookie is copied.
        String[] tokens = cookieStr == null ? new String[0] : cookieStr.split(";");
        // Copy the WebView session cookies into the HTTP client
        for (String token : tokens) {
            Log.v(TAG, "token transfer start ---------------------------");
            String[] kv = token.split("=");
            String key = kv[0];
            String value = "";
            if (kv.length > 1)
                value = kv[1];
            // The cookie goes into the client's own store, and reaches the server through the
            // header built from that store below.
            httpClient.getCookieStore().addCookie(new BasicClientCookie(key, value));
            Log.v(TAG, "key:" + key);
        }
        try {
            HttpParams params = new BasicHttpParams();
            HttpPost post = new HttpPost(CommonUrls.USER_GET_INFO);
            try {
                // UTF-8 is always supported, so the form body with both fields is set.
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            List<Header> headers = cookieSpecBase.formatCookies(cookies);
            // All cookies are folded into this one header; with none copied this step throws and
            // data stays null.
            post.setHeader(headers.get(0));

            post.setParams(params);
            HttpResponse response = null;
            BasicResponseHandler myHandler = new BasicResponseHandler();
            String endResult = null;
            try {
                // A failed execute leaves response null; the handler call then throws outside the
                // inner catches and lands in the outer catch.
                response = httpClient.execute(post, httpContext);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Status codes of 300 and above throw here and leave endResult null.
                endResult = myHandler.handleResponse(response);
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v(TAG, endResult);

            JSONObject jo = new JSONObject(endResult);
            // The fields are read as result, then msg, then data. A reply such as
            // {"result":"0","msg":"..."} with no "data" sets both fields and leaves data null, but
            // it still shows the server message because the "0" check runs first.
            returnResult = jo.getString("result");
            returnMsg = jo.getString("msg");
            data = jo.getJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(JSONObject data) {
        super.onPostExecute(data);
        prgDialog.dismiss();

        try {
            // A "0" result shows msg and returns before data is touched. A null returnResult
            // (unparsed reply) skips this branch, and the null data then throws below and reaches
            // the generic dialog.
            if ("0".equals(returnResult)) {
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
                alertDlg.setMessage(returnMsg);
                alertDlg.setPositiveButton(R.string.button_ok, null);
                alertDlg.show();
                return;
            }

            //회원 구분에 따라 한쪽 레이아웃만 보이기
            if (data.getString("type").equals("company")) {
                ll_member.setVisibility(View.GONE);
                ll_company.setVisibility(View.VISIBLE);
                corp_id.setText(data.getString("user_id"));
                corp_num.setText(data.getString("corp_num"));
                kor_corp_name.setText(data.getString("corp_name"));
                kor_name.setText(data.getString("ceo_name"));
                eng_corp_name.setText(data.getString("eng_corp_name"));
                eng_name.setText(data.getString("eng_ceo_name"));
            } else {
                ll_company.setVisibility(View.GONE);
                ll_member.setVisibility(View.VISIBLE);
                member_id.setText(data.getString("user_id"));
                member_name.setText(data.getString("name"));
                member_eng_name.setText(data.getString("eng_name"));
            }

            // These fields are filled for both member types, so every reply needs these keys; a
            // missing one stops the filling at that point.
            email.setText(data.getString("email"));
            zipcode1.setText(data.getString("zipcode"));
            kr_zip1.setText(data.getString("kr_addr1"));
            kr_zip2.setText(data.getString("kr_addr2"));
            en_zip1.setText(data.getString("en_addr1"));
            en_zip2.setText(data.getString("en_addr2"));
            phone1.setText(data.getString("phone1"));
            phone2.setText(data.getString("phone2"));
            phone3.setText(data.getString("phone3"));
            mobile1.setText(data.getString("mobile1"));
            mobile2.setText(data.getString("mobile2"));
            mobile3.setText(data.getString("mobile3"));

            //수신 여부
            ck_email.setChecked(data.getString("email_send").equals("1"));
            ck_sms.setChecked(data.getString("sms_send").equals("1"));
        } catch (Exception ex) {
            // Reached by a missing JSON key or by a null data object; fields set before the
            // failure keep their new text.
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(curContext);
            alertDlg.setMessage("오류가 발생하였습니다 다시한번 시도하여주십시요");
            alertDlg.setPositiveButton(R.string.button_ok, null);
            alertDlg.show();
        }
    }
}
