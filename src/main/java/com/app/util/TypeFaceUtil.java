package com.app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 设置字体
 *
 */
public class TypeFaceUtil {

	/**
	 * @return Typeface
	 * @Method:getTimesNewRoman
	 * @Description:TODO{使用字体-Times New Roman}
	 */
	public static Typeface getTimesNewRoman(Context context) {
		// A new Typeface is loaded from assets on every call; the file must exist at
		// font/times.ttf.
		return Typeface.createFromAsset(context.getAssets(),
				"font/times.ttf");
	}
}
