/*
 * Converts between dp, sp and pixels with the display metrics of the application context from
 * MyApplication. The metrics and the dp density are loaded once and kept in static fields. The sp
 * conversions read scaledDensity anew on each call. Adding 0.5 before truncation rounds
 * non-negative values.
 */
package com.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.app.core.MyApplication;

public class DisplayUtil {
	private static DisplayMetrics dm;

	public static DisplayMetrics getDisplayMetrics() {

		if (dm == null) {
			dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) MyApplication.getInstance()
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
		}
		return dm;
	}

	private static float scale = -1;

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dp) {
		if (scale < 0) {
			if (dm == null) {
				getDisplayMetrics();
			}
			scale = dm.density;
		}
		// With density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, truncated to 21.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(float pxValue) {
		if (scale < 0) {
			if (dm == null) {
				getDisplayMetrics();
			}
			scale = dm.density;
		}
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(float sp) {
		final float scale = MyApplication.getInstance().getResources()
				.getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(float pxValue) {
		final float scale = MyApplication.getInstance().getResources()
				.getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

}
