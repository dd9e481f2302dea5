/*
 * Runs a self-rescheduling runnable on a Handler. Each run measures the bytes received since the
 * previous sample, converts the count to a per-second rate and posts it as message 1. The handler
 * formats that rate as a text and broadcasts it. onDestroy removes the pending runnable, which
 * ends the loop.
 */
package com.zalterix.moments.activity.camera.feedback;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Samples total received bytes every count seconds and broadcasts the average rate as a speed text
 * under action "com.altavio.fmscms.speed".
 */
public class Net_Service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler mHandler;
	private boolean running;
	/**
	 * Set when the service object is constructed, so the first sample covers bytes received since
	 * then.
	 */
	private long total_data = TrafficStats.getTotalRxBytes();
	private final int count = 2;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String traffic = null;
					// Integer division truncates: an arg1 of 3,000,000 gives 2929 after the first
					// division by 1024 and 2 after the second, so the text is "2Mb/s".
					if (msg.arg1 > 1024 * 1024) {
						traffic = msg.arg1 / 1024 / 1024 + "Mb/s";
					} else if (msg.arg1 > 1024) {
						traffic = msg.arg1 / 1024 + "Kb/s";
					} else {
						traffic = msg.arg1 + "b/s";
					}
					Intent intent = new Intent();
					intent.setAction("com.altavio.fmscms.speed");
					intent.putExtra("speed", traffic);
					sendBroadcast(intent);
				}
			}
		};
	}

	private int getNetSpeed() {
		long new_data;

		// 两次采样之间接收的字节数
		new_data = TrafficStats.getTotalRxBytes() - total_data;

		// Storing the new total makes the next call measure only the following interval.
		total_data = TrafficStats.getTotalRxBytes();

		// Dividing by count (2) turns a two-second delta into a per-second rate; for example,
		// 10,240 bytes gives 5,120.
		return (int) new_data / count;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Only the first start posts the repeating runnable.
		if (!running) {
			running = true;
			mHandler.postDelayed(mRunnable, 0);
		}
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Rescheduling before sampling keeps the 2000 ms cadence.
			mHandler.postDelayed(mRunnable, 1000 * count);
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = getNetSpeed();
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

}
