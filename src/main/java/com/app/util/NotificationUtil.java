/*
 * Posts one status-bar notification with id 50 for incoming messages or a login event, or, when
 * the app counts as in the foreground, only plays a message sound. showNotification first calls
 * isAppOnForeground, which fills the static package name, ActivityManager and KeyguardManager on
 * first use; isApplicationBroughtToBackgroundByTask reads those same fields, so it depends on that
 * call having run first. Sound plays only when the bundle's roleId and roleType match the current
 * role from RoleServ, and for group messages only for type "3" in a group that GroupDaoSingleton
 * reports as not muted. clearNotification cancels the same id 50, and each new post replaces the
 * previous one.
 */
package com.app.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.app.activity.AppMainActivity;
import com.app.activity.chat.ChatActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;

import java.util.List;

/** 
 * 关于通知的工具类
 *
 */
public class NotificationUtil {
	/**
	 * Extra key that showNotification sets to 1 on every intent it builds, marking the launch as
	 * coming from a notification.
	 */
	public static String MSGNOTIFICATION = "newmsg";
	private static KeyguardManager keyguardManager;
	private static ActivityManager activityManager;
	private static String packageName;

	/**
	 * 展示通知栏
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param bundle
	 *            Activity传送的数据
	 */
	public static void showNotification(Context context, String title,
			String content, Bundle bundle) {

		//应用处于前台时只发出提示音
		if (isAppOnForeground()) {
			// In the foreground, a message flagged for ChatActivity plays nothing. A null bundle
			// passes this test but then fails the bundle != null check below, so it stays silent
			// too.
			if (bundle == null || !bundle.getBoolean("IsChatActivity", false)) {
				String curRoleId = RoleServ.getInstance().getYxt().getRoleId();
				String curRoleType = RoleServ.getInstance().getYxt()
						.getRoleType();
				// The message must belong to the current role: both roleId and roleType have to
				// equal the values from RoleServ.
				if (bundle != null && bundle.containsKey("roleId")
						&& bundle.getString("roleId").equals(curRoleId)
						&& bundle.getString("roleType").equals(curRoleType)) {
					// 若是群消息则根据服务器返回的参数进行该消息对应的群是否为消息免打扰状态
					if (bundle != null && bundle.getBoolean("IsGroupSend",
							false)) {
						// Group messages sound only when GroupMsgType is "3"; any other type stays
						// silent.
						String msgType = bundle.getString("GroupMsgType");
						// 若是群消息通知
						if ("3".equals(msgType)) {
							String gid = bundle.getString("GroupMsgId");
							// 该群并未设置为免打扰状态则发声音
							if (!GroupDaoSingleton.getInstance().getGroup(gid)
									.isMute()) {
								// The foreground path uses MSG_SOUND, while the background path
								// below uses PUSH_SOUND.
								AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
							}
						}
						// 若不是群消息通知直接将内容作为消息内容处理
					} else {
						AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
					}
				}
			}
			// The foreground path never posts a notification.
			return;
		}
		//如果没打开程序就接受到通知
		if (context == null) {
			context = MyApplication.getInstance();
		}

		// A null or empty title or content is replaced by the default text, so the notification
		// never shows blank lines.
		if (title == null || "".equals(title)) {
			title = "您有新消息";
		}
		if (content == null || "".equals(content)) {
			content = "您有新消息";
		}
		Intent notificationIntent = new Intent();
		// 判断是否需要跳转到ChatActivity
		// 如果点进系统的安全助手会有可能点击通知后因状态的改变造成进程重启,导致bundle为空
		if (bundle != null && bundle.getBoolean("IsChatActivity", false)) {
			notificationIntent.setClass(context, ChatActivity.class);
		} else {
			notificationIntent.setClass(context, AppMainActivity.class);
		}
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Copying the bundle keeps the putInt below from changing the caller's bundle; a null
		// bundle yields an empty one.
		Bundle bundle2 = bundle != null ? new Bundle(bundle) : new Bundle();
		bundle2.putInt(MSGNOTIFICATION, 1);
		notificationIntent.putExtras(bundle2);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
		// replaces its extras with the latest bundle.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher))
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.getNotification();
		// Assigning defaults to DEFAULT_LIGHTS drops the default sound and vibration; sound is
		// played separately through AudioUtil after posting.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = R.color.blue;
		notification.ledOnMS = 5000;
		// Id 50 is shared with showNotificationLogin and clearNotification, so a new message
		// replaces whatever notification is showing.
		notificationManager.notify(50, notification);
		
		//如果该消息是向指定群发送消息，则根据该群是否处于消息免打扰状态来判断是否发出声音
		String curRoleId = RoleServ.getInstance().getYxt().getRoleId();
		String curRoleType = RoleServ.getInstance().getYxt().getRoleType();
		// Uses the same role, group-type and mute checks as the foreground path, but plays
		// PUSH_SOUND.
		if (bundle != null && bundle.containsKey("roleId")
				&& curRoleId.equals(bundle.getString("roleId"))
				&& curRoleType.equals(bundle.getString("roleType"))) {
			// 若是群消息则根据服务器返回的参数进行该消息对应的群是否为消息免打扰状态
			if (bundle != null && bundle.getBoolean("IsGroupSend", false)) {
				String msgType = bundle.getString("GroupMsgType");
				// 若是群消息通知
				if ("3".equals(msgType)) {
					String gid = bundle.getString("GroupMsgId");
					// 该群并未设置为免打扰状态则发声音
					if (!GroupDaoSingleton.getInstance().getGroup(gid)
							.isMute()) {
						AudioUtil.recvMsg(AudioUtil.PUSH_SOUND, true);
					}
				}
				// 若不是群消息通知直接将内容作为消息内容处理
			} else {
				AudioUtil.recvMsg(AudioUtil.PUSH_SOUND, true);
			}
		}
	}

	/**
	 * 展示通知栏
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	public static void showNotificationLogin(Context context, String title,
			String content) {
		if (context == null) {
			context = MyApplication.getInstance();
		}

		
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, AppMainActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context such as the
		// application; CLEAR_TOP brings an existing AppMainActivity back to the top.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher))
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Unlike showNotification, this also sets FLAG_SHOW_LIGHTS.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = R.color.blue;
		notification.ledOnMS = 5000;
		notificationManager.notify(50, notification);
		// Plays a sound on every call, with no role or mute check.
		AudioUtil.recvMsg(AudioUtil.PUSH_SOUND, false);
	}
	
	
	

	/**
	 * @Method:clearNotification
	 * @Description:TODO{关闭通知}
	 */
	public static void clearNotification() {
		// 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager) MyApplication
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the single notification that both show methods post under id 50.
		notificationManager.cancel(50);
	}

	/**
	 * @Method:isAppOnForeground
	 * @Description:TODO{判断应用是否在前台}
	 * @return
	 */
	private static boolean isAppOnForeground() {
		// These three static fields are filled once and reused on later calls.
		if (packageName == null) {
			packageName = MyApplication.getInstance().getPackageName();
		}
		if (activityManager == null) {
			activityManager = (ActivityManager) MyApplication.getInstance()
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager) MyApplication.getInstance()
					.getSystemService(Context.KEYGUARD_SERVICE);
		}
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as background, so showNotification goes on to post a
		// notification.
		if (appProcesses == null)
			return false;
		boolean isOnBackGround = true;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)) {
				// The app's own process counts as foreground when its importance is FOREGROUND or
				// VISIBLE.
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					return true;
				} else {
					/**
					 * 屏幕锁定时同样视为在前台
					 */
					if (keyguardManager.inKeyguardRestrictedInputMode()) {
						// A locked screen also counts as foreground, so a message then only plays
						// a sound.
						return true;
					}
				}
			}

			// 只要有任一进程处于前台就不再视为后台
			if (isOnBackGround) {
				// Any process in the list at FOREGROUND importance, including another app's,
				// clears the flag, and the method then returns false.
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnBackGround = false;
				}
			}
		}
		if (isOnBackGround) {
			// Falls back to the task check when no process is at FOREGROUND importance. For
			// example, if the top activity belongs to this package, that check returns false and
			// the app counts as foreground.
			return !isApplicationBroughtToBackgroundByTask();
		}
		return false;

	}
  // 通过检测最上层任务的顶部Activity是否属于本应用判断程序是否被切到后台
	public static boolean isApplicationBroughtToBackgroundByTask() {
		// Only the top task is fetched. activityManager and packageName must already be set by
		// isAppOnForeground.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// The app counts as sent to the background only when the top activity belongs to
			// another package.
			if (!topActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
