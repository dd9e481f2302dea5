/*
 * Reads this app's own package info from PackageManager; flags 0 ask for nothing beyond the basic
 * fields.
 */
package com.gartatra.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's version. */
public class GetVersionTools {

	/**
	 * The NameNotFoundException is passed on to the caller rather than caught here.
	 */
	public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
