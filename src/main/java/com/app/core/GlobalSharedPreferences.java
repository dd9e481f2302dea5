/*
 * Lazily built singleton that reads and writes boolean and string values in the private
 * 'app_global' preferences file through the application context. getInstance captures
 * MyApplication.getInstance() once, on its first call. Each accessor reopens the file and either
 * reads one key with the given default or writes one key and commits it.
 */
package com.app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * globalsppreference
 */
public class GlobalSharedPreferences {


    private static GlobalSharedPreferences globalPreferences;

    /**
     * Set only when the singleton is first created. If that happens before MyApplication has
     * assigned its instance, this stays null and every accessor throws a NullPointerException.
     */
    private static Context appContext;
    //appGlobalpreference
    // 是否已经退出
    public static final String SHAREDPREFERENCES_LOGOUT = "appisLogout";
    public static final String SHAREDPREFERENCES_LOGOUT_REFRESH = "refresh";
    // 存在globalpreference文件名
    private final static String SHAREDPREFERENCES_GOLBAL = "app_global";

    private GlobalSharedPreferences() {
    }

    public static GlobalSharedPreferences getInstance() {
        if (globalPreferences == null) {
            appContext = MyApplication.getInstance();
            globalPreferences = new GlobalSharedPreferences();
        }
        return globalPreferences;
    }

    /**
     * ！！！注意！！！
     ！！！！！！！！！！
     * app_global
     * 取boolean参数
     *
     * @param key
     * @param defvalue
     * @return
     */
    public boolean getBoolPreferences(String key, boolean defvalue) {
        SharedPreferences mPreferences;
        mPreferences = appContext.getSharedPreferences(SHAREDPREFERENCES_GOLBAL, Context.MODE_PRIVATE);
        // Returns defvalue when the key is absent and throws ClassCastException if the key holds a
        // non-boolean value.
        return mPreferences.getBoolean(key, defvalue);
    }

    /**
     * ！！！注意！！！
     ！！！！！！！！！！
     * app_global
     * 存boolean参数
     *
     * @param key
     * @param value
     */
    public void setBoolPreferences(String key, boolean value) {
        SharedPreferences mPreferences;
        mPreferences = appContext.getSharedPreferences(SHAREDPREFERENCES_GOLBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        //文件存储使用putBoolean方法
        mEditor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, and its success result is dropped.
        mEditor.commit();
    }

    /**
     * ！！！注意！！！
     ！！！！！！！！！！
     * app_global
     * 取String参数
     *
     * @param key
     * @param defvalue
     * @return
     */
    public String getStringPreferences(String key, String defvalue) {
        SharedPreferences mPreferences;
        mPreferences = appContext.getSharedPreferences(SHAREDPREFERENCES_GOLBAL, Context.MODE_PRIVATE);
        return mPreferences.getString(key, defvalue);
    }

    /**
     * ！！！注意！！！
     ！！！！！！！！！！
     * app_global
     * 存String参数
     *
     * @param key
     * @param value
     */
    public void setStringPreferences(String key, String value) {
        SharedPreferences mPreferences;
        mPreferences = appContext.getSharedPreferences(SHAREDPREFERENCES_GOLBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        //文件存储使用putString方法
        mEditor.putString(key, value);
        // This is the same synchronous commit as in setBoolPreferences; passing a null value
        // removes the key.
        mEditor.commit();
    }

}
