/*
 * Turns raw server strings into display text for view counts and dates, and falls back to "0" or
 * to the input when the text does not fit.
 */
package com.belrador.util;

import android.text.TextUtils;

/** Texts shown by the course and media lists. */
public class StringFormatUtils {

    /** 12345 -> 1.2万; below ten thousand as it is; not a number -> 0. */
    public static String formatScanCount(String count) {
        long n;
        try {
            n = TextUtils.isEmpty(count) ? 0 : Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            return "0";
        }
        if (n < 10000) {
            return String.valueOf(n);
        }
        // Shows one decimal of ten-thousands: 12345 becomes 1.2345, shown as 1.2万. String.format
        // uses the default locale here.
        return String.format("%.1f万", n / 10000.0);
    }

    /** 2017-02-07 -> 2017年02月07日 (other texts unchanged). */
    public static String formatDay(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return date;
        }
        // The regex guarantees digits at positions 0-3, 5-6 and 8-9, so these substrings stay in
        // range. Anything after the day, such as a time, is dropped.
        return date.substring(0, 4) + "年" + date.substring(5, 7) + "月" + date.substring(8, 10) + "日";
    }

    /** 2017-02 -> 2017年02月 (other texts unchanged). */
    public static String formatMonth(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}.*")) {
            return date;
        }
        return date.substring(0, 4) + "年" + date.substring(5, 7) + "月";
    }
}
