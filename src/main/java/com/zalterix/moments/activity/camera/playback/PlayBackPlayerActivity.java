/*
 * Plays a video stream passed in the "url" intent extra inside a frame that is a 16:9 box in
 * portrait and fills the screen in landscape, with mute, share, retry and a mobile-data notice.
 * onCreate reads the extras and calls initView, which builds the player through initPlayer, wires
 * the overlays and a 5-second auto-hide runnable, registers a connectivity receiver and attaches
 * playback callbacks through startPlay. onResume then starts playback unless the mobile-data
 * notice is showing, and the receiver, the retry button and the play_anymore button restart it
 * through the same startPlayIkj path. Shared state ties these together: isSoundon drives muting
 * both on prepare and on the sound buttons, isPlayError is set by the callbacks, and the
 * visibility of linearLayoutWifi gates restarts. Rotation is handled in onConfigurationChanged by
 * re-adding the player at a new size, and the share buttons post a request whose mark comes back
 * to handlerRequestResult.
 */
package com.zalterix.moments.activity.camera.playback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.zalterix.moments.activity.camera.CustomRelativeLayout;
import com.zalterix.moments.activity.camera.EmptyControlVideo;
import com.zalterix.moments.activity.moments.ShareUtil;
import com.zalterix.moments.activity.setting.ShareCameraAppCustomizePlatform;
import com.zalterix.moments.listener.IJkPlayerClickListener;
import com.zalterix.moments.util.ScreenSwitchUtils;

public class PlayBackPlayerActivity extends BaseActivity {

    /**
     * Marks for network requests: the mark given to publishMomentsRequest is matched against
     * msg.what in handlerRequestResult, and when msg.what is 100 the same constants are read from
     * msg.obj to choose the loading dialog text.
     */
    private static final int BASE_COMPLETE                  = 1;

    private static final int COMMENT_POST_COMPLETE = 2;

    private static final int SHARE_APP_TO_MOMENTS_COMPLETE = 5;

    private FrameLayout mFl;

    private View        mLoadingPb;

    private View        mRetryBtn;

    private TopNavigationBar topBar;

    private AlphaAnimation  appearAnimation;

    private AlphaAnimation  disappearAnimation;

    private CustomRelativeLayout customRelativeLayout;

    private ImageButton     imgSound;

    private ImageButton     imgSoundLand;                               //横平状态的控制声音

    private ImageView       imgBack;

    private ImageButton     imgFull;

    private LinearLayout    linearLayoutMoreLand;                         //横平状态的返回

    private RelativeLayout  linearLayoutWifi;                          //非wifi网络时显示

    private LinearLayout    linearLayoutTopPortrait;                     //竖屏顶部栏

    private LinearLayout    linearLayoutBottomPortrait;                  // 分享

    private Runnable        runnable;

    private boolean         isSoundon    = false;

    /**
     * On each connectivity broadcast the active network decides the state: Wi-Fi resumes playback
     * and hides the notice, mobile data pauses and shows the notice, which then also stops
     * onResume from restarting until play_anymore is tapped, ethernet changes nothing, and no
     * available network only shows a toast.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

                                                @Override

                                                public void onReceive(Context context, Intent intent) {

                                                    String action = intent
                                                            .getAction();

                                                    if (action
                                                            .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                                                        // The manager and the network info are kept in
                                                        // fields rather than locals, so they hold the result
                                                        // of the latest broadcast.
                                                        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                                                        netInfo = mConnectivityManager

                                                                .getActiveNetworkInfo();

                                                        if (netInfo != null
                                                                && netInfo
                                                                        .isAvailable()) {

                                                            String name = netInfo
                                                                    .getTypeName();

                                                            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                                                startPlayIkj();
                                                                linearLayoutWifi.setVisibility(View.GONE);

                                                            } else if (netInfo
                                                                    .getType() == ConnectivityManager.TYPE_ETHERNET) {

                                                                // 有线网络不做处理

                                                            } else if (netInfo
                                                                    .getType() == ConnectivityManager.TYPE_MOBILE) {

                                                                if (mCameraPlayer != null) {
                                                                    mCameraPlayer.onVideoPause();
                                                                }

                                                                linearLayoutWifi.setVisibility(View.VISIBLE);

                                                            }

                                                        } else {

                                                            Toast.makeText(PlayBackPlayerActivity.this,"网络连接断开", Toast.LENGTH_SHORT).show();

                                                        }

                                                    }

                                                }

                                            };

    /**
     * Written only by myNetReceiver.
     */
    private ConnectivityManager mConnectivityManager;

    private NetworkInfo         netInfo;

    // 用于延时隐藏控制栏
    final Handler                       handler = new Handler();

    /**
     * Created in onCreate, listens only between onStart and onStop, and switches orientation when
     * the full-screen or exit buttons are tapped.
     */
    private ScreenSwitchUtils           instance;

    private EmptyControlVideo           mCameraPlayer;

    private boolean                     isRecord;

    private VideoAllCallBack            videoAllCallBack;

    /**
     * Set to true by onPlayError and back to false by onPrepared, so it reflects the latest
     * outcome of a play attempt; onPause reads it.
     */
    private boolean                     isPlayError      = false;

    /**
     * Passed to RequestUtil.getRequestData as the handler for the share request.
     */
    WeakRequestHandler                  weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Replaced in onCreate by the "url" extra, which may be null; initPlayer swaps in a fixed
     * stream address when it is empty.
     */
    String                              url = "";

    String                              name = "";

    /**
     * Two kinds of message are handled after the base class: a what equal to
     * SHARE_APP_TO_MOMENTS_COMPLETE shows a success toast, and a what of 100 carries an int in
     * msg.obj that picks the loading dialog text. For example, what 100 with obj 5 shows the
     * sharing dialog, and obj 3 matches no case and shows nothing.
     */
    @Override
    protected void handlerRequestResult(Message msg) {

        super.handlerRequestResult(msg);
        switch(msg.what) {

            case SHARE_APP_TO_MOMENTS_COMPLETE:
                Toast.makeText(this, "分享成功",Toast.LENGTH_SHORT).show();
                break;

            case 100:                       //loading...

                int  code = (int) msg.obj;

                switch (code) {

                    case BASE_COMPLETE:

                        RequestUtil.showDialog(this, "正在加载数据...");

                        break;

                    case COMMENT_POST_COMPLETE:

                        RequestUtil.showDialog(this, "正在提交评论");

                        break;

                    case SHARE_APP_TO_MOMENTS_COMPLETE:

                        RequestUtil.showDialog(this, "正在分享到班级圈");

                        break;

                    default:

                        break;
                }

                break;
        }

    }

    /**
     * The layout must be set before initView, since initView finds every view by id, and the
     * extras must be read first because initView sets the title from name and initPlayer uses url.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_activity_ijk_player_play_back_video);

        // 启动监听
        instance = ScreenSwitchUtils.init(this);

        Intent intent = getIntent();

        url = intent.getStringExtra("url");

        name = intent.getStringExtra("name");

        initView();

    }

    /**
     * Creates the player view for url, falling back to a fixed stream when url is null or empty.
     * Taps on the player come back through the listener, which toggles the portrait bars; in
     * landscape the listener does nothing, since those bars are handled in onConfigurationChanged.
     */
    private void initPlayer() {

        if (StringUtils.isEmpty(url)) {
            url = "http://ivi.bupt.edu.cn/hls/cctv1.m3u8";
        }

        IJkPlayerClickListener ijkPlayerClickListener = new IJkPlayerClickListener() {
            @Override
            public void onClick() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (linearLayoutTopPortrait.getVisibility() == View.VISIBLE) {
                        linearLayoutTopPortrait.setVisibility(View.INVISIBLE);
                        linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);
                    } else {
                        linearLayoutTopPortrait.setVisibility(View.VISIBLE);
                        linearLayoutBottomPortrait.setVisibility(View.VISIBLE);

                        // Removing before posting keeps a single pending hide. For example, bars
                        // shown at 0 s, hidden by a tap at 2 s and shown again at 3 s now hide at
                        // 8 s, and no older run fires at 5 s.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 5000);
                    }
                }
            }
        };

        // mCameraPlayer is created here and nowhere else, so startPlay, startPlayIkj and the
        // mFl.addView call all depend on this running first.
        mCameraPlayer = new EmptyControlVideo(this, ijkPlayerClickListener);
        mCameraPlayer.setUp(url, true, "");

    }

    /**
     * Attaches the playback callbacks; it dereferences mCameraPlayer, so it must run after
     * initPlayer. Only onStartPrepared, onPrepared, onClickStartError and onPlayError change any
     * state; the other callbacks are empty.
     */
    private void startPlay() {

        videoAllCallBack = new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                //准备开始加载和播放流程

                if (!StringUtils.isEmpty(url)) {
                    // Checks the url argument of the callback, not the field, before showing the
                    // loading view.
                    mLoadingPb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                //准备完成播放
                if (mCameraPlayer != null) {
                    // The mute state is applied on every prepare, so a stream prepared again after
                    // a retry or resume follows whatever the sound buttons last set.
                    if (isSoundon) {

                        // 开启声音
                        GSYVideoManager.instance().setNeedMute(false);
                    } else {

                        // 关闭声音

                        GSYVideoManager.instance().setNeedMute(true);
                    }
                }

                mLoadingPb.setVisibility(View.INVISIBLE);

                mRetryBtn.setVisibility(View.INVISIBLE);

                // A successful prepare clears any earlier error so onPause sees the current state.
                isPlayError = false;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                //自动播放完成
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                //准备播放发生错误
                mLoadingPb.setVisibility(View.INVISIBLE);
                // After a start error the retry button is the way back in: its click calls
                // startPlayIkj.
                mRetryBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickStop(String url, Object... objects) {

                //点击播放暂停
            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

                //播放器全屏的时候点击了暂停
            }

            @Override
            public void onClickResume(String url, Object... objects) {

                //点击恢复播放
            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {
                //播放器全屏的时候点击了恢复播放
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
                //拖动进度条推拽
            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {
                //全屏时候拖动进度条推拽
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                //进入全屏的时候调用
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
                //开始按钮，用于状态icon
            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {
                //开始按钮，用于点击封面

            }

            @Override
            public void onPlayError(String url, Object... objects) {
                //播放错误
                mLoadingPb.setVisibility(View.INVISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);

                // Unlike onClickStartError, a playback error also records the failure in
                // isPlayError.
                isPlayError = true;

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

                //点击了window空白处回调
            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
                //点击了全屏窗口空白处回调
            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {
                //触摸调整音量


            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {
                //触摸调整进度



            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {
                //触摸调整亮度

            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {
                //进入小窗口播放


            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
                //退出小窗口播放


            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                //退出全频播放
            }
        };

        mCameraPlayer.setVideoAllCallBack(videoAllCallBack);

    }

    /**
     * Looks up the views, sizes the player box from the display metrics, builds and adds the
     * player, arms the 5-second hide, registers the network receiver, sets the initial notice and
     * muted state, and finally attaches the callbacks.
     */
    public void initView() {

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

        topBar.getTitleTextView().setText(name);

        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.cusLinear);

        imgBack = (ImageView) findViewById(R.id.imgb_close);

        AnimationDrawable animationDrawable = new AnimationDrawable();   //声音

        animationDrawable.addFrame(getResources().getDrawable(R.drawable.live_talk_back_normal), 300);

        animationDrawable.addFrame(getResources().getDrawable(R.drawable.live_talk_back_one), 300);

        animationDrawable.addFrame(getResources().getDrawable(R.drawable.live_talk_back_two), 300);

        animationDrawable.addFrame(getResources().getDrawable(R.drawable.live_talk_back_three), 300);

        animationDrawable.setOneShot(false);

        mFl = (FrameLayout) findViewById(R.id.video_layout);

        imgSound = (ImageButton) findViewById(R.id.imgb_sound);                //竖屏声音

        imgSoundLand = (ImageButton) findViewById(R.id.imgb_sound_land);       //横屏声音

        imgFull = (ImageButton) findViewById(R.id.imgb_full);                 //横竖屏切换按钮

        linearLayoutMoreLand = (LinearLayout) findViewById(R.id.ly_more_land);          //横平状态的返回

        linearLayoutWifi = (RelativeLayout) findViewById(R.id.ly_wifi);        // 非wifi时显示

        linearLayoutTopPortrait = (LinearLayout) findViewById(R.id.ly_top_portrait);   //竖屏顶部栏

        linearLayoutBottomPortrait = (LinearLayout) findViewById(R.id.ly_bottom_portrait);   //控制声音，分享

        DisplayMetrics dm;

        dm = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        FrameLayout.LayoutParams layoutParams = null;

        // 横竖屏初始化
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape fills the height and derives a 16:9 width: a height of 1080 gives a width
            // of 1920.
            layoutParams = new FrameLayout.LayoutParams((int) ((dm.heightPixels * 16.0) / 9.0), dm.heightPixels);

            imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);

            // Portrait fills the width and derives a 16:9 height with truncation: a width of 1080
            // gives 1080 * 9 / 16 = 607.5, so 607.
            layoutParams = new FrameLayout.LayoutParams(dm.widthPixels, (int) ((dm.widthPixels * 9.0) / 16.0));
        }

        mLoadingPb = findViewById(R.id.loading);

        mRetryBtn = findViewById(R.id.retry);

        // Before any callback fires, a non-empty url leaves the retry button showing and the
        // loading view hidden; onStartPrepared and onPrepared change them once loading begins.
        if (!StringUtils.isEmpty(url)) {
            mLoadingPb.setVisibility(View.INVISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
        }

        // initPlayer has to run before addView, because it creates mCameraPlayer.
        initPlayer();

        // 添加播放view
        mFl.addView(mCameraPlayer, layoutParams);

        customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.cusLinear);

        // 由透明变不透明
        appearAnimation = new AlphaAnimation(0.0f, 1.0f);

        appearAnimation.setDuration(500);

        // 由不透明变透明
        disappearAnimation = new AlphaAnimation(1.0f, 0.0f);

        disappearAnimation.setDuration(500);

        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // 5秒后，取消显示
        runnable = new Runnable() {

            @Override
            public void run() {

                linearLayoutTopPortrait.setVisibility(View.INVISIBLE);

                linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);

            }
        };

        // 5秒后，取消显示

        handler.postDelayed(runnable, 5000);

        linearLayoutMoreLand.setVisibility(View.GONE);

        IntentFilter filter = new IntentFilter();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered here and unregistered in onDestroy, so broadcasts are received for the whole
        // life of the activity, including while paused.
        this.registerReceiver(myNetReceiver, filter);

        // isWifi is false for ethernet and for no network, so the notice starts visible in those
        // cases too, even though the receiver leaves ethernet untouched.
        if (isWifi()) {

            linearLayoutWifi.setVisibility(View.GONE);

        } else {

            linearLayoutWifi.setVisibility(View.VISIBLE);
        }

        // Sound always starts muted when the view is built, and both icons are set to match, so
        // the button and onPrepared agree on the initial state.
        isSoundon = false;

        imgSound.setImageResource(R.drawable.ms_ijk_play_sound_mute);

        imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_off_landscape);

        // Runs last so the player exists and all the views the callbacks touch are already
        // assigned.
        startPlay();

    }

    @Override
    public void onResume() {

        // Playback is restarted on every resume, including the first one after onCreate, unless
        // the mobile-data notice is showing and still waits for the user's consent.
        if (linearLayoutWifi.getVisibility() != View.VISIBLE) {
            startPlayIkj();
        }

        super.onResume();
    }

    /**
     * Shared by onResume, the receiver on Wi-Fi, play_anymore and retry; it resumes the video and
     * then runs the player's start logic, and the null check covers any call made before the
     * player exists.
     */
    private void startPlayIkj() {

        if(mCameraPlayer != null) {

            mCameraPlayer.onVideoResume(false);

            mCameraPlayer.startPlayLogic();

        }

    }

    @Override
    public void onPause() {

        // The player is paused on every pause, whether or not the last play attempt failed.
        super.onPause();

        if (mCameraPlayer != null) {
            mCameraPlayer.onVideoPause();
        }

        if (!isPlayError) {
            mCameraPlayer.getGSYVideoManager();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // Orientation tracking through ScreenSwitchUtils is tied to onStart and onStop, so it is
        // stopped while the activity is not visible.
        instance.start(this);
    }

    @Override
    public void onStop() {

        super.onStop();

        instance.stop();

    }

    /**
     * 监听横竖屏切换
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Both branches detach and re-add the same player view at a new size, and they resize
        // customRelativeLayout and the mobile-data notice to the same box so the overlays cover
        // exactly the video area.
        super.onConfigurationChanged(newConfig);

        Configuration configuration = getResources().getConfiguration();

        DisplayMetrics dm;

        // 横竖屏样式变化
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);

            dm = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Same 16:9 sizing as initView: a width of 720 gives a height of 405.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dm.widthPixels, (int) ((dm.widthPixels * 9.0) / 16.0));

            // The player is already a child of mFl, and adding a view that still has a parent
            // throws IllegalStateException, so it is removed first.
            mFl.removeAllViews();

            // 添加播放view
            mFl.addView(mCameraPlayer, layoutParams);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(dm.widthPixels, (int) ((dm.widthPixels * 9.0) / 16.0));

            customRelativeLayout.setLayoutParams(layoutParams2);

            linearLayoutWifi.setLayoutParams(layoutParams2);

            topBar.setVisibility(View.VISIBLE);

            imgBack.setVisibility(View.GONE);

            // Cancels the pending hide without showing the bars; since landscape made them
            // invisible, they stay hidden after returning to portrait until the player is tapped.
            handler.removeCallbacks(runnable);

            linearLayoutMoreLand.setVisibility(View.GONE);

        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // 变横屏

            linearLayoutTopPortrait.setVisibility(View.INVISIBLE);

            // The portrait bars are hidden whenever the screen turns landscape, and the landscape
            // bar is shown below instead.
            linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);

            imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);

            dm = new DisplayMetrics();

            // On API 17 and above getRealMetrics gives the full display size, including the area
            // used by on-screen navigation buttons, so the landscape player fills the whole
            // screen.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

                // 获取包括虚拟功能按钮的屏幕真实的高度

                getWindowManager().getDefaultDisplay().getRealMetrics(dm);

            } else {

                getWindowManager().getDefaultDisplay().getMetrics(dm);

            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);

            mFl.removeAllViews();

            // 添加播放view
            mFl.addView(mCameraPlayer, layoutParams);

            // Full-screen mode is set here and cleared in the portrait branch, so the status bar
            // is hidden only in landscape.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);

            customRelativeLayout.setLayoutParams(layoutParams2);

            linearLayoutWifi.setLayoutParams(layoutParams2);

            topBar.setVisibility(View.GONE);

            imgBack.setVisibility(View.VISIBLE);

            linearLayoutMoreLand.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Handles clicks by view id; the share, retry, mobile-data, close, orientation and sound
     * buttons are all routed through this one switch.
     */
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imgb_share:

                // The listener passed to the share panel publishes to the moments feed with
                // SHARE_APP_TO_MOMENTS_COMPLETE, so the toast in handlerRequestResult follows once
                // the request answers.
                View.OnClickListener  shareAppListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);
                    }
                } ;

                ShareUtil.showShareApp(this,null, true, new ShareCameraAppCustomizePlatform(), shareAppListener);

                break;

            case R.id.imgb_share_land:     //点击分享

                // Same behaviour as the portrait share button, used for the landscape one.
                View.OnClickListener  shareAppListener2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);
                    }
                } ;

                ShareUtil.showShareApp(this,null, true, new ShareCameraAppCustomizePlatform(), shareAppListener2);

                break;

            case R.id.play_anymore:
                // Tapping play_anymore accepts mobile data: playback starts and the notice is
                // hidden, which also lets later onResume calls restart playback.
                startPlayIkj();
                linearLayoutWifi.setVisibility(View.GONE);
                break;
            case R.id.retry:
                startPlayIkj();
                break;
            case R.id.imgb_close:
                // Reuses the top bar back button, so the close image simply finishes the activity.
                topBar.getLeftButton().performClick();
                break;
            case R.id.imgb_full:
            case R.id.imgb_exit_land:
                // 横竖屏切换
                int orientation = getResources().getConfiguration().orientation;
                // Both orientations call toggleScreen, and any other orientation value does
                // nothing.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    instance.toggleScreen();
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    instance.toggleScreen();
                }
                break;
            case R.id.imgb_sound:     //声音控制
            case R.id.imgb_sound_land:     //声音控制
                // 点击声音按钮
                if (isSoundon) {            //初始值为false
                    // 关闭声音
                    GSYVideoManager.instance().setNeedMute(true);

                    isSoundon = false;

                    imgSound.setImageResource(R.drawable.ms_ijk_play_sound_mute);

                    imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_off_landscape);

                } else {
                    // 开启声音
                    GSYVideoManager.instance().setNeedMute(false);

                    isSoundon = true;

                    imgSound.setImageResource(R.drawable.ms_ijk_play_sound_on);

                    imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_on_landscape);
                }
                break;
        }
    }

    // 判断手机是否处于wifi网络状态
    private boolean isWifi() {

        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();

        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {

        // Teardown releases the player, unregisters the receiver registered in initView, and then
        // releases every video held by GSYVideoManager.
        super.onDestroy();

        if(mCameraPlayer != null) {

            mCameraPlayer.release();

        }

        if (myNetReceiver != null) {

            unregisterReceiver(myNetReceiver);
        }

        GSYVideoManager.releaseAllVideos();

    }

    // 分享APP到班级圈
    public void publishMomentsRequest(int mark) {

        String role_id = RequestUtil.getRoleId();

        String role_type = RequestUtil.getRoleType();

        String bodyParams = "{'roleId':'"+role_id+"',"+"'roleType':'"+role_type+
                "','title':'课堂表现'"+
                ",'content':'我在用优学通看校园直播，一起来看吧!'"+
                ",'pictures':''"+
                ",'voices':''"+
                ",'tags':'课堂表现'}";

        RequestUtil.getRequestData(weakRequestHandler, "moments/new", bodyParams, mark, null);

    }

}
