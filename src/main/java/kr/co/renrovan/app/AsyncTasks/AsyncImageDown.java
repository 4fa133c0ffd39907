/*
 * Downloads the home-screen banner list and its images off the UI thread, then adds one scaled
 * ImageView per banner to a ViewFlipper and starts it cycling. doInBackground reads the JSON list
 * through HttpURLConnection, decodes each "image" URL into a bitmap and keeps each "link" at the
 * same index. onPostExecute publishes both arrays to static fields on HomeActivity before building
 * the views. No progress dialog is shown and no cookies are sent.
 */
package kr.co.renrovan.app.AsyncTasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.renrovan.app.HomeTab.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 홈 화면 배너 이미지를 받아서 ViewFlipper 에 넣는다.
 */
public class AsyncImageDown extends AsyncTask<Void, Integer, Void> {

    private ViewFlipper mFlipper;
    private Activity mParent;
    private int mBannerWidth;
    /**
     * Assigned only after every banner has loaded, so it is either null or complete and
     * index-aligned with mLinkURL.
     */
    private Bitmap[] mBm;
    private String[] mLinkURL;

    public AsyncImageDown(ViewFlipper flipper, Activity parent, int bannerWidth) {
        mFlipper = flipper;
        mParent = parent;
        mBannerWidth = bannerWidth;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        try {
            URL json = new URL(CommonUrls.BANNER_GET_URI);
            HttpURLConnection tc = (HttpURLConnection) json.openConnection();
            if (tc != null) {
                // 100000 ms, or 100 seconds, to establish the connection; no read timeout is set
                // here.
                tc.setConnectTimeout(100000);
                tc.setUseCaches(false);
                // Any other status skips parsing and leaves mBm null, so no banner is added.
                if (tc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String result;
                    while ((result = in.readLine()) != null) {
                        sb.append(result + "\n");
                    }
                    in.close();

                    JSONArray jo = new JSONObject(sb.toString()).getJSONArray("data");
                    Bitmap[] bm = new Bitmap[jo.length()];
                    String[] linkURL = new String[jo.length()];
                    // 배너마다 이미지를 받고 링크를 같은 번호에 넣는다
                    for (int i = 0; i < jo.length(); i++) {
                        InputStream is = new URL(jo.getJSONObject(i).getString("image")).openStream();
                        bm[i] = BitmapFactory.decodeStream(is);
                        is.close();
                        linkURL[i] = jo.getJSONObject(i).getString("link");
                    }
                    // Set only after the loop finishes, so a failure on any banner, such as the
                    // second image URL, leaves both fields null.
                    mBm = bm;
                    mLinkURL = linkURL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Null means the download or parse failed; the flipper and HomeActivity's fields are left
        // untouched.
        if (mBm == null)
            return;

        HomeActivity.bm = mBm;
        HomeActivity.linkURL = mLinkURL;

        // HomeActivity.back() 와 같은 방법으로 배너 폭에 맞춰 넣는다
        ImageView[] imgView = new ImageView[mBm.length];
        for (int i = 0; i < mBm.length; i++) {
            // For example, a banner width of 1080 and a 540×200 image give a rate of 2.0 and a
            // 1080×400 bitmap, which keeps the aspect ratio.
            float rateImg = (float) mBannerWidth / mBm[i].getWidth();
            Bitmap resize = Bitmap.createScaledBitmap(mBm[i], mBannerWidth, (int) (mBm[i].getHeight() * rateImg), true);
            imgView[i] = new ImageView(mParent);
            imgView[i].setImageBitmap(resize);
            imgView[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mFlipper.addView(imgView[i]);
        }

        // 5000 ms, so each banner stays on screen for five seconds.
        mFlipper.setFlipInterval(5000);
        mFlipper.startFlipping();
    }
}
