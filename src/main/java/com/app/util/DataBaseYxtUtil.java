/*
 * Keeps one process-wide Context, set by init or setmCtx and returned by getmCtx.
 */
package com.app.util;

import android.content.Context;

public class DataBaseYxtUtil {

    private static Context mCtx;

    public static void init(Context ctx) {
        setmCtx(ctx);
    }

    public static Context getmCtx() {
        return mCtx;
    }

    public static void setmCtx(Context mCtx) {
        DataBaseYxtUtil.mCtx = mCtx;
    }


}
