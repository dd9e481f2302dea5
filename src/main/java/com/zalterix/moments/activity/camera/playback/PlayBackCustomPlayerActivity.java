/*
 * Plays a video from a URL passed in the launching intent, with a top bar whose title comes from
 * the "name" extra. onCreate checks the active network. On Wi-Fi it builds the player through
 * initVideo, which wires VideoPlayerSelect and SurfaceVideoViewCameraLive to each other and to
 * this activity as listener. On any other connection it shows a dialog that closes the activity,
 * and with no network it only shows a toast. A connectivity receiver, registered in onCreate and
 * unregistered in onDestroy, pauses playback when the network drops or turns to mobile. Sharing
 * posts a request through RequestUtil whose results come back through handlerRequestResult.
 */
package com.zalterix.moments.activity.camera.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ScreenUtils;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.ixvolin.mediaplayer.SurfaceVideoViewCameraLive;
import com.ixvolin.mediaplayer.VideoPlayerSelect;
import com.ixvolin.mediaplayer.listener.BackClickListener;
import com.ixvolin.mediaplayer.listener.MediaCompleteStateListener;
import com.ixvolin.mediaplayer.listener.PlayErrorListener;
import com.ixvolin.mediaplayer.listener.ShareClickListener;
import com.zalterix.moments.util.ScreenSwitchUtils;

/**
 * 播放器Activity,用于播放回看和直播
 */
public class PlayBackCustomPlayerActivity extends BaseActivity implements BackClickListener, MediaCompleteStateListener, ShareClickListener, PlayErrorListener {
    /**
     * actionStart uses this key, and onCreate reads it only when the "url" extra is absent.
     */
    public static final String INTENT_EXTRA_VIDEO_URL = "INTENT_EXTRA_VIDEO_URL";

    private String videoUrl; // 播放地址
    /**
     * Filled from the saved bundle in onCreate and handed to the player in initVideo; it stays 0
     * on a first launch.
     */
    private int progress; // 当前进度

    /**
     * The player and surface view stay null unless initVideo runs, which happens only on Wi-Fi, so
     * the lifecycle methods check videoPlayer for null before using it.
     */
    private VideoPlayerSelect videoPlayer;
    private SurfaceVideoViewCameraLive surfaceVideoView;
    private IntentFilter mFilter;
    private LinearLayout linearLayout;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    /**
     * Set true only when onCreate found Wi-Fi; ErrorState acts only while it is true.
     */
    private boolean isWifyon;
    private ScreenSwitchUtils screenSwitchUtils;
    private TopNavigationBar topBar;

    /**
     * This puts the address under INTENT_EXTRA_VIDEO_URL, which onCreate reads when the "url"
     * extra is absent. The "name" extra is not set here.
     */
    public static void actionStart(Context context, String videoUrl) {
        Intent intent = new Intent(context, PlayBackCustomPlayerActivity.class);
        intent.putExtra(INTENT_EXTRA_VIDEO_URL, videoUrl);
        context.startActivity(intent);
    }
    /**
     * While false, the network receiver pauses playback on a mobile connection; the dialog button
     * sets it true just before finishing.
     */
    private boolean canPlayWithMobile=false;/*是否可以在无WIFI下直接播放,默认需要判断WIFI*/
    /**
     * Passed to RequestUtil so request results are delivered to handlerRequestResult.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Request id used by onShare; handlerRequestResult matches it as msg.what and, for what 100,
     * as msg.obj.
     */
    private final static  int  SHARE_APP_TO_MOMENTS_COMPLETE=5;
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what){
            case SHARE_APP_TO_MOMENTS_COMPLETE:{
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            }break;
            case 100:{
                if (((int) msg.obj) == SHARE_APP_TO_MOMENTS_COMPLETE) {
                    RequestUtil.showDialog(this, "正在分享到班级圈");
                }

            }break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ms_activity_ijk_player_play_back_custom);
        // Started in onStart and stopped in onStop.
        screenSwitchUtils = ScreenSwitchUtils.init(this);
        String title = getIntent().getStringExtra("name");
        topBar = findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText(title);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // "url" wins over INTENT_EXTRA_VIDEO_URL; with both absent videoUrl stays null and is
        // passed to the player as it is.
        videoUrl = getIntent().getStringExtra("url");
        if (videoUrl == null) {
            videoUrl = getIntent().getStringExtra(INTENT_EXTRA_VIDEO_URL);
        }
        // Non-null only on recreation; getInt returns 0 when onSaveInstanceState did not write
        // "Progress".
        if (savedInstanceState != null) {
            progress =savedInstanceState.getInt("Progress");
        }
        linearLayout = (LinearLayout) findViewById(R.id.activity_video);
        //得到连接管理器对象
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = mConnectivityManager.getActiveNetworkInfo();
        // Three cases: an available Wi-Fi network builds the player, any other available type
        // shows the blocking dialog, and no network just shows a toast without a player.
        if (netInfo != null && netInfo.isAvailable()) {
            if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
                isWifyon=true;
                initVideo();
            }else {
                //所有非WIFI连接均屏蔽
                AlertDialog.Builder build=new AlertDialog.Builder(this);
                build.setMessage("请您使用学校内网进行观看");
                build.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canPlayWithMobile=true;
                        finish();
                    }
                });
                build.show();
            }

        } else {
            isWifyon =false;
            Toast.makeText(PlayBackCustomPlayerActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
        // The receiver is registered on every path, including those where no player was built.
        mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, mFilter);
    }

    public void initVideo() {
        surfaceVideoView = new SurfaceVideoViewCameraLive(this,this);
        linearLayout.addView(surfaceVideoView);
        videoPlayer = new VideoPlayerSelect(this,videoUrl, true);
        // The restored position is set before the surface is initialised with the player, so
        // playback can begin from it.
        videoPlayer.setProgress(progress);
        videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
        surfaceVideoView.setMediaOnPlayListener(videoPlayer);
        surfaceVideoView.setMediaOnMuteListener(videoPlayer);
        surfaceVideoView.setShareClickListener(this);
        videoPlayer.setMediaCompleteStateListener(this);
        // Listeners are wired before this call so the surface and player can reach each other once
        // it runs.
        surfaceVideoView.inintMySurface(videoPlayer);
        surfaceVideoView.setVisibility(View.VISIBLE);
        surfaceVideoView.setBackClickListener(this);
        videoPlayer.setPlayErrorListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no player exists, so a later recreation reads 0.
        if(videoPlayer!=null){
            outState.putInt("Progress",videoPlayer.getProgress());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The progress field is read from the bundle in onCreate, not here.
        if(videoPlayer!=null){
            savedInstanceState.putInt("Progress",videoPlayer.getProgress());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;//判断是否为横竖屏
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (surfaceVideoView!= null) {
                surfaceVideoView.resetSurfaceView(orientation);//重置宽高
                surfaceVideoView.resetWindowSizeOnPortrait();
            }
            topBar.setVisibility(View.VISIBLE);
        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏,需要设置播放器宽高
            // In landscape the surface is first sized to the screen, then, when a MediaPlayer
            // exists, sized again to the video's own dimensions; for a 1920x1080 screen and a
            // 1280x720 video the last call passes 1280 and 720.
            int screenHeight = ScreenUtils.getScreenHeight(this);//获取屏幕高
            int screenWidth = ScreenUtils.getScreenWidth(this);//获取屏幕宽
            //在横屏的情况下,surfaceView的宽高应该重置成全屏，
            if (surfaceVideoView != null) {
                surfaceVideoView.resetWindowSizeOnLandscape(screenWidth,screenHeight );
            }
            if (surfaceVideoView != null&&videoPlayer!=null) {
                MediaPlayer mediaPlayer=videoPlayer.getMediaPlayer();
                if (mediaPlayer!=null){
                    int videoHeight = mediaPlayer.getVideoHeight();
                    int videoWidth = mediaPlayer.getVideoWidth();
                    /*比较合适的宽高进行设置。以便适配*/
                    surfaceVideoView.resetWindowSizeOnLandscape(videoWidth,videoHeight);

                }
            }
            // The top bar is hidden in landscape and shown again in portrait.
            topBar.setVisibility(View.GONE);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        screenSwitchUtils.start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        screenSwitchUtils.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 在停止的时候onPause当前Activity，停止播放视频
        if(videoPlayer!=null){
            // Pauses only while playing, so a stopped player is left alone.
            if(videoPlayer.onIsPlaying()){
                videoPlayer.onPause();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mFilter is set in onCreate right before registration, so it marks that the receiver is
        // registered.
        if (mFilter != null) {
            unregisterReceiver(myNetReceiver);
        }
        //停止媒体下载
        if(videoPlayer!=null){
            // Ends media download for the player when the activity goes away.
            videoPlayer.stopDownLoadMedia();
        }
    }

    @Override
    public void onClick() {//返回
        finish();
    }

    @Override
    public void playNext() {//播放下一个回看
        // Restarts playback through the surface view.
        surfaceVideoView.onStart();
    }

    /**
     * Completion needs no action here.
     */
    @Override
    public void complete() {

    }

    @Override
    public void onShare() {
        // Uses SHARE_APP_TO_MOMENTS_COMPLETE so the result is matched in handlerRequestResult.
        publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);
    }

    public void publishMomentsRequest(int msgId){
        // The body is built as single-quoted JSON-like text with the current role id and type
        // inserted as they are, empty pictures and voices, and fixed title, content and tag; msgId
        // travels with the request as its id.
        String url="moments/new";
        StringBuilder sb=new StringBuilder();
        sb.append("{'roleId':'").append(RequestUtil.getRoleId()).append("',");
        sb.append("'roleType':'").append(RequestUtil.getRoleType()).append("',");
        sb.append("'title':'课堂表现'").append(",");
        sb.append("'content':'我在用优学通看校园直播，一起来看吧!'").append(",");
        sb.append("'pictures':''").append(",");
        sb.append("'voices':''").append(",");
        sb.append("'tags':'课堂表现'");
        sb.append("}");
        RequestUtil.getRequestData(weakRequestHandler,url,sb.toString(),msgId,null);

    }
    /**
     * 添加网络判断广播
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //当网络状态发生改变的时候，系统会发布一个ConnectivityManager.CONNECTIVITY_ACTION的广播
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // 判断当前网络是否已经连接
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo == null || !netInfo.isAvailable()) {
                    if(videoPlayer!=null){
                        videoPlayer.onPause();
                    }
                    Toast.makeText(PlayBackCustomPlayerActivity.this, "网络连接断开", Toast.LENGTH_SHORT).show();
                }  else {
                    int netType = netInfo.getType();
                    // Regaining Wi-Fi or Ethernet does not resume playback on its own.
                    if(netType==ConnectivityManager.TYPE_WIFI||
                            netType==ConnectivityManager.TYPE_ETHERNET){
                    }else if(netType==ConnectivityManager.TYPE_MOBILE){
                        if(!canPlayWithMobile){
                            if(videoPlayer!=null){
                                videoPlayer.onPause();
                            }
                        }
                    }

                }
            }
        }
    };

    @Override
    public void ErrorState(int state) {//播放直播视频发现错误
        // Errors matter only when playback started on Wi-Fi: the container is emptied, removing
        // the surface view, and the dialog closes the activity.
        if(isWifyon){
            linearLayout.removeAllViews();
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage("请您使用学校内网进行观看");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onNoWifiStart() {

    }
}
