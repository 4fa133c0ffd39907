/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm). The library is not
 * served by any registry and the GCM service is shut down, so this keeps only the members the app
 * calls. register() makes a registration id itself and hands it to the app's GCMIntentService the
 * way the device would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Nothing to check: there is no device service behind this stand-in. */
	public static void checkDevice(Context context) {
	}

	/** Checks that the app defines its own C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/**
	 * Makes a registration id from the package name and the sender ids, stores it, and starts
	 * <package>.GCMIntentService with the REGISTRATION intent that carries it.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.nameUUIDFromBytes((context.getPackageName() + ":"
				+ TextUtils.join(",", senderIds)).getBytes()).toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	/** The stored registration id, or "" when the app has not registered. */
	public static String getRegistrationId(Context context) {
		// The stored id is returned as is. The GCM library returns "" once the app version differs
		// from the one it registered with.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** The library releases its retry receiver here; the stand-in has none. */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
