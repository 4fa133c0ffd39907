/*
 * Stand-in for TedPermission 1.0.x (com.gun0912.tedpermission), which no registry serves. It has no
 * request screen: check() looks at each permission as it stands, then calls onPermissionGranted, or
 * shows the denied message and calls onPermissionDenied with the denied ones.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {

	private Context context;
	private PermissionListener listener;
	private String deniedMessage;
	private String[] permissions = new String[0];

	public TedPermission(Context context) {
		this.context = context;
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public TedPermission setDeniedMessage(String deniedMessage) {
		this.deniedMessage = deniedMessage;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public void check() {
		ArrayList<String> deniedPermissions = new ArrayList<String>();
		for (String permission : permissions) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}

		if (deniedPermissions.isEmpty()) {
			listener.onPermissionGranted();
		} else {
			if (deniedMessage != null) {
				// The denied message is shown as a toast here, while TedPermission shows it in a
				// dialog.
				Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
			}
			listener.onPermissionDenied(deniedPermissions);
		}
	}
}
