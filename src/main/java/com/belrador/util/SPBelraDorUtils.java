/*
 * Static typed get and put helpers over one private SharedPreferences file. Every call looks the
 * file up again through the given context, so any context of the app reaches the same stored
 * values.
 */
package com.belrador.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The course modules' own preferences file. */
public class SPBelraDorUtils {
    private static final String FILE_NAME = "belrador_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background but updates the in-memory copy at once, so a
        // getString called right after already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }
}
