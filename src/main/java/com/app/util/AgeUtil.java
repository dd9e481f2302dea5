/*
 * Works out a person's age in whole years and the star sign of a date, both from Calendar fields
 * in the default time zone.
 */
package com.app.util;

import java.util.Calendar;
import java.util.Date;

public class AgeUtil {
	/**
	 * EDGE_DAYS[m] is the day of month m (0 = January) on which the next sign starts. SIGNS has a
	 * thirteenth entry repeating the first, so late December (month 11) reads SIGNS[12]; for
	 * example, 25 January gives SIGNS[1].
	 */
	private static final int[] EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

	/** Full years from the birthday to today; a birthday in the future is refused. */
	public static int getAge(Date birthday) throws Exception {
		Calendar now = Calendar.getInstance();
		if (now.getTime().before(birthday)) {
			throw new IllegalArgumentException("The birthday is after now");
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// The year difference drops by one until this year's birthday is reached: for someone born
		// on 15 June, the age on 14 June is one less.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/** The star sign of a date (a sign starts on its month's edge day). */
	public static String date2Constellation(Calendar date) {
		int month = date.get(Calendar.MONTH);
		return date.get(Calendar.DAY_OF_MONTH) < EDGE_DAYS[month] ? SIGNS[month] : SIGNS[month + 1];
	}
}
