/*
 * Keeps a foreground service running that sends a ping packet through UserServ every 120000 ms
 * (PING_TIME 120 s × 1000) and asks UserServ to relogin once the stored send time runs ten minutes
 * or more past the stored receive time. onCreate puts the service in the foreground. onStart
 * stamps a fresh receive time and restarts the timer. Each timer tick compares the two stamps in
 * the pingtime map, then writes a new send stamp and sends the ping. onDestroy cancels the timer
 * and starts the service again.
 */
package com.app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.app.connect.NetUtil;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DaemonService extends Service{

	private Timer timer = null;
	private final Context context = this;
	
	protected static final int PING_TIME = 2*60;
	/**
	 * Holds 'recvtime' and 'sendtime' in epoch milliseconds. It is a public static concurrent map
	 * because the timer thread writes it while other code can read or refresh it.
	 */
	public static Map<String,Long> pingtime =  new ConcurrentHashMap<String,Long>();

	@Override
	public void onCreate() {
		Notification n;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			n = getNotification();
			startForeground(38400, n);
		} else {
			n = new Notification();
			startForeground(1, n);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		// Starting the service again as it is destroyed runs onCreate and a new start command,
		// which builds a fresh timer.
		startService(new Intent(this,DaemonService.class));
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		System.out.println("==================DaemonService onstart===================");
		pingtime.put("recvtime", new Date().getTime());
		startPingService();
		super.onStart(intent, startId);
	}

	/**
	 *心跳包定时器
	 */
	private void startPingService() {
		// Cancelling the previous timer keeps repeated start commands from stacking several ping
		// loops.
		if(timer != null) {
			timer.cancel();
			timer = null;
			System.out.println("==================DaemonService timer cancel===================");
		}
		System.out.println("==================DaemonService 111111111===================");
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				System.out.println("==================11==================="+pingtime.get("recvtime"));
				System.out.println("------------------11-------------------"+pingtime.get("sendtime"));
				if(pingtime.get("recvtime") != null && pingtime.get("sendtime") != null) {
					// Example: recvtime is stamped at minute 0 and ticks come every 2 minutes. At
					// the minute-12 tick the stored sendtime is from minute 10, and 10 − 0 = 10
					// minutes = 600000 ms, so the relogin branch runs.
					if(pingtime.get("sendtime")-pingtime.get("recvtime")>=10*60*1000) {
						System.out.println("-----------------22---------------------"+NetUtil.getAPNType(context));
						// Relogin runs only when getAPNType reports a network (not -1) and
						// UserServ is not already logining, so ticks during a login do not start
						// another one.
						if(NetUtil.getAPNType(context)!=-1 && !UserServ.LoginState.logining.equals(UserServ.getInstance(context).getLoginState())) {
							System.out.println("==================22===================");
							UserServ.getInstance(context).relogin();
						}
					}
				}
				pingtime.put("sendtime", new Date().getTime());
				CommonIQ iq = new CommonIQ("<query xmlns=\"com:youxuetong:ping\"><ping/></query>");
				UserServ.getInstance(context).sendPacket(iq);
				
				System.out.println("==================33===================");
			}
		}, 0, PING_TIME*1000);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls the deprecated onStart above and returns START_STICKY, so
		// the system recreates the service after killing it.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public Notification getNotification() {
		String channelId = "0x9600";
		String channelName = "Primary Channel";
		int importance = NotificationManager.IMPORTANCE_DEFAULT;

		NotificationChannel channel = new NotificationChannel(channelId,
				channelName, importance);
		channel.setLightColor(Color.GREEN);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		channel.setShowBadge(false);
		channel.enableLights(false);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);

		Notification notification = new NotificationCompat.Builder(
				getApplicationContext(), channelId).setAutoCancel(true).build();

		return notification;
	}
}
