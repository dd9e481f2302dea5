/*
 * A custom LinearLayout inflates a video player layout and relays taps to listeners set by the
 * host, while playback code pushes progress back through the MediaOnStateListener callbacks. Taps
 * on the play button call MediaOnPlayListener.onPlay, and seek bar drags report progress and max
 * through onSeek. The full-screen icon flips the hosting Activity between portrait and landscape,
 * toggles its fullscreen flag and resizes the surface. A shared Handler hides the control panels 6
 * seconds after a surface tap, and the first flag adds one 300 ms hide per playback. The
 * constructor needs the Activity, and inintMySurface must be called before the surface callback
 * receives anything.
 */
package com.ixvolin.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.surfacevideo.R;
import com.ixvolin.mediaplayer.listener.SelectClickListener;

/**
 * 自定义播放器view 包含：
 * 当前时间
 * 播放键
 * 全屏播放
 * 进度条
 * 总时间
 * 中间放置surfaceview。
 */
public class SurfaceVideoView extends LinearLayout implements View.OnClickListener,MediaOnStateListener {

    private TextView txtBack;
    private TextView txtSelectVideo;
    private TextView txtCurrentTime;
    private TextView txtTotalTime;
    private TextView txtPlayBtn;
    private ImageView imgScreen;
    private ImageView imgCover;
    private TextView txtPlay;
    private ImageView imgDefault;
    private ProgressBar progressBar;
    private SurfaceView surfaceView;
    private SeekBar seekBar;
    private FrameLayout frameVideo;
    private TableLayout tableLayoutBottom;
    private TableLayout tableLayoutTop;

    /**
     * Hosting Activity, used for window fullscreen flags, requested orientation and display
     * metrics.
     */
    private Activity activity;
    private Context context;
    private SelectClickListener selectClickListener;
    private ScreenClickListener screenClickListener;
    private FullScreenClickListener fullScreenClickListener;
    private MediaOnPlayListener mediaOnPlayListener;
    private MediaOnStateListener mediaOnStateListener;
    /**
     * Created on the thread that builds the view, so hide runnables posted here run on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Hides the play button and both panels unless isAudio is set; assigned in initListener and
     * reposted on every surface tap.
     */
    private Runnable runnable;
    /**
     * 0 until the play button is clicked during a playback; onComplete and onStop set it back to 0
     * so the next play click again posts the 300 ms hide.
     */
    private int first=0;

    /**
     * When true, the hide runnables and the surface tap leave the controls on screen; set through
     * setIsAudio.
     */
    private boolean isAudio=false;


    public SurfaceVideoView(final Context context, Activity activity) {
        super(context);
        this.context=context;
        this.activity=activity;
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly to this view, so the
        // findViewById calls below search its children.
        inflater.inflate(R.layout.surface_video_view,this);

        txtCurrentTime=(TextView)findViewById(R.id.currenttime);
        txtTotalTime=(TextView)findViewById(R.id.totaltime);
        txtSelectVideo=(TextView)findViewById(R.id.txt_select_video);
        progressBar=(ProgressBar) findViewById(R.id.progress_bar);
        seekBar=(SeekBar)findViewById(R.id.seekBar1);
        txtPlay=(TextView)findViewById(R.id.icon_play);
        imgDefault=(ImageView)findViewById(R.id.defalut);
        surfaceView=(SurfaceView)findViewById(R.id.surfaceView);
        surfaceView.setKeepScreenOn(true);
        txtBack=(TextView)findViewById(R.id.txt_back);
        txtPlayBtn=(TextView)findViewById(R.id.txt_play);
        imgScreen=(ImageView)findViewById(R.id.img_screen);
        frameVideo=(FrameLayout) findViewById(R.id.frame_video);
        tableLayoutBottom=(TableLayout)findViewById(R.id.controlPanel);
        tableLayoutTop=(TableLayout)findViewById(R.id.controlPanelTop);
        // The top panel starts hidden; the hide runnable also clears it.
        tableLayoutTop.setVisibility(INVISIBLE);
        imgCover=(ImageView)findViewById(R.id.img_cover);
        txtPlayBtn.setVisibility(GONE);
        // Must run after every findViewById above, because initListener dereferences those views.
        initListener();

        txtPlay.setVisibility(INVISIBLE);

        // Picks the toggle icon for the current orientation; any other orientation value leaves
        // the image from the layout.
        int ori=getResources().getConfiguration().orientation;     //获取屏幕方向
        if(ori== Configuration.ORIENTATION_LANDSCAPE){
            imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
        }else if(ori== Configuration.ORIENTATION_PORTRAIT){
            imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_full);
        }
    }


    public SelectClickListener getSelectClickListener() {
        return selectClickListener;
    }

    public void setSelectClickListener(SelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

    public ScreenClickListener getScreenClickListener() {
        return screenClickListener;
    }

    public void setScreenClickListener(ScreenClickListener screenClickListener) {
        this.screenClickListener = screenClickListener;
    }


    public FullScreenClickListener getFullScreenClickListener() {
        return fullScreenClickListener;
    }

    public void setFullScreenClickListener(FullScreenClickListener fullScreenClickListener) {
        this.fullScreenClickListener = fullScreenClickListener;
    }
    public MediaOnPlayListener getMediaOnPlayListener() {
        return mediaOnPlayListener;
    }

    public void setMediaOnPlayListener(MediaOnPlayListener mediaOnPlayListener) {
        this.mediaOnPlayListener = mediaOnPlayListener;
    }


    /**
     * Called once from the constructor to wire clicks, seeking and the auto-hide runnable.
     */
    private void initListener(){
        txtBack.setOnClickListener(this);
        txtPlay.setOnClickListener(this);
        txtSelectVideo.setOnClickListener(this);
        imgScreen.setClickable(true);
        imgScreen.setOnClickListener(this);
        txtPlayBtn.setOnClickListener(this);
        frameVideo.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // Seeking is reported only when the finger lifts, as raw progress and max; for
            // example, 25 of 100 tells the listener a quarter of the media, and it converts that
            // to a time itself.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int max=seekBar.getMax();
                int progress=seekBar.getProgress();
                if (mediaOnPlayListener!=null) mediaOnPlayListener.onSeek(progress,max);
            }
        });

        runnable=new Runnable(){
            public void run() {
                if (!isAudio) {
                    txtPlay.setVisibility(INVISIBLE);
                    tableLayoutBottom.setVisibility(INVISIBLE);
                    tableLayoutTop.setVisibility(INVISIBLE);
                }
            }
        };

        // Replaces the listener set on the surface a few lines above, so surface taps, and frame
        // taps forwarded by performClick, toggle the bottom panel here instead of reaching
        // onClick.
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For audio a visible panel stays shown; a hidden panel is shown together with the
                // play button in either mode.
                if(tableLayoutBottom.getVisibility()==VISIBLE){
                    if (!isAudio) {
                        tableLayoutBottom.setVisibility(INVISIBLE);
                        txtPlay.setVisibility(INVISIBLE);
                    }
                }else{
                    tableLayoutBottom.setVisibility(VISIBLE);
                    txtPlay.setVisibility(VISIBLE);
                }
                // The icon follows the listener's playing state, and with no listener the pause
                // icon is used.
                if(mediaOnPlayListener!=null&& mediaOnPlayListener.onIsPlaying()){
                    txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_playing));
                }else{
                    txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_pause));
                }
                // Removing first restarts the 6 second countdown, so repeated taps leave one
                // pending hide instead of stacking several.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 6000);
            }
        });
    }

    /**
     * The callback receives the surface lifecycle; sizing depends on orientation at call time.
     */
    public void inintMySurface(SurfaceHolder.Callback callback) {
        SurfaceHolder sh = surfaceView.getHolder();
        sh.addCallback(callback);
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(isScreenPortrait()){//如果是竖屏
            // Portrait uses full width at 16:9; for example, a width of 1080 gives 1080*9/16 = 607
            // after integer division.
            int screenWidth =dm.widthPixels;int screenHeight = dm.widthPixels*9/16;
            sh.setFixedSize(screenWidth, screenHeight);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//退出全屏
        }else{
            // Landscape keeps full height and derives width at 16:9; for example, a height of 1080
            // gives 1920.
            int screenWidth=dm.heightPixels*16/9;
            int screenHeight=dm.heightPixels;
            sh.setFixedSize(screenWidth, screenHeight);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  //设置全屏
        }
    }

    /**
     * Handles taps on the full-screen icon, play button, video frame and select label.
     */
    public void onClick(View v) {
        if (v.getId()==R.id.img_screen){
            int ori=getResources().getConfiguration().orientation;     //获取屏幕方向

            if(ori==Configuration.ORIENTATION_LANDSCAPE){
                // Listeners get the orientation from before the switch, so landscape means the
                // view is leaving full screen.
                if (fullScreenClickListener!=null){
                    fullScreenClickListener.onClick(ori);
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_full);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//退出全屏
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth =dm.widthPixels;
                // Height is 9/16 of the metrics' width, the same rule used in inintMySurface for
                // portrait.
                int screenHeight = screenWidth*9/16;
                surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
                if(screenClickListener!=null)
                    screenClickListener.onClick(hashCode());
            }else if(ori==Configuration.ORIENTATION_PORTRAIT){
                if (fullScreenClickListener!=null){
                    fullScreenClickListener.onClick(ori);
                }
                // Going to landscape sets fullscreen and sizes the surface with the same
                // width-based 16:9 rule.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth =dm.widthPixels;
                int screenHeight = screenWidth*9/16;
                surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
                if(screenClickListener!=null)
                    screenClickListener.onClick(hashCode());
            }
        }else if(v.getId()==R.id.icon_play){
            // The placeholder image is hidden on every play tap.
            imgDefault.setVisibility(INVISIBLE);
            //播放时暂停，暂停时播放
            if (mediaOnPlayListener!=null&& mediaOnPlayListener.onIsPlaying()){//暂停
                mediaOnPlayListener.onPlay();
                progressBar.setVisibility(GONE);
                txtPlay.setVisibility(VISIBLE);
                txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_pause));
            }else{//没播放时播放
                if (mediaOnPlayListener!=null) mediaOnPlayListener.onPlay();
                txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_playing));
                txtPlay.setVisibility(VISIBLE);
                seekBar.setVisibility(VISIBLE);
                surfaceView.setVisibility(VISIBLE);
                // For video, the panel and button disappear at once after starting; for audio they
                // stay visible.
                if (!isAudio){
                    tableLayoutBottom.setVisibility(INVISIBLE);
                    txtPlay.setVisibility(INVISIBLE);
                }
            }
            // Only the first play tap of a playback posts this early hide, and first = 1 stops
            // later taps from posting it again.
            if(first==0) {
                Runnable delayRunnable = new Runnable() {
                    public void run() {
                        if (!isAudio) {
                            txtPlay.setVisibility(INVISIBLE);
                            tableLayoutBottom.setVisibility(INVISIBLE);
                        }
                    }
                };
                handler.postDelayed(delayRunnable, 300);
                first=1;
            }
        }else if(v.getId()==R.id.frame_video){
            // Frame taps go through the surface's own listener, so the panel toggle and the 6
            // second hide behave the same.
            surfaceView.performClick();
        }else if(v.getId()==R.id.txt_select_video){
            if(selectClickListener!=null) selectClickListener.onClick();
        }
    }


    /**
     * Value 1 applies portrait sizing and leaves fullscreen, 2 applies fullscreen; any other value
     * does nothing. Requested orientation is not changed here.
     */
    public void resetSurfaceView(int which){
        DisplayMetrics dm = new DisplayMetrics();
        if (which==1){
            imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_full);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//退出全屏
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth =dm.widthPixels;
            int screenHeight = screenWidth*9/16;
            surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
        }else if(which==2){
            imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  //设置全屏
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth =dm.widthPixels;
            int screenHeight = screenWidth*9/16;
            surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
        }
    }

    /**
     * Both times are divided by 1000 before formatting.
     */
    public void onPrepare(int allSecond, int secondeTime) {
        int innerSeekBarMax=seekBar.getMax();
        // Multiplying before dividing keeps precision; with max 100, position 30000 and total
        // 120000, progress is 100*30000/120000 = 25, whereas dividing first would give 0.
        seekBar.setProgress(innerSeekBarMax*allSecond/ secondeTime);
        txtCurrentTime.setText(DateTimeUitl.formatTime(allSecond/1000));
        txtTotalTime.setText(DateTimeUitl.formatTime(secondeTime / 1000));
        progressBar.setVisibility(View.INVISIBLE);
        imgDefault.setVisibility(INVISIBLE);
        txtPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(boolean canPlay) {
        txtPlay.setVisibility(View.VISIBLE);
        txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_pause));
        tableLayoutBottom.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        txtCurrentTime.setText(DateTimeUitl.formatTime(0L));
        first=0;
    }

    @Override
    public void onSecondaryProgress(int secondPrpgress) {
        // The value goes to the seek bar unscaled, so the caller must pass it in seek bar units.
        seekBar.setSecondaryProgress(secondPrpgress);
    }

    @Override
    public void updateProgress(int currentTime, int allTime) {
        int innerSeekBarMax=seekBar.getMax();
        seekBar.setProgress(innerSeekBarMax*currentTime/allTime);
        txtCurrentTime.setText(DateTimeUitl.formatTime(currentTime/1000));
    }

    @Override
    public void onStop() {
        // If playing, it goes through the normal play tap path, which calls onPlay and shows the
        // pause icon, then restores the placeholder image.
        if (mediaOnPlayListener!=null&& mediaOnPlayListener.onIsPlaying()){
            txtPlay.performClick();
        }
        imgDefault.setVisibility(VISIBLE);
        first=0;
    }

    @Override
    public void onStart() {
        // Delegates to startPlay, which reuses the tap path.
        startPlay();
    }

    public void setSelectVideoVisible(int visible){
        txtSelectVideo.setVisibility(visible);
    }
    public void setScreenFullVisible(int visible){
        imgScreen.setVisibility(visible);
    }

    /**
     * The argument is ignored; the tap on the toggle decides direction from the current
     * orientation.
     */
    public void fullScreenPerform(int which){
        imgScreen.performClick();
    }

    public void setTextPlayVisible(int visibale){
        txtPlay.setVisibility(visibale);
    }

    /**
     * Allows the host to block user taps on the play button; startPlay turns them back on.
     */
    public void setTextPlayClickable(boolean status){
        txtPlay.setClickable(status);
    }

    public void setSurfaceViewVisible(int visible){
        if(surfaceView!=null){
            surfaceView.setVisibility(visible);

        }
    }

    /**
     * Clickability is restored first because setTextPlayClickable may have turned it off, then the
     * same path as a user tap runs.
     */
    private void startPlay(){
        txtPlay.setClickable(true);
        txtPlay.performClick();
    }

    public boolean isScreenPortrait() {
        boolean isPortrait;
        // 2 is the value of Configuration.ORIENTATION_LANDSCAPE; any other value, including
        // undefined, counts as portrait.
        if (getResources().getConfiguration().orientation == 2) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
        return isPortrait;
    }

    public void resetWindowSizeOnPortrait() {
        // Copies the frame's current size into new LinearLayout params, then sets -1
        // (MATCH_PARENT) width and -2 (WRAP_CONTENT) height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frameVideo.getLayoutParams());
        params.height = -2;
        params.width = -1;
        frameVideo.setLayoutParams(params);
    }

    public void resetWindowSizeOnLandscape(int videoWidth, int videoHeight) {
        // A zero dimension returns before any change, which also avoids dividing by videoHeight
        // below.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        frameVideo.setBackgroundColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frameVideo.getLayoutParams());
        // The frame fills the screen on a black background, and the surface is sized inside it.
        params.height = -1;
        params.width = -1;
        frameVideo.setLayoutParams(params);


        // A video that fits is scaled to full screen height keeping its aspect; for example,
        // 1280x720 on a 1920x1080 screen becomes 1280*1080/720 = 1920 by 1080.
        if(videoWidth<= screenWidth && videoHeight <= screenHeight) {
            int screenWidthNew = videoWidth * dm.heightPixels / videoHeight;
            surfaceView.getHolder().setFixedSize(screenWidthNew, dm.heightPixels);
        } else {
            // A larger video is shrunk by its worst overflow ratio; for example, 3840x2160 on
            // 1920x1080 gives max(2, 2) = 2 and a 1920x1080 surface, with ceil rounding up
            // fractional sizes.
            Float downRatio =  Math.max(videoWidth * 1.0f / screenWidth * 1.0f,  videoHeight * 1.0f / screenHeight * 1.0f);
            int screenWidthNew=(int)Math.ceil(videoWidth/downRatio);
            int screenHeighNew=(int)Math.ceil(videoHeight/downRatio);
            surfaceView.getHolder().setFixedSize(screenWidthNew, screenHeighNew);

        }
    }

    /**
     * Lets the host load an image into the cover that setIsAudio shows.
     */
    public ImageView getImgCover(){
        return imgCover;
    }

    public void setIsAudio(boolean b){
        // The cover is made visible whatever b is; only isAudio changes the hiding behaviour.
        this.isAudio=b;
        imgCover.setVisibility(VISIBLE);
    }
}
