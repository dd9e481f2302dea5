/*
 * Turns "yyyy-MM-dd HH:mm:ss" timestamp strings into display labels, Date objects and comparisons.
 * Most methods parse with the shared formatSecond and reformat with another shared pattern. Most
 * of them print a parse failure and return an empty string, null or a default flag. getTime builds
 * relative labels ("刚刚", minutes ago, yesterday and so on) from the gap to the current clock, and
 * uses farmatTime for its millisecond values. Smaller helpers convert Unix seconds, "H:M:S"
 * durations and hour numbers, and pick weekday and time-of-day words.
 */
package com.app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 * 
 */
public class DateUtil {
	private static String patternMinute = "yyyy-MM-dd HH:mm"; // 年月日 时分
	private static String patternSecond = "yyyy-MM-dd HH:mm:ss"; // 年月日 时分秒
	private static String patternChinese = "yyyy年MM月dd日 HH:mm:ss"; // 年月日 时分秒
	// 中文格式化
	private static String patternMonthDay = "MM-dd"; // 月日
	private static String patternClock = "HH:mm"; // 时分
	private static String patternCompact = "yyyyMMdd"; // 年月日
	private static String patternMonthMinute = "MM-dd HH:mm"; // 月 日 ：时 分
	private static String patternDate = "yyyy-MM-dd";

	/**
	 * These formatters are shared statics, and SimpleDateFormat keeps mutable state, so every
	 * method that uses them is synchronized on the class.
	 */
	private static SimpleDateFormat formatMinute = new SimpleDateFormat(
			patternMinute);
	private static SimpleDateFormat formatSecond = new SimpleDateFormat(
			patternSecond);
	private static SimpleDateFormat formatChinese = new SimpleDateFormat(
			patternChinese);
	private static SimpleDateFormat formatMonthDay = new SimpleDateFormat(
			patternMonthDay);

	private static SimpleDateFormat formatClock = new SimpleDateFormat(
			patternClock);
	private static SimpleDateFormat formatCompact = new SimpleDateFormat(
			patternCompact);
	private static SimpleDateFormat formatMonthMinute = new SimpleDateFormat(
			patternMonthMinute);
	private static SimpleDateFormat formatDate = new SimpleDateFormat(
			patternDate);

	/**
	 * 描述：将时间戳转为时间字符串.
	 * @param time            需要转化为String类型的时间
	 * @return String        返回转化后String类型的时间
	 */
	public static String getTimestampDate(String time) {
		// The input is Unix time in seconds, as text. Appending "000" multiplies it by 1000 to
		// give milliseconds, which are formatted in the default time zone. Non-numeric text throws
		// NumberFormatException.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 例如：cc_time=1291778220
		Long cc_time = Long.valueOf(time + "000");
		return sf.format(new Date(cc_time));
	}

	/**
	 * 格式化时间，
	 * @param times            格式:"00:00:00"
	 */
	public static Long formatTimeWithHMS(String times) {
		// Needs two colons. "01:02:03" gives 3600 + 120 + 3 = 3723 seconds, and text without a
		// colon gives 0. Text with one colon throws, because the second indexOf returns -1. The
		// sum is computed in int and then widened.
		Long s = 0l;
		if (times.contains(":")) {
			int index = times.indexOf(":");
			int index2 = times.indexOf(":", index + 1);
			s = (long) (Integer.parseInt(times.substring(0, index)) * 60 * 60
					+ Integer.parseInt(times.substring(index + 1, index2)) * 60
					+ Integer.parseInt(times.substring(index2 + 1)));
		}
		return s * 1l;
	}

	/** String类型的时间转换为毫秒数
	 * @param date 格式"yyyy-MM-dd HH:mm:ss"
	 * @return 毫秒数
	 */
	public static Long farmatTime(String date) {

		// 把时间转换为数字
		Date date_farmat = null;
		try {
			// A fresh formatter is used, so this needs no class lock and getTime can call it. If
			// parsing fails the exception is printed, date_farmat stays null and getTime() below
			// throws NullPointerException.
			date_farmat = Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(date));// 格式可以调整
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date_farmat.getTime();
	}

	public static Date Date(Date in) {
		return new Date(in.getTime());
	}

	public static Date Dates() {

		Long longs = 1361515285070L;
		return new Date(longs);
	}

	/**
	 * @param time
	 * @return
	 */
	public static synchronized String getTime(String time) {
		String formate = "";
		// Null or blank input returns ""; otherwise time must follow "yyyy-MM-dd HH:mm:ss", since
		// later steps slice it at fixed indices.
		if (time == null || "".equals(time.trim())) {
			return formate;
		}

		Date date = new Date();
		String now = formatSecond.format(date);
		Date date2 = null;

		try {
			date2 = formatSecond.parse(time);

		} catch (Exception e) {

			e.printStackTrace();
		}
		int nowDayOfMonth = Integer.valueOf(now.substring(8, 10)).intValue();
		int dayOfMonth = Integer.valueOf(time.substring(8, 10)).intValue();

		// 月日格式与年月日格式,去掉月和日的前导零
		String shortTime = formatChinese.format(date2).substring(5, 12);
		// formatChinese yields "yyyy年MM月dd日 HH:mm:ss". Characters 5 to 11 hold month, 月, day, 日
		// and a space, and 0 to 11 add the year and 年. The branches below delete a leading zero
		// from month or day by its index.
		String longTime = formatChinese.format(date2).substring(0, 12);
		int mm = Integer.valueOf(shortTime.substring(0, 2)).intValue();
		int dd = Integer.valueOf(shortTime.substring(3, 5)).intValue();
		if (mm < 10 && dd < 10) {
			// In shortTime the month's tens digit is at index 0 and the day's at index 3; in
			// longTime they are at 5 and 8.
			shortTime = shortTime.substring(1, 3)
					+ shortTime.substring(4);

		} else if (mm < 10) {

			shortTime = shortTime.substring(1);
		} else if (dd < 10) {
			shortTime = shortTime.substring(0, 3)
					+ shortTime.substring(4);
		}

		int mm1 = Integer.valueOf(longTime.substring(5, 7)).intValue();
		int dd1 = Integer.valueOf(longTime.substring(8, 10)).intValue();
		if (mm1 < 10 && dd1 < 10) {
			longTime = longTime.substring(0, 5)
					+ longTime.substring(6, 8)
					+ longTime.substring(9);

		} else if (mm1 < 10) {

			longTime = longTime.substring(0, 5)
					+ longTime.substring(6);
		} else if (dd1 < 10) {
			longTime = longTime.substring(0, 8)
					+ longTime.substring(9);
		}

		// 当前时间.精确到 天
		float todayStart = farmatTime(now.substring(0, 10) + " 00:00:00");

		// 传来的时间,精确到 天
		float dayStart = farmatTime(time.substring(0, 10) + " 00:00:00");

		// 当前时间的年份
		int nowYear = Integer.valueOf(now.substring(0, 4)).intValue();

		// 传来的时间的年份
		int year = Integer.valueOf(time.substring(0, 4)).intValue();

		// 两个时间差,以秒为单位,精确到秒
		int seconds = (int) (farmatTime(now) / 1000 - farmatTime(time) / 1000);

		// The default label is the HH:mm slice of the input. A future input gives a negative gap
		// and lands in the first branch. The midnight values are floats, coarse but far finer than
		// a day, so the day comparisons and rounded day counts below still hold.
		formate = time.substring(11, 16);// 时间格式为:"10:37"之类的

		// Within one minute, an input from before today's midnight still reads as yesterday plus
		// HH:mm.
		if (seconds < 60) {// 一分钟之内
			if (dayStart < todayStart) {
				formate = "昨天" + " " + formate;
			} else {
				formate =  "刚刚";
			}
		} else if (seconds < 60 * 60) {// 一小时之内
			if (dayStart < todayStart) {
				formate = "昨天" + " " + formate;
			} else {
				formate =  seconds / 60 + "分钟前";
			}
		} else if (seconds < 60 * 60 * 24) {// 一天之内
			// Only a same-day gap of one to two hours reads as "1小时前". A same-day gap of two hours
			// or more (9000 s gives hour 2) keeps the plain HH:mm.
			int hour = seconds / (60 * 60);
			if (dayStart < todayStart) {
				formate = "昨天" + " " + formate;
			} else if (hour < 2) {
				formate =  hour + "小时前";
			}
		} else if (seconds < 60 * 60 * 24 * 2) {// 一天前
			// todayStart - dayStart spans the two midnights, so this counts calendar days across months too.
			int day = Math.round((todayStart - dayStart) / (1000 * 60 * 60 * 24));
			// A 24 to 48 hour gap can span 1 or 2 midnights. At 01:00 now, an input 30 hours
			// earlier is at 19:00 two calendar days back, so day is 2.
			if (day == 1) {
				formate = "昨天" + " " + formate;
			} else {
				formate = "前天" + " " + formate;
			}
		} else if (seconds < 60 * 60 * 180) {// 大于两天
			// Gaps from 48 up to 180 hours (648,000 s) use the day-before-yesterday label only
			// when exactly two midnights separate the days.
			int day = Math.round((todayStart - dayStart) / (1000 * 60 * 60 * 24));
			if (day == 2) {
				formate = "前天" + " " + formate;
			} else if (year < nowYear) {
				// The date text ends with a space, so the label reads date, space, HH:mm; an
				// earlier year keeps the year in the date.
				formate = longTime + formate;
			} else {
				formate = shortTime + formate;
			}
		} else {
			if (year < nowYear) {
				formate = longTime + formate;
			} else {
				formate = shortTime + formate;
			}
		}

		if (formate == null) {
			formate = time;
		}

		return formate;
	}

	/**
	 * 两个日期相差超过指定分钟数时返回第二个日期的显示时间,否则返回null
	 * 
	 * @param firstTime
	 * @param secondTime
	 * @param grid
	 *            时间间隔(分钟)
	 * @return
	 */
	public static synchronized String twoDateDistance(String firstTime, String secondTime,
			int grid) {
		if (firstTime == null || secondTime == null) {
			return null;
		}
		String time = null;
		try {
			Date d1 = formatSecond.parse(firstTime);
			Date d2 = formatSecond.parse(secondTime);
			long diff = d2.getTime() - d1.getTime();
			// Both counts truncate. With grid 60, a 90-minute gap gives minutes 90 and days 0, so
			// "HH:mm" is returned. days exceeds 1 only from 48 hours on, which switches to "MM-dd
			// HH:mm". A gap not above grid returns null, and so does a parse failure.
			long minutes = diff / (60 * 1000);
			long days = diff / (1000 * 60 * 60 * 24);
			if (minutes > grid) {
				if (days > 1) {
					time = formatMonthMinute.format(d2);
				} else {
					time = formatClock.format(d2);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 两个日期相隔秒数
	 * 
	 * @param date1
	 * @param date2
	 * @param grid
	 */
	public static synchronized boolean checkDataDistance(String date1, String date2, int grid) {
		boolean isDistance = true;// 默认时间间隔超过指定的间隔
		if(date1 == null ||  date2 == null ){
			return isDistance;  
		}
		
		Date d1;
		try {
			d1 = formatSecond.parse(date1);
			Date d2 = formatSecond.parse(date2);
			long diff = d2.getTime() - d1.getTime();
			int seconds = (int) (diff / (1000));
			// Returns false only when both strings parse and date2 is at most grid seconds after
			// date1, which includes date2 being earlier.
			if (seconds <= grid) { // 如果时间间隔不超过指定间隔
				isDistance = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isDistance;
	}

	/**
	 * 消息的显示时间:今天之前显示月日时分,今天内显示时分
	 * 
	 * @param sendTime
	 * @return 解析失败或为空时返回null
	 */
	public static synchronized String firstMsgTime(String sendTime) {
		if (sendTime == null) {
			return null;
		}
		String time = null;
		try {
			// Formatting now as yyyyMMdd and parsing it back gives today's local midnight. Times
			// before it get month and day; times from it on, future ones included, get HH:mm.
			String nowDate = formatCompact.format(new Date());
			Date nowDateInt = formatCompact.parse(nowDate);

			Date d2 = formatSecond.parse(sendTime);
			if (d2.before(nowDateInt)) {
				time = formatMonthMinute.format(d2);
			} else {
				time = formatClock.format(d2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return time;
	}

	/**
	 * 描述：获取最近时间:如果是今天内的聊天记录则为显示为具体时间(例如 "10:30") 否则显示为日期(例如："07-16")
	 * @param date       格式"yyyy-MM-dd HH:mm:ss"的时间
	 * @return String    显示的时间
	 */
	public static synchronized String getShorTime(String date) {
		String s = "";
		if (date == null || "".equals(date.trim())) {
			return s;
		}
		Date sendTime = null;
		try {
			sendTime = formatSecond.parse(date);
			Date now = new Date();
			// yyyyMMdd strings are fixed-width digits, so string order matches calendar order.
			if (formatCompact.format(now).compareTo(formatCompact.format(sendTime)) > 0) {
				s = formatMonthDay.format(sendTime);
			} else {
				s = formatClock.format(sendTime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 格式化聊天记录时间
	 * 
	 * @param strDate
	 * @return
	 */
	public static synchronized String getYYMM(String strDate) {
		String date = "";
		try {
			Date sendTime = null;
			sendTime = formatSecond.parse(strDate);
			date = formatMonthDay.format(sendTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 格式化聊天记录时间
	 * 
	 * @param strDate
	 * @return
	 */
	public static synchronized String getYMDHM(String strDate) {
		String date = "";
		try {
			Date sendTime = null;
			// DateFormat.parse reads only as much text as the pattern needs, so a trailing ":ss"
			// is accepted and dropped.
			sendTime = formatMinute.parse(strDate);
			date = formatMinute.format(sendTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 判断发送是否超时(超过一分钟)
	 * 
	 * @param strDate
	 * @return
	 */
	public static synchronized boolean checkSendingTimeOut(String strDate) {
		boolean isOut = false;
		try {
			Date sendTime = formatSecond.parse(strDate);
			Date now = new Date();
			long time = now.getTime() - sendTime.getTime();
			// Needs strictly more than 60,000 ms since sendTime; unparsable input gives false.
			if (time > 1 * 60 * 1000) {
				isOut = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isOut;
	}

	/** 两个时间是否小于指定秒数 
	 * @param start
	 * @param end
	 * @param second 单位秒 
	 * @return 小于指定秒数为true,大于指定秒数或者时间为空为 false
	 */
	public static boolean TimeLessThanNsec(Date start, Date end, int second) {
		if (start == null || end == null) {
			return false;
		}

		// The gap is truncated toward zero before comparing. 2,999 ms against 3 seconds gives 2 <
		// 3, true, while 3,000 ms gives false.
		return (((end.getTime() - start.getTime()) / 1000)) < second;
	}

	public static String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return sdf.format(new Date());
	}

	public static synchronized Date getDate(String dateStr) {
		try {
			// Only the "yyyy-MM-dd" prefix is read, so a full timestamp gives that day's midnight.
			return formatDate.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;

	}

	public static synchronized String parseDate(Date date) {
		return formatDate.format(date);
	}

	public static synchronized String parseDate5(Date date) {
		return formatCompact.format(date);
	}

	public static synchronized String getWeek(String pTime) {
		String Week = "星期";
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, the Calendar keeps the current time, so today's weekday is
			// returned.
			c.setTime(formatSecond.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "天";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "六";
		}
		return Week;
	}

	/**
	 * 描述：格式化聊天记录时间.
	 * @param            Strig 类型的时间
	 * @return           String类型的时间 
	 */
	public static synchronized String getYYMMDD(String strDate) {
		String date = "";
		try {
			Date sendTime = null;
			sendTime = formatSecond.parse(strDate);
			date = formatDate.format(sendTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 描述：String类型的时间转为时分格式的时间.
	 * @param            Strig 类型的时间
	 * @return           String类型的时间 
	 */
	public static synchronized String getHHMM(String strDate) {
		String date = "";
		try {
			Date sendTime = null;
			sendTime = formatSecond.parse(strDate);
			date = formatClock.format(sendTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 描述：比较两个时间，time1 加上指定毫秒数后仍早于 time2，则返回true
	 * @param            time1 时间1，time2 时间2，minute 毫秒数 
	 * @return           time1 加上指定毫秒数后早于 time2 则返回true，解析失败返回false
	 */
	public static boolean compare_now_date(String time1, String time2,
			long minute) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dt1 = df.parse(time1);
			Date dt2 = df.parse(time2);
			// minute is a millisecond offset. Equality returns false: time1 10:00:00, time2
			// 10:05:00 and 300000 compare equal.
			if (dt1.getTime() + minute > dt2.getTime()) {
				System.out.println("dt1 大于 date2");
				return false;
			} else if (dt1.getTime() + minute < dt2.getTime()) {
				System.out.println("dt1小于date2");
				return true;
			} else {
				System.out.println("dt1等于date2");
				return false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}

	}

	/**
	 * 描述：获取当前的时间，格式"yyyy-MM-dd HH:mm:ss"
	 * 
	 * @return           String类型的时间
	 */
	public static String getNowDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		System.out.println(dateString);
		return dateString;
	}

	/**
	 * 根据小时判断属于什么时间段
	 */
	public static String getTimeSegment(int hour) {
		// Hours 0-6, 7-11, 12-13, 14-18 and 19-24 map to the five segments; values outside 0 to 24
		// return "".
		if (hour >= 00 && hour <= 6) {
			return "凌晨";
		}
		if (hour > 6 && hour < 12) {
			return "上午";
		}
		if (hour >= 12 && hour <= 13) {
			return "中午";
		}
		if (hour > 13 && hour <= 18) {
			return "下午";
		}
		if (hour > 18 && hour <= 24) {
			return "晚上";
		}
		return "";
	}
	
	
	
}
