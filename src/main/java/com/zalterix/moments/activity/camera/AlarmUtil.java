/*
 * Schedules and cancels one-shot broadcasts through AlarmManager after a number of seconds. The
 * PendingIntent is rebuilt from the same action and request code each time, so cancelAlarm matches
 * the alarm that setAlarm set.
 */
package com.zalterix.moments.activity.camera;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/** The viewing-time alarm of the live views: broadcasts action after the given seconds. */
public class AlarmUtil {

    private static PendingIntent intent(Context context, String action, int requestCode) {
        // The PendingIntent is identified by the action, package and request code; setting again
        // with the same pair replaces the earlier alarm, and cancelling needs the same pair.
        return PendingIntent.getBroadcast(context, requestCode, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void setAlarm(Context context, AlarmManager alarm, int seconds, String action, int requestCode) {
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The 1000L makes the multiplication long, so 3,000,000 seconds does not overflow int.
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, intent(context, action, requestCode));
    }

    public static void cancelAlarm(Context context, AlarmManager alarm, String action, int requestCode) {
        alarm.cancel(intent(context, action, requestCode));
    }
}
