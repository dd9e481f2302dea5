/*
 * Sorts the active connection into four codes: none, Wi-Fi, or one of two mobile kinds told apart
 * by access point name.
 */
package com.app.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of the active network. */
public class NetUtil {
	public static final int NONE = -1;
	public static final int WIFI = 1;
	public static final int CMWAP = 2;
	public static final int CMNET = 3;

	/** WIFI, CMNET (mobile by the "cmnet" access point), CMWAP (other mobile) or NONE (-1, also for other kinds). */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If there is no connectivity service, or no active network, the result is NONE instead of
		// an exception.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is not connected also counts as NONE.
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// The comparison ignores case, so "CMNET" also gives 3. A null or any other extra
			// info, such as "cmwap", gives CMWAP (2).
			return "cmnet".equalsIgnoreCase(info.getExtraInfo()) ? CMNET : CMWAP;
		}
		// Other network kinds, such as Ethernet or Bluetooth, fall through to NONE.
		return NONE;
	}
}
