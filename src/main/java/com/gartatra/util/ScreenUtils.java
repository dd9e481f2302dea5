/*
 * Both methods read pixel sizes from the DisplayMetrics of the context's resources, fetched afresh
 * on every call.
 */
package com.gartatra.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
