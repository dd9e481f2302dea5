/*
 * Date-picker callback: a completion hook plus tagged Date delivery, START_DATETIME or
 * END_DATETIME.
 */
package com.app.activity.setting.messagesecurity;

import java.util.Date;

public interface SettingDateListener {
		public void onListener();
		public void getDate(int tag,Date date);
		int START_DATETIME = 0; 
		int END_DATETIME = 1;
}
