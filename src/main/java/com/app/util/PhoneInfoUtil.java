/*
 * Reads the device's Android id from the secure settings through the application's content
 * resolver.
 */
package com.app.util;

import android.provider.Settings;

import com.app.core.MyApplication;

public class PhoneInfoUtil {
	/** The device's Android id, the id the server keys reports by. */
	public static String getDeviceID() {
		return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
