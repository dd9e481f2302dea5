/*
 * Callback for a chosen date, with START_DATETIME 0 and END_DATETIME 1 defined for its flag.
 */
package com.app.listener;

import java.util.Date;

public interface SettingDateListener {
    public static final int START_DATETIME = 0;
    public static final int END_DATETIME = 1;

    void getDate(int flag, Date date);

    void onListener();
}
