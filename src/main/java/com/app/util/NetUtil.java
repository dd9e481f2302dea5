/*
 * Translates the network type reported by the connect package's NetUtil into this class's own
 * numbers, hiding the parent's getAPNType.
 */
package com.app.util;

import android.content.Context;

/** The network kind as the course players number it (they play at once on WIFI, 3, and ask first on any other kind). */
public class NetUtil extends com.app.connect.NetUtil {
	public static final int WIFI = 3;
	public static final int CMNET = 2;
	public static final int CMWAP = 1;

	/** WIFI (3), CMNET (2), CMWAP (1) or NONE (-1). */
	public static int getAPNType(Context context) {
		int type = com.app.connect.NetUtil.getAPNType(context);
		// Anything other than the three known types, including no network, gives NONE.
		return type == com.app.connect.NetUtil.WIFI ? WIFI : type == com.app.connect.NetUtil.CMNET ? CMNET : type == com.app.connect.NetUtil.CMWAP ? CMWAP : NONE;
	}
}
