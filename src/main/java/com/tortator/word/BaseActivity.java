/*
 * Base activity that gives subclasses a broadcast channel for one custom action: mSendBroadcast
 * sends an intent with that action and logs it, and mRegistReceiver registers a given receiver for
 * the same action. The built-in receiver field ignores every broadcast.
 */
package com.tortator.word;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BaseActivity extends Activity {
	public static final String ACTION_MEDIA_COMPLETION = "com.gartatra.autoclick.OnCompletion";
	public BroadcastReceiver mediaCompletionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	public void mSendBroadcast() {
		Intent intent = new Intent(ACTION_MEDIA_COMPLETION);
		sendBroadcast(intent);
		Log.e("MediaCompletion MusicPlay:", "播放完毕");
	}
	public void mRegistReceiver(BroadcastReceiver mediaCompletionReceiver2) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MEDIA_COMPLETION);
		// Registration is left to the caller to undo; nothing in this class unregisters.
		registerReceiver(mediaCompletionReceiver2, filter);
	}
}
