/*
 * Handles JPush broadcasts by action. It logs registration ids, passes custom messages to an empty
 * handler, and raises the launcher badge for each notification that arrives. When a notification
 * is tapped, it clears the badge and opens JPushJumperActivity with the broadcast's extras. In
 * debug builds every action and its extras are logged first through printBundle.
 */
package com.app.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.app.core.Configure;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {	
		// Any exception, including one from a missing extras bundle, is dropped without logging.
		try {
			Bundle bundle = intent.getExtras();
			if (Configure.IS_DEBUG){
				Log.i(TAG, "Action: " + intent.getAction());
				Log.i(TAG, "Intent Extras: " + printBundle(bundle));
			}

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String alias = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Log.e("接收Registration Id",alias);
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				String customMessage = bundle.getString("cn.jpush.android.MESSAGE");
				processCustomMessage(context, bundle);
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				// The badge counts up by one for each notification received. Opening any
				// notification resets it to zero rather than lowering it by one.
				BadgeUtil.add(context); //更新角标
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				// Clearing happens before the jump activity is started, so the badge is reset even
				// if that start throws.
				BadgeUtil.clear(context); //清除角标
				JPushJumperActivity.actionStart(context, bundle);
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Log.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			}
		} catch (Exception e){
		}

	}
	
	/**
	 * 打印所有的intent extra数据
	 * @param bundle
	 * @return
	 */
	private static String printBundle(Bundle bundle) {
		// Builds one line per key. The notification id is read as an int and the connection flag
		// as a boolean. The extra JSON string is expanded into one line for each of its inner
		// keys.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if (key.equals("cn.jpush.android.EXTRA")) {
				// A missing or empty extra string is logged and skipped, adding no line.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next();
						// For example, an extra of {"id":5,"url":"x"} gives two lines, both
						// labelled with the outer extra key: one for id - 5 and one for url - x.
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Invalid JSON only logs a message, and the remaining keys are still printed.
					Log.i(TAG, "Get message extra JSON error!");
				}
			
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 这个不显示通知标题的推送，处理处理
	 * @param context
	 * @param bundle
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
	}
}
