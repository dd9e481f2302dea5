/*
 * Plays one video whose URL arrives as an intent extra, and reacts to the device's network state.
 * onCreate checks the active network. On wifi it builds the player at once. On any other available
 * network it asks the user first and records consent in canPlayWithMobile. With no network it only
 * shows a toast. initVideo wires a SurfaceVideoViewSong and a VideoPlayerSelect to each other as
 * listeners. A connectivity receiver, registered at the end of onCreate and unregistered in
 * onDestroy, pauses playback when the network drops or turns to mobile without consent.
 * videoPlayer stays null until initVideo runs, so the lifecycle callbacks check it before use.
 */
package com.tortator.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.altavio.youxuetong.R;
import com.ixvolin.mediaplayer.SurfaceVideoViewSong;
import com.ixvolin.mediaplayer.VideoPlayerSelect;
import com.ixvolin.mediaplayer.listener.BackClickListener;
import com.ixvolin.mediaplayer.listener.MediaCompleteStateListener;

public class PlayVideoActivity extends Activity implements BackClickListener, MediaCompleteStateListener {
    /**
     * Key that actionStart writes and onCreate reads back as the video URL.
     */
    public static final String INTENT_EXTRA_VIDEO_URL = "INTENT_EXTRA_VIDEO_URL";

    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    private IntentFilter mFilter;

    private String videoUrl;
    /**
     * Set only by the dialog's continue button; the receiver reads it so a later switch to mobile
     * data does not pause a video the user already agreed to stream.
     */
    private boolean canPlayWithMobile = false;
    /**
     * Start position handed to the player in initVideo; taken from the saved "Progress" key on
     * recreation, otherwise left at 0.
     */
    private int progress;
    private VideoPlayerSelect videoPlayer;
    private LinearLayout linearLayout;
    private SurfaceVideoViewSong surfaceVideoView;
    /**
     * Shows the same warning dialog as onCreate, but with a single confirm button, when a message
     * with what == 1 arrives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoActivity.this);
                builder.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        }
    };

    public static void actionStart(Context context, String videoUrl) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(INTENT_EXTRA_VIDEO_URL, videoUrl);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the framework rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.en_activity_song);

        videoUrl = getIntent().getStringExtra(INTENT_EXTRA_VIDEO_URL);

        // The "Progress" key is written by onSaveInstanceState only while a player exists, so
        // getInt falls back to 0 when it is absent.
        if (savedInstanceState != null) {
            progress = savedInstanceState.getInt("Progress");
        }

        linearLayout = (LinearLayout) findViewById(R.id.activity_main);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why the check
        // below tests for null first.
        netInfo = mConnectivityManager.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isAvailable()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                initVideo();
            } else {
                // The player is not built until the user answers: the positive button allows
                // mobile playback and calls initVideo, and the negative button closes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
                builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canPlayWithMobile = true;
                        initVideo();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
        } else {
            // No player is created on this path, so videoPlayer stays null and the later callbacks
            // skip it.
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        }

        // Registered whichever branch ran above; onDestroy uses mFilter being non-null to decide
        // that unregisterReceiver is needed.
        mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, mFilter);
    }

    /**
     * Creates the view and adds it to the layout, then creates the player for videoUrl and seeds
     * it with the restored progress before the two objects register as each other's listeners and
     * inintMySurface receives the player. Each call adds another view to linearLayout.
     */
    public void initVideo() {
        surfaceVideoView = new SurfaceVideoViewSong(this, this);
        linearLayout.addView(surfaceVideoView);
        videoPlayer = new VideoPlayerSelect(this, videoUrl);
        videoPlayer.setProgress(progress);
        videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
        surfaceVideoView.setMediaOnPlayListener(videoPlayer);
        videoPlayer.setMediaCompleteStateListener(this);
        videoPlayer.setSurfaceViewReSizeListener(surfaceVideoView);
        surfaceVideoView.inintMySurface(videoPlayer);
        // Hides the full-screen control.
        surfaceVideoView.setScreenFullVisible(View.INVISIBLE);
        surfaceVideoView.setVisibility(View.VISIBLE);
        surfaceVideoView.setBackClickListener(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoPlayer != null) {
            outState.putInt("Progress", videoPlayer.getProgress());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (videoPlayer != null) {
            savedInstanceState.putInt("Progress", videoPlayer.getProgress());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a player that reports it is playing, so an idle player is left alone.
        if (videoPlayer != null && videoPlayer.onIsPlaying()) {
            videoPlayer.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFilter != null) {
            unregisterReceiver(myNetReceiver);
        }
        if (videoPlayer != null) {
            // Stops the player's media download when the activity is destroyed.
            videoPlayer.stopDownLoadMedia();
        }
    }

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();

                if (netInfo != null && netInfo.isAvailable()) {
                    // Wifi and ethernet take no action, so a video paused earlier by this receiver
                    // does not resume on its own.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // On mobile data without the user's consent, playback is paused; with
                        // consent it continues.
                        if (!canPlayWithMobile) {
                            if (videoPlayer != null) {
                                videoPlayer.onPause();
                            }
                        }
                    }
                } else {
                    if (videoPlayer != null) {
                        videoPlayer.onPause();
                    }
                    Toast.makeText(PlayVideoActivity.this, "网络连接断开", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onClick() {
        finish();
    }



    @Override
    public void playNext() {
        surfaceVideoView.onStart();
    }

    @Override
    public void onNoWifiStart() {
    }

    @Override
    public void complete() {
    }
}
