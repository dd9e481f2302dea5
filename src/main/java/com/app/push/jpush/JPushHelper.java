/*
 * Wraps the JPush API. startPush initialises push and resumes it if it was stopped, and stopPush
 * halts it. setAliasAndTags registers the alias and tags only when needSet finds the alias differs
 * from the last saved one. That saved alias is written by JPushMessageReceiver's alias callback,
 * not here. Every method prints and swallows exceptions.
 */
package com.app.push.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.app.core.Configure;
import com.belrador.util.SPBelraDorUtils;

import java.util.Set;

/**
 * 极光推送工具类
 */
public class JPushHelper {
	private final static String TAG = "JPushHelper";

	/**
	 * The alias callback writes this only when registration succeeds with a non-empty alias, so a
	 * failed attempt is retried on the next call.
	 */
	public static final String KEY_SP_LAST_SET_ALIAS = "KEY_SP_LAST_SET_ALIAS"; //保存到sp中上一次设置的alias
	/**
	 * 设置极光推送的alias与tags
	 * @param alias	别名
	 * @param tags 标签
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags){
		try {
			//判断如果这次的alias与上一次相同，则略过
			if(!needSet(context, alias)) {
				if (Configure.IS_DEBUG){
					Log.i(TAG, "不需要重新设置");
				}
				return ;
			}
			if (Configure.IS_DEBUG){
				Log.i(TAG, "需要重新设置");
			}
			//设置alias和tags
			JPushInterface.setAlias(context, 0, alias);
			JPushInterface.setTags(context, 0, JPushInterface.filterValidTags(tags));
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否需要设置alias
	 */
	public static boolean needSet(Context context, String alias){
		try {
			//判断如果这次的alias与上一次相同，则略过
			String lastAlias = SPBelraDorUtils.getString(context, KEY_SP_LAST_SET_ALIAS, "");
			// A null alias never equals the stored value, so it always counts as needing a set.
			if(lastAlias.equals(alias))
				return false;
		} catch (Exception e){
			e.printStackTrace();
		}
		return true; //alias不同或出错时，重新设置
	}

	/**
	 * 开始推送
	 * @param context
	 */
	public static void startPush(Context context){
		try {
			JPushInterface.setDebugMode(Configure.IS_DEBUG);
			JPushInterface.init(context);
			// The check runs after init so that an earlier stopPush is undone.
			if (JPushInterface.isPushStopped(context)) {
				JPushInterface.resumePush(context);
			}
			if (Configure.IS_DEBUG){
				Log.i(TAG, "开始推送");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 停止推送
	 * @param context
	 */
	public static void stopPush(Context context){
		try {
			JPushInterface.stopPush(context);
			if (Configure.IS_DEBUG){
				Log.i(TAG, "停止推送");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
