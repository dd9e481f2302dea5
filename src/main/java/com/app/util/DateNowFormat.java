/*
 * Formats the current moment with fixed patterns under the Chinese locale, in the device's default
 * time zone.
 */
package com.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current date and time in the formats the screens show and send. */
public class DateNowFormat {

	/**
	 * Makes a new SimpleDateFormat on every call, because that class keeps state while formatting
	 * and must not be shared between threads.
	 */
	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** e.g. 2024年05月06日 08:09:10 */
	public static String getDateCN() {
		return now("yyyy年MM月dd日 HH:mm:ss");
	}

	/** e.g. 2024年05月06日 08:09 */
	public static String getDateCN2() {
		return now("yyyy年MM月dd日 HH:mm");
	}

	/** e.g. 2024年05月06日 */
	public static String getDate2() {
		return now("yyyy年MM月dd日");
	}

	/** e.g. 2024-05-06 */
	public static String getDateEN_YMD() {
		return now("yyyy-MM-dd");
	}

	/** e.g. 2024-05-06 08:09:10 */
	public static String getDateEN_HMS() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	/** e.g. 08:09 */
	public static String getTime() {
		return now("HH:mm");
	}
}
