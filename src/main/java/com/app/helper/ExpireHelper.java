/*
 * Decides whether a service nearing its end date should trigger a reminder, and records when a
 * reminder was last given. Records are kept per signed-in role and per service type.
 * getRemindExtraDay reads the timestamp that setRemindTime saves, so a caller that shows a
 * reminder must then call setRemindTime to suppress further reminders for 15 days.
 */
package com.app.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.app.core.Configure;
import com.app.core.MyApplication;
import com.tortator.core.RequestUtil;
import com.belrador.util.SPBelraDorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 到期提醒辅助类
 */
public class ExpireHelper {

	private static final String TAG = "ExpireHelper";

	/** 英语培训 */
	public static final int TYPE_ENGLISH = 1;
	/** 一卡通通票 */
	public static final int TYPE_ONE_CARD_PASS = 2;
	/** 学校录播 */
	public static final int TYPE_SCHOOL_LIVE = 3;

	/**
	 * 获取剩余时间相差多天 限定15天内
	 * 
	 * @param endTime
	 *            到期时间
	 * @param formatter
	 *            日期样式
	 * @param type
	 *            {@link #TYPE_ENGLISH}等
	 * @return 0表示不需要提醒，其他表示剩余时间
	 */
	public static int getRemindExtraDay(Context context, String endTime,
			String formatter, int type) {
		int remindExtraDay = 0;

		if (context == null) {
			context = MyApplication.getInstance();
		}

		try {
			if (TextUtils.isEmpty(endTime)) {
				return remindExtraDay;
			}

			// The key combines role id, role type and service type, so each role keeps its own
			// reminder timestamp for each service.
			String id = RequestUtil.getRoleId() + RequestUtil.getRoleType();
			String key = "";
			switch (type) {
			case TYPE_ENGLISH:
				key = id + "ExpireHelperTYPE_ENGLISH";
				break;
			case TYPE_ONE_CARD_PASS:
				key = id + "ExpireHelperTYPE_ONE_CARD_PASS";
				break;
			case TYPE_SCHOOL_LIVE:
				key = id + "ExpireHelperTYPE_SCHOOL_LIVE";
				break;
			}
			// Defaults to 0, so a role that was never reminded passes the 15-day check.
			long remindTime = SPBelraDorUtils.getLong(context, key, 0);

			final long duration = 86_400_000;
			final long days15 = 15 * duration;

			// Parses with the caller's pattern in the default time zone; a bad pattern or
			// unparsable date is caught below and yields 0.
			SimpleDateFormat sf = new SimpleDateFormat(formatter);
			Date endDate;
			endDate = sf.parse(endTime);

			long time = endDate.getTime();
			long currentTime = System.currentTimeMillis();
			// Only an end date strictly inside the next 15 days qualifies; past dates and dates 15
			// or more days away return 0.
			if (currentTime < time && currentTime + days15 > time) {
				if (remindTime + days15 <= currentTime) {
					// 含头含尾，不足整数的按整数算
					long temp = time - currentTime;
					long extra = temp / duration;
					long remind = temp % duration;
					remindExtraDay = (int) (extra + (remind == 0 ? 0 : 1));
					if (Configure.IS_DEBUG) {
						Log.i(TAG, "需要提醒，剩余时间：" + remindExtraDay + "天");
					}
				} else {
					if (Configure.IS_DEBUG) {
						Log.i(TAG, "15天内曾经提醒过");
					}
				}
			} else {
				if (Configure.IS_DEBUG) {
					Log.i(TAG, "不需要提醒");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return remindExtraDay;
	}

	/** 保存提醒的时间 */
	public static void setRemindTime(Context context, int type) {
		try {
			if (context == null) {
				context = MyApplication.getInstance();
			}

			String id = RequestUtil.getRoleId() + RequestUtil.getRoleType();
			String key = "";
			switch (type) {
			case TYPE_ENGLISH:
				key = id + "ExpireHelperTYPE_ENGLISH";
				break;
			case TYPE_ONE_CARD_PASS:
				key = id + "ExpireHelperTYPE_ONE_CARD_PASS";
				break;
			case TYPE_SCHOOL_LIVE:
				key = id + "ExpireHelperTYPE_SCHOOL_LIVE";
				break;
			}
			SPBelraDorUtils.putLong(context, key, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
