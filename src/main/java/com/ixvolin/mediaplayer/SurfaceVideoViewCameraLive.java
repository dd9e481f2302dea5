/*
 * A video player control layout that inflates its own views (surface, seek bar, time labels, and
 * play, mute, share, full-screen and back buttons) and turns taps into calls on listeners its host
 * supplies. Playback news comes back through the MediaOnStateListener methods, which move the seek
 * bar, set the time labels and show or hide the placeholder image. A handler shared by the click
 * paths hides the top and bottom panels after a delay, and the first flag lets the play button
 * schedule one such hide per start. Orientation switches request the opposite orientation, toggle
 * the window's full-screen flag and fix the surface buffer to a 16:9 size taken from the display.
 * The host should call inintMySurface with its surface callback before playback draws to the
 * surface.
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
import com.ixvolin.mediaplayer.listener.BackClickListener;
import com.ixvolin.mediaplayer.listener.ShareClickListener;
import com.ixvolin.mediaplayer.listener.SurfaceViewReSizeListener;

public class SurfaceVideoViewCameraLive extends LinearLayout implements View.OnClickListener,
        MediaOnStateListener, SurfaceViewReSizeListener {

    private Context context;
    private Activity activity;
    private TextView txtCurrentTime;
    private TextView txtTotalTime;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private ImageView imgDefault;
    private SurfaceView surfaceView;
    private TextView txtBack;
    private ImageView imgPlayBtn;
    private ImageView imgMute;
    private ImageView imgShare;
    private ImageView imgScreen;
    private FrameLayout frameVideo;
    private TableLayout tableLayoutBottom;
    private TableLayout tableLayoutTop;
    /**
     * Created during construction, so it posts to the looper of the thread that built the view.
     */
    private Handler handler = new Handler();
    private ScreenClickListener screenClickListener;
    private BackClickListener backClickListener;
    private ShareClickListener shareClickListener;
    private MediaOnPlayListener mediaOnPlayListener;
    private MediaOnMuteListener mediaOnMuteListener;
    private MediaOnStateListener mediaOnStateListener;
    /**
     * Shared hide task: surface taps cancel and repost this same instance, which restarts the
     * 6-second countdown.
     */
    private Runnable runnable;
    /**
     * Tracks only the button state; it starts false and is flipped solely by the mute button,
     * never read back from the player.
     */
    private boolean isMute;
    /**
     * 0 means the one-time 3-second panel hide after a play tap has not been scheduled yet;
     * onComplete and onStop set it back to 0.
     */
    private int first = 0;

    public MediaOnPlayListener getMediaOnPlayListener() {
        return mediaOnPlayListener;
    }

    public void setMediaOnPlayListener(MediaOnPlayListener mediaOnPlayListener) {
        this.mediaOnPlayListener = mediaOnPlayListener;
    }

    public MediaOnMuteListener getMediaOnMuteListener() {
        return mediaOnMuteListener;
    }

    public void setMediaOnMuteListener(MediaOnMuteListener mediaOnMuteListener) {
        this.mediaOnMuteListener = mediaOnMuteListener;
    }

    /**
     * The activity is kept to change requested orientation, window flags and display metrics, and
     * to finish it when back has no listener.
     */
    public SurfaceVideoViewCameraLive(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.surface_video_camera_live, this);
        txtCurrentTime = findViewById(R.id.currenttime);
        txtTotalTime = findViewById(R.id.totaltime);
        progressBar = findViewById(R.id.progress_bar);
        seekBar = findViewById(R.id.seekBar1);
        imgDefault = findViewById(R.id.defalut);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.setKeepScreenOn(true);
        txtBack = findViewById(R.id.txt_back);
        imgPlayBtn = findViewById(R.id.img_play);
        imgMute = findViewById(R.id.img_mute);
        imgShare = findViewById(R.id.img_share);
        imgScreen = findViewById(R.id.img_screen);
        frameVideo = findViewById(R.id.frame_video);
        tableLayoutBottom = findViewById(R.id.controlPanel);
        tableLayoutTop = findViewById(R.id.controlPanelTop);
        // The play button starts hidden; onStart and onStop drive it through performClick rather
        // than a user tap.
        imgPlayBtn.setVisibility(GONE);
        initListener();
        // Picks the full-screen icon for the current orientation; an undefined orientation leaves
        // the layout's own icon.
        int mOrientation = this.getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            imgScreen.setImageResource(R.drawable.ms_ijk_play_enter_full);
        }
    }

    public ShareClickListener getShareClickListener() {
        return shareClickListener;
    }

    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public BackClickListener getBackClickListener() {
        return backClickListener;
    }

    public void setBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public ScreenClickListener getScreenClickListener() {
        return screenClickListener;
    }

    public void setScreenClickListener(ScreenClickListener screenClickListener) {
        this.screenClickListener = screenClickListener;
    }

    private void initListener() {
        txtBack.setOnClickListener(this);
        imgScreen.setClickable(true);
        imgScreen.setOnClickListener(this);
        imgPlayBtn.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgMute.setOnClickListener(this);
        frameVideo.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is reported only when the finger lifts, as raw progress and max so the
                // listener can work out the fraction; dragging itself reports nothing.
                if (mediaOnPlayListener != null) {
                    mediaOnPlayListener.onSeek(seekBar.getProgress(), seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        runnable = new Runnable() {
            @Override
            public void run() {
                tableLayoutBottom.setVisibility(INVISIBLE);
                tableLayoutTop.setVisibility(INVISIBLE);
            }
        };
        // This replaces the earlier listener on the surface, so surface taps run this toggle
        // instead of the shared onClick; frame taps reach it through performClick.
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tableLayoutBottom.getVisibility() == VISIBLE) {
                    tableLayoutBottom.setVisibility(INVISIBLE);
                    tableLayoutTop.setVisibility(INVISIBLE);
                } else {
                    tableLayoutBottom.setVisibility(VISIBLE);
                    tableLayoutTop.setVisibility(VISIBLE);
                }
                // The icon reflects whether the listener reports playing at the moment of the tap.
                if (mediaOnPlayListener != null && mediaOnPlayListener.onIsPlaying()) {
                    imgPlayBtn.setImageResource(R.drawable.ms_ijk_play_play_pause);
                } else {
                    imgPlayBtn.setImageResource(R.drawable.ms_ijk_play_play_start);
                }
                //再次点击要清除之前的隐藏任务，6秒后自动隐藏
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 6 * 1000);
            }
        });
    }

    /**
     * Registers the host's surface callback and fixes the buffer to 16:9. For example, a
     * 1080-pixel-wide portrait display gives 1080 × 607, since 1080 × 9 / 16 = 607.5 is truncated;
     * a 1080-pixel-high landscape display gives 1920 × 1080.
     */
    public void inintMySurface(SurfaceHolder.Callback callback) {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(callback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Anything other than landscape, including an undefined orientation, takes the portrait
        // path.
        if (isScreenPortrait()) {
            //竖屏
            surfaceHolder.setFixedSize(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //横屏
            //设置大小
            surfaceHolder.setFixedSize((int) (dm.heightPixels * 16.0 / 9), dm.heightPixels);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // The branch follows the orientation at tap time and requests the opposite one. Both
        // branches size the surface as display width by width × 9 / 16, from metrics read right
        // after the request.
        if (v.getId() == R.id.img_screen) {
            int mOrientation = this.getResources().getConfiguration().orientation;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                //是横屏，转为竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                imgScreen.setImageResource(R.drawable.ms_ijk_play_enter_full);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                surfaceView.getHolder().setFixedSize(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
                if (screenClickListener != null) {
                    // The view's hash code is the only value passed, letting the listener tell
                    // which player was tapped.
                    screenClickListener.onClick(hashCode());
                }
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                //是竖屏，转为横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                surfaceView.getHolder().setFixedSize(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
                if (screenClickListener != null) {
                    screenClickListener.onClick(hashCode());
                }
            }
        } else if (v.getId() == R.id.img_play) {
            imgDefault.setVisibility(INVISIBLE);
            if (mediaOnPlayListener != null && mediaOnPlayListener.onIsPlaying()) {
                mediaOnPlayListener.onPlay();
                progressBar.setVisibility(GONE);
                imgPlayBtn.setVisibility(VISIBLE);
                imgPlayBtn.setImageResource(R.drawable.ms_ijk_play_play_start);
            } else {
                if (mediaOnPlayListener != null) {
                    mediaOnPlayListener.onPlay();
                }
                imgPlayBtn.setImageResource(R.drawable.ms_ijk_play_play_pause);
                imgPlayBtn.setVisibility(VISIBLE);
                seekBar.setVisibility(VISIBLE);
                surfaceView.setVisibility(VISIBLE);
            }
            // This local task is a separate object from the shared runnable, so removeCallbacks in
            // the surface tap handler does not cancel it and the panels still hide 3 seconds after
            // the first play tap.
            if (first == 0) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        tableLayoutBottom.setVisibility(INVISIBLE);
                        tableLayoutTop.setVisibility(INVISIBLE);
                    }
                };

                handler.postDelayed(run, 3000);
                first = 1;
            }
        } else if (v.getId() == R.id.txt_back) {
            // Without a back listener the whole activity is finished.
            if (backClickListener != null) {
                backClickListener.onClick();
            } else {
                activity.finish();
            }
        } else if (v.getId() == R.id.frame_video) {
            // Taps on the video frame reuse the surface's panel toggle and its 6-second auto-hide.
            surfaceView.performClick();
        } else if (v.getId() == R.id.img_mute) {
            // The icon, the flag and the listener are updated together, so the listener gets the
            // new state: true when muting, false when unmuting.
            if (isMute) {
                imgMute.setImageResource(R.drawable.ms_ijk_play_sound_on);
                isMute = false;
                if (mediaOnMuteListener != null) {
                    mediaOnMuteListener.onMute(false);
                }
            } else {
                imgMute.setImageResource(R.drawable.ms_ijk_play_sound_mute);
                isMute = true;
                if (mediaOnMuteListener != null) {
                    mediaOnMuteListener.onMute(true);
                }

            }
        } else if (v.getId() == R.id.img_share) {
            if (shareClickListener != null) {
                shareClickListener.onShare();
            }
        }
    }

    @Override
    public void onPrepare(int currentPosition, int totalTime) {
        // Multiplying before dividing keeps integer precision: with max 100, position 30000 and
        // total 120000 the bar gets 25. A total of 0 throws ArithmeticException, and max ×
        // position must fit in an int.
        int value = seekBar.getMax() * currentPosition / totalTime;
        seekBar.setProgress(value);
        // Both times are divided by 1000 before formatting, dropping any remainder.
        txtCurrentTime.setText(DateTimeUitl.formatTime(currentPosition / 1000));
        txtTotalTime.setText(DateTimeUitl.formatTime(totalTime / 1000));
        progressBar.setVisibility(View.INVISIBLE);
        imgDefault.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onComplete(boolean isFinish) {
        // The panels are shown and the position reset, and first is cleared so the next play tap
        // schedules the 3-second hide again.
        tableLayoutBottom.setVisibility(VISIBLE);
        tableLayoutTop.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        txtCurrentTime.setText(DateTimeUitl.formatTime(0L));
        first = 0;
    }

    @Override
    public void onSecondaryProgress(int secondaryProgress) {
        // The value is applied as-is, so the caller must already scale it to the seek bar's max.
        seekBar.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public void updateProgress(int currentPosition, int totalTime) {
        // Uses the same scaling as onPrepare, so a total of 0 also throws here, but the total
        // label and loading views are left untouched.
        int value = seekBar.getMax() * currentPosition / totalTime;
        seekBar.setProgress(value);
        txtCurrentTime.setText(DateTimeUitl.formatTime(currentPosition / 1000));
    }

    @Override
    public void onStop() {
        // Simulates a play-button tap only while playing, so the listener's onPlay runs through
        // the normal click path.
        if (mediaOnPlayListener != null && mediaOnPlayListener.onIsPlaying()) {
            imgPlayBtn.performClick();
        }
        imgDefault.setVisibility(View.VISIBLE);
        first = 0;

    }

    public void setTextPlayClickable(boolean clickable) {
        imgPlayBtn.setClickable(clickable);
    }

    public void setScreenFullVisible(int visible) {
        imgScreen.setVisibility(visible);
        // The padding values are raw pixels, not density-scaled.
        txtTotalTime.setPadding(0, 26, 20, 26);
    }

    /*
     * @return true竖屏  false横屏
     */
    public boolean isScreenPortrait() {
        return this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    public void onStart() {
        startPlay();

    }

    /**
     * Making the button clickable first lets later user taps work, since performClick runs the
     * play branch of onClick even while the button is hidden.
     */
    private void startPlay() {
        imgPlayBtn.setClickable(true);
        imgPlayBtn.performClick();
    }

    public void setImageDefaultVisible(int visible) {
        imgDefault.setVisibility(visible);
    }

    //改变页面样式
    @Override
    public void onReSize(int width, int height) {
        // The frame is given the exact display size in pixels with a black background, then the
        // surface buffer is fitted inside it.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        LayoutParams params = new LayoutParams(screenWidth, screenHeight);
        frameVideo.setBackgroundColor(Color.parseColor("#000000"));
        frameVideo.setLayoutParams(params);
        // A video that fits is scaled to the full display height keeping its aspect: 640 × 480 on
        // a 1920 × 1080 display becomes 1440 × 1080. A height of 0 divides by zero here.
        if (width <= screenWidth && height <= screenHeight) {
            surfaceView.getHolder().setFixedSize(width * dm.heightPixels / height, dm.heightPixels);
        } else {
            // An oversized video is shrunk by the larger of the two ratios, so both sides fit:
            // 3840 × 2160 on 1920 × 1080 gives ratios 2 and 2, so 1920 × 1080.
            float wRatio = (float) width / screenWidth;
            float hRatio = (float) height / screenHeight;
            float ratio = Math.max(wRatio, hRatio);
            width = (int) Math.ceil((float) width / ratio);
            height = (int) Math.ceil((float) height / ratio);
            surfaceView.getHolder().setFixedSize(width, height);
        }

    }

    /**
     * The values 1 and 2 match Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE. Any
     * other value changes nothing, and both branches size the buffer from display width at 16:9.
     */
    public void resetSurfaceView(int mOrientation) {
        if (mOrientation == 1) {
            //竖屏
            imgScreen.setImageResource(R.drawable.ms_ijk_play_enter_full);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            surfaceView.getHolder().setFixedSize(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
        } else if (mOrientation == 2) {
            //横屏
            imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            surfaceView.getHolder().setFixedSize(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
        }
    }

    public void resetWindowSizeOnPortrait() {
        // Copies the frame's current params so margins carry over, then lets the frame fill the
        // width and wrap its content's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frameVideo.getLayoutParams());
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        frameVideo.setLayoutParams(params);
    }


    public void resetWindowSizeOnLandscape(int width, int height) {
        // Rejecting zero sizes keeps the divisions below from failing and leaves the layout
        // unchanged.
        if (width == 0 || height == 0) return;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        frameVideo.setBackgroundColor(Color.parseColor("#000000"));
        // Unlike onReSize, the frame fills its parent rather than taking the display's pixel size.
        LayoutParams params = new LayoutParams(frameVideo.getLayoutParams());
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        frameVideo.setLayoutParams(params);
        // Uses the same fit rule as onReSize: fill the display height when the video fits,
        // otherwise shrink by the larger ratio.
        if (width <= screenWidth && height <= screenHeight) {
            surfaceView.getHolder().setFixedSize(width * dm.heightPixels / height, dm.heightPixels);
        } else {
            float wRatio = (float) width / screenWidth;
            float hRatio = (float) height / screenHeight;
            float ratio = Math.max(wRatio, hRatio);
            width = (int) Math.ceil((float) width / ratio);
            height = (int) Math.ceil((float) height / ratio);
            surfaceView.getHolder().setFixedSize(width, height);
        }
    }

}
