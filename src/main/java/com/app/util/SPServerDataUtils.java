/*
 * Saves, reads and removes string values in one private SharedPreferences file through static
 * methods. The file is opened once from the application context and the same instance is reused
 * for later calls.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储网络返回的数据
 */
public class SPServerDataUtils {
	
	/**
	 * Cached on first use, so any later context argument is ignored.
	 */
	private static SharedPreferences mSharedPreferences;

	private static SharedPreferences.Editor mEditor;

	private static final String FILE_NAME = "server_data";

	private static void createSharedPreferences(Context context) {
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getApplicationContext()
					.getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE);
		}
	}

	private static void createSharedPreferencesEditor(Context context) {
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getApplicationContext()
					.getSharedPreferences("FILE_NAME", Context.MODE_PRIVATE);
		}
		// Every write takes a fresh editor from the cached preferences.
		mEditor = mSharedPreferences.edit();
	}


	/** 保存String值 **/
	public static boolean putString(Context context, String key, String value) {
		createSharedPreferencesEditor(context);
		// commit writes on the calling thread and returns whether the write succeeded.
		return mEditor.putString(key, value).commit();
	}


	/** 得到保存的String值 **/
	public static String getString(Context context, String key, String defValue) {
		createSharedPreferences(context);
		return mSharedPreferences.getString(key, defValue);
	}


	/** 清除某项数据 **/
	public static boolean remove(Context context, String key) {
		createSharedPreferencesEditor(context);
		return mEditor.remove(key).commit();
	}

}
