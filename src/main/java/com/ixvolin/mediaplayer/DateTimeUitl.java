/*
 * Formats a count of seconds as [d ][hh:]mm:ss, padding hours, minutes and seconds to two digits
 * and leaving out days or hours when they are zero.
 */
package com.ixvolin.mediaplayer;

public class DateTimeUitl {
	/**
	 * 格式化秒数为日期格式
	 */
    public static String formatTime(long sec) {
        long s = sec % 60;
        long m = (sec / 60) % 60;
        long h = (sec / 60 / 60) % 24;
        long d = (sec / 60 / 60 / 24);

        String ss = String.valueOf(s);
        String sm = String.valueOf(m);
        String sh = String.valueOf(h);

        if (s < 10) {
            ss = "0" + s;
        }

        if (m < 10) {
            sm = "0" + m;
        }

        if (h < 10) {
            sh = "0" + h;
        }

        String result = "";

        // For example, 90061 gives 1d 01:01:01, 3725 gives 01:02:05, and 86405 gives 1d 00:05
        // because zero hours are left out.
        if (d > 0) {
            result += d + "d ";
        }
        if (h > 0) {
            result += sh + ":";
        }
        result += sm + ":";
        result += ss;

        return result;
    }
}
