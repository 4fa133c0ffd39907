/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which no
 * registry serves: it forwards the RECEIVE and REGISTRATION intents to <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Unlike the GCM library, this takes no wake lock before starting the service.
		context.startService(service);
	}
}
