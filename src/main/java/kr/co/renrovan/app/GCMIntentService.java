package kr.co.renrovan.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCM 등록 결과와 푸시 메세지를 받는 서비스
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	// 아직 보여주지 않은 푸시 메세지(JSON) : 메인 화면이 앞에 있으면 바로 보여주고 지우고,
	// 아니면 onResume 에서 보여준다
	public static List<String> msg_builder = Collections
			.synchronizedList(new ArrayList<String>());

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "onRegistered : " + registrationId);
		// Stays an empty string until registration succeeds.
		CommonUtilities.restration_ID = registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "onUnregistered : " + registrationId);
	}

	/**
	 * 푸시 extra (title, url, alert, type) 를 메인 화면이 읽는 JSON 으로 만들어 큐에 넣고 알린다
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		try {
			JSONObject json = new JSONObject();
			// Missing title, url or alert become empty strings.
			json.put("title", extras.getString("title", ""));
			json.put("url", extras.getString("url", ""));
			json.put("alert", extras.getString("alert", ""));
			// A missing or non-numeric type gives NumberFormatException. The message is then
			// neither queued nor broadcast.
			json.put("type", Integer.parseInt(String.valueOf(extras.get("type"))));

			String pushMsg = json.toString();
			Log.d(TAG, "onMessage : " + pushMsg);
			// 받는 쪽이 마지막 항목을 지우므로 먼저 넣고 보낸다
			msg_builder.add(pushMsg);
			// Only receivers holding the app's C2D_MESSAGE permission get this broadcast.
			context.sendBroadcast(new Intent("kr.co.renrovan.app.push_json")
					.putExtra("json", pushMsg), Manifest.permission.C2D_MESSAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "onError : " + errorId);
	}
}
