/*
 * Drives one runtime permission request from check to answer. Each outstanding request is kept in
 * a static map keyed by its request code until the result reaches onResult. request must run first
 * so that onResult can find it; results for unknown codes are ignored.
 */
package com.app.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.bean.PermissionRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The permission flow shared by the base activities and fragments: run at once when granted,
 * else ask (after the request's denied dialog when the system says to explain), and on the answer
 * run the allow or the disallow action, showing the no-longer-ask dialog when the system will not
 * ask again.
 */
class PermissionGate {
	private static final Map<Integer, PermissionRequest> pending = new HashMap<Integer, PermissionRequest>();

	static void request(Activity activity, Fragment fragment, PermissionRequest request) {
		if (ContextCompat.checkSelfPermission(activity, request.getPermission()) == PackageManager.PERMISSION_GRANTED) {
			request.runAllow();
			return;
		}
		// A later request with the same code replaces this one in pending.
		pending.put(request.getRequestCode(), request);
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, request.getPermission())) {
			// Only the denied dialog is shown here; nothing is requested, and the request stays in
			// pending.
			request.showDeniedDialog();
		} else if (fragment != null) {
			fragment.requestPermissions(new String[]{request.getPermission()}, request.getRequestCode());
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{request.getPermission()}, request.getRequestCode());
		}
	}

	static void onResult(Activity activity, int requestCode, int[] grantResults) {
		PermissionRequest request = pending.remove(requestCode);
		if (request == null) {
			return;
		}
		// An empty result array, as when the request is interrupted, counts as refused.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			request.runAllow();
		} else {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, request.getPermission())) {
				request.showNoLongerAskDialog();
			}
			request.runDisallow();
		}
	}
}
