/*
 * Treats a click that comes within 800 ms of the last accepted click as a double click; rejected
 * clicks don't restart the window.
 */
package com.app.util;

public class CommonUtils {
    private static long lastClick;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClick;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClick = time;
        return false;
    }
}
