package com.app.push.jpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

import com.app.core.Configure;
import com.belrador.util.SPBelraDorUtils;

/**
 * 自定义JPush onTagOperatorResult类的相应
 */
public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {
	private final static String TAG = "JPushMessageReceiver";

	/**
	 * alias设置回调
	 * @param context context
	 * @param jPushMessage 回调信息
	 */
	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		// Push is started again on every alias result, success or failure.
		JPushHelper.startPush(context);
		try {
			// The alias is saved only when the result code is 0 and the alias is not empty, so a
			// failed call will be retried by the next setAliasAndTags.
			if (jPushMessage.getErrorCode() == 0 && !TextUtils.isEmpty(jPushMessage.getAlias())){ //设置成功, 把alias保存
				SPBelraDorUtils.putString(context, JPushHelper.KEY_SP_LAST_SET_ALIAS, jPushMessage.getAlias());
			}
			if (Configure.IS_DEBUG){
				Log.i(TAG, "JPush Alias设置" + (jPushMessage.getErrorCode()==0? "成功" : "失败") + ": " + jPushMessage.toString());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * tag设置回调
	 * @param context context
	 * @param jPushMessage 回调信息
	 */
	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage){
		try {
			if (Configure.IS_DEBUG){
				Log.i(TAG, "JPush Tags设置" + (jPushMessage.getErrorCode()==0? "成功" : "失败") + ": " + jPushMessage.toString());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 查询设置的状态回调
	 * @param context context
	 * @param jPushMessage 回调信息
	 */
	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage){
	}

	/**
	 * mobile number 设置回调
	 * @param context context
	 * @param jPushMessage 回调信息
	 */
	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
	}

}
