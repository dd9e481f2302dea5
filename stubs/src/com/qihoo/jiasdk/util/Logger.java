// Stand-in for the 360 camera SDK's Logger: writes to the Android log.
package com.qihoo.jiasdk.util;

import android.util.Log;

public class Logger {
    public static void log(String msg) { Log.d("jiasdk", String.valueOf(msg)); }
}
