/*
 * Plays one fixed remote video in a title-less screen, wiring a SurfaceVideoViewSong and a
 * VideoPlayerSong to each other as listeners before the surface is initialized. The playback
 * position survives recreation through the instance-state key "Progress", which onCreate passes to
 * the player before that setup. A connectivity receiver, registered in onCreate and unregistered
 * in onDestroy, pauses playback and shows a data-charge warning when the active network is mobile,
 * and shows a toast when no network is available.
 */
package com.tortator.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altavio.youxuetong.R;
import com.ixvolin.mediaplayer.SurfaceVideoViewSong;
import com.ixvolin.mediaplayer.VideoPlayerSong;

public class SongActivity extends Activity {
	
	/**
	 * The only source this screen plays; nothing in the intent changes it.
	 */
	private String videoUrl = "http://im.server.example:8088/mediafileservice/resources/breachPronounce/letter/video/letter_song.mp4";

	private SurfaceVideoViewSong surfaceVideoView;// 播放器

	private VideoPlayerSong videoPlayer;

	/**
	 * Position to resume from; stays 0 on a first launch.
	 */
	private int progress;
	
	
	private Handler myHandler;//全局handle
	private NetworkInfo netInfo;
	private TextView txtResult;
	private ConnectivityManager mConnectivityManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.en_activity_song);

		// Null on first creation, so progress keeps its default of 0.
		if (savedInstanceState != null) {
			progress = savedInstanceState.getInt("Progress");
			Log.i(" savedInstanceState", progress + "");
		}
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_main);

		surfaceVideoView = new SurfaceVideoViewSong(this, this);

		linearLayout.addView(surfaceVideoView);

		videoPlayer = new VideoPlayerSong(this, videoUrl);

		// Player and view register as each other's listeners, and the progress is set on the
		// player before inintMySurface runs.
		videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);

		videoPlayer.setProgress(progress);

		surfaceVideoView.setMediaOnPlayListener(videoPlayer);

		surfaceVideoView.inintMySurface(videoPlayer);
		
		// Hides the full-screen control for this screen.
		surfaceVideoView.setScreenFullVisible(View.GONE);
		
		//网络广播
		myHandler = new Handler();
		IntentFilter mFilter = new IntentFilter();
		// This literal is the value of ConnectivityManager.CONNECTIVITY_ACTION, which onReceive
		// compares against.
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(myNetReceiver, mFilter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key onCreate reads back.
		outState.putInt("Progress", videoPlayer.getProgress());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.putInt("Progress", videoPlayer.getProgress());
	}
	
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			
				mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				// A null active network or one not available falls to the disconnected toast.
				if(netInfo != null && netInfo.isAvailable()) {
					String name = netInfo.getTypeName();
					// Wi-Fi and Ethernet leave playback alone; only mobile pauses it.
					if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					} else if(netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					} else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						videoPlayer.onPause();
						// Message 1 makes mHandler build the data-charge dialog.
						mHandler.sendEmptyMessage(1);
					}
				} else {
					Toast.makeText(SongActivity.this, "网络连接断开", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private Handler mHandler = new Handler(){

        public void  handleMessage(Message msg) {
                switch (msg.what) {
                // 移动网络下提示流量费用
                case 1:
                	// The confirm button has no listener, so it only closes the dialog; nothing
                	// here resumes playback.
                	AlertDialog.Builder b  = new AlertDialog.Builder(SongActivity.this);
                	b.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
                	b.setPositiveButton("确定", null);
                	b.show();
                	break;
				
                }
        };
};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver field is set when the object is constructed, so this check always passes
		// and the receiver registered in onCreate is removed.
		if (myNetReceiver != null)   
			unregisterReceiver(myNetReceiver);
}
}
