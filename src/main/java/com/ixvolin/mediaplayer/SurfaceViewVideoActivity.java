/*
 * Plays a video stream on a SurfaceView, with top and bottom control panels and a seek bar
 * overlaid on it. Playback is tied to the surface. surfaceCreated configures the MediaPlayer and
 * prepares the source asynchronously, and the prepared callback restores the saved position and
 * simulates a click on the play button. surfaceDestroyed records the position and releases the
 * player. The progress field carries that position in milliseconds across surface recreation and,
 * through the saved-instance bundle, across activity recreation. The handler copies the player's
 * position onto the seek bar and elapsed-time label, and UpDateSeekBar, when run, feeds it one
 * message per second while the player is playing.
 */
package com.ixvolin.mediaplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.surfacevideo.R;

import java.io.File;
import java.io.IOException;

public class SurfaceViewVideoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener{
	
    /**
     * Log tag shared with VideoPlayer, which logs under the same name.
     */
    static final String TAG = "SurfaceVideoPlayer";
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    /**
     * Set true by the handler while the player reports playing, and false on completion or once
     * the player has been released.
     */
    private boolean isDisPlaying;
    private UpDateSeekBar upDateSeekBar;
    private SeekBar seekBar;
    private TextView txtCurrentTime,txtTotalTime;
    private TextView txtPlay,txtPlayBtn;
    private TextView txtBack;
    private ProgressBar progressBar;

    /**
     * Playback position in milliseconds; filled from the bundle in onCreate, written in
     * surfaceDestroyed, and used by onPrepared both to place the seek bar and to seek the player.
     */
    private int progress;
    /**
     * Becomes true only after the first successful prepare; the completion listener shows the play
     * icon only when it is set.
     */
    private boolean isPrepared;
    private TableLayout tableLayoutBottom, tableLayoutTop;
    private FrameLayout frameVideo;
    private TextView txtScreen;

    private String videoUrl = "http://images.apple.com/media/cn/macbook/2015/98474cad-63d2-443a-9125-a1a80bc150dc/tour/design/macbook-design-cn-20150309_1280x720h.mp4";
    private String path1= Environment.getExternalStorageDirectory()+ File.separator+"kgmusic"+File.separator+"download"+File.separator+"p911a.mp4";
    private String path=Environment.getExternalStorageDirectory()+File.separator+"p911a.mp4";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh launch the bundle is null and progress stays 0, so playback starts at the
        // beginning.
        if (savedInstanceState != null) {
            progress = savedInstanceState.getInt("Progress");
            Log.i("onCreate-savedInstanceState",""+progress);
        }
        // The window feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_surface_video);
        initView();
        initData();

        // One-shot hide of both control panels three seconds after creation; it is never
        // cancelled, so it also fires if the user has already toggled them.
        Runnable runnable2=new Runnable() {
            @Override
            public void run() {
                tableLayoutBottom.setVisibility(View.INVISIBLE);
                tableLayoutTop.setVisibility(View.INVISIBLE);
            }
        };
        mHandler.postDelayed(runnable2,3000);//3秒后隐藏控制栏
        Log.e(TAG, "Activity  is  Created!");
    }


    /**
     * Created during construction on the main thread, so its messages and posted runnables run on
     * the UI thread and may touch views. When the player is playing it scales the position to the
     * bar's range, for example 30000 ms of 120000 ms with max 100 gives 30000*100/120000 = 25;
     * when not playing it leaves the UI unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                isDisPlaying=false;
            } else {
                if (mediaPlayer.isPlaying()) {
                    isDisPlaying=true;
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int totalDuration = mediaPlayer.getDuration();
                    int max = seekBar.getMax();
                    seekBar.setProgress(currentPosition * max / totalDuration);
                    // formatTime is given whole seconds, so 30500 ms shows as 30 seconds.
                    txtCurrentTime.setText(DateTimeUitl.formatTime(currentPosition/1000));
                }
            }
        }
    };

    /**
     * A MediaPlayer is created here, before any surface exists, so the first surfaceCreated reuses
     * it instead of building a new one.
     */
    public void initView() {
        upDateSeekBar=new UpDateSeekBar();
        txtCurrentTime=(TextView) findViewById(R.id.currenttime);
        txtTotalTime= (TextView) findViewById(R.id.totaltime);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        txtPlay= (TextView) findViewById(R.id.icon_play);
        mediaPlayer = new MediaPlayer();
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.setKeepScreenOn(true);

        txtBack= (TextView) findViewById(R.id.txt_back);
        txtPlayBtn= (TextView) findViewById(R.id.txt_play);
        txtScreen= (TextView) findViewById(R.id.txt_screen);
        frameVideo= (FrameLayout) findViewById(R.id.frame_video);

        txtBack.setOnClickListener(this);
        txtPlay.setOnClickListener(this);
        txtScreen.setOnClickListener(this);
        txtPlayBtn.setOnClickListener(this);
        frameVideo.setOnClickListener(this);

        tableLayoutBottom= (TableLayout) findViewById(R.id.controlPanel);
        tableLayoutTop= (TableLayout) findViewById(R.id.controlPanelTop);
        // Landscape gets the shrink icon and portrait the expand icon; any other orientation
        // leaves the background unchanged.
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            txtScreen.setBackground(getResources().getDrawable(R.drawable.en_alphabet_bg_video_to_small));
        } else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            txtScreen.setBackground(getResources().getDrawable(R.drawable.en_alphabet_bg_video_to_full));
        }

        //设置surface的监听事件
        SurfaceHolder holder = surfaceView.getHolder();
        // Registers this activity for surface lifecycle callbacks, which drive creation and
        // release of the player.
        holder.addCallback(this);
      //设置类型
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        //设置SurfaceView的属性
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);//获取设备分辨能力
        // Fixes the buffer to a 4:3 box: a portrait width of 1080 gives 1080x810, and a landscape
        // height of 1080 gives 1440x1080.
        if (isScreenPortrait()) {
            holder.setFixedSize(metrics.widthPixels, (int)(metrics.widthPixels*3.0/4.0));
        } else {
            holder.setFixedSize((int)(metrics.heightPixels*4.0/3.0), metrics.heightPixels);
        }

        // A tap toggles both panels together and also posts a hide six seconds later, even when
        // the tap just hid them. Hides posted by earlier taps or by onCreate are not removed.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tableLayoutBottom.getVisibility() == View.VISIBLE) {
                    tableLayoutBottom.setVisibility(View.INVISIBLE);
                    tableLayoutTop.setVisibility(View.INVISIBLE);
                } else {
                    tableLayoutBottom.setVisibility(View.VISIBLE);
                    tableLayoutTop.setVisibility(View.VISIBLE);
                }

                Runnable runnable2=new Runnable() {
                    @Override
                    public void run() {
                        tableLayoutBottom.setVisibility(View.INVISIBLE);
                        tableLayoutTop.setVisibility(View.INVISIBLE);
                    }
                };
                mHandler.postDelayed(runnable2,6000);//6秒后隐藏控制栏
            }
        });



        // Only releasing the thumb seeks; dragging and touch start do nothing, so the player jumps
        // once per gesture.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int totalDuration = mediaPlayer.getDuration();
                // Inverse of the handler's mapping: progress 25 of max 100 on a 120000 ms video
                // gives 25*120000/100 = 30000 ms.
                int currentDuration = progress * totalDuration / seekBar.getMax();
                mediaPlayer.seekTo(currentDuration);
            }
        });

    }
    /**
     * Anything other than landscape, including an undefined orientation, counts as portrait.
     */
    public boolean isScreenPortrait() {
        //竖屏
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e(TAG, "Activity  is  Destroyed!");
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("Progress", progress);
        Log.i(TAG,"onSaveInstanceState, data is  " + outState.getInt("Progress"));
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putInt("Progress", progress);
        Log.i(TAG,"onRestoreInstanceState, data is  " + savedInstanceState.getInt("Progress"));
    }


    /**
     * The player is null here when the surface is recreated after surfaceDestroyed released it, so
     * a fresh one is built. The display must point at this surface before prepare. Any exception
     * is only logged, so on failure the loading spinner stays visible.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.e(TAG, "mediaPlayer is Created");
            }
            //绑定surfaceView
            txtPlay.setVisibility(View.INVISIBLE);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceView.getHolder());
            // Always streams the fixed videoUrl; the path fields are not read here.
            Uri uri = Uri.parse(videoUrl);
            mediaPlayer.setDataSource(this, uri);
            //异步准备播放资源
            mediaPlayer.prepareAsync();
            // Runs once the asynchronous prepare finishes. It places the bar and labels from the
            // saved progress, for example 0 ms gives bar 0 and "0" elapsed, then hides the
            // spinner, seeks to the saved position and fires the play button's click.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    int max = seekBar.getMax();
                    int duration=mediaPlayer.getDuration();
                    seekBar.setProgress(progress * max/duration);
                    txtCurrentTime.setText(DateTimeUitl.formatTime(progress/1000));
                    txtTotalTime.setText(DateTimeUitl.formatTime(duration/1000));
                    progressBar.setVisibility(View.INVISIBLE);
                    mediaPlayer.seekTo(progress);
                    txtPlayBtn.performClick();
                    isPrepared=true;
                }
            });
            // Rewinds the player and the UI to the start so a later start replays from zero.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isDisPlaying=false;
                    if (isPrepared){
                        txtPlay.setVisibility(View.VISIBLE);
                    }
                    mediaPlayer.seekTo(0);
                    seekBar.setProgress(0);
                    txtCurrentTime.setText(DateTimeUitl.formatTime(0));
                    Log.i("Media", "视频播放完毕");
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    // The buffered percentage, 0 to 100, is used directly as the secondary
                    // progress, so it lines up with the bar only when the bar's max is 100.
                    seekBar.setSecondaryProgress(percent);
                    Log.i("缓冲了的百分比 :,", percent+" %");
                }
            });
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Illegal Argument Exception", e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Illegal State Exception", e);
        } catch (SecurityException e) {
            Log.e(TAG, "Security Exception", e);
        } catch (IOException e) {
            Log.e(TAG, "IO Exception", e);
        }
        Log.e(TAG, "surface is Created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //改变属性
        Log.e(TAG, "surface is  Changed");
    }

    /**
     * The position is read before release because a released player cannot be queried. The field
     * is nulled so that the next surfaceCreated builds a new player.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //销毁释放
        progress=mediaPlayer.getCurrentPosition();
        mediaPlayer.release();
        mediaPlayer=null;

        Log.e(TAG, "surface is Destroyed");
    }

    public void initData(){
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Counts refresh messages for logging only.
     */
    int updateCount=0;
    /**
     * Each run sends one refresh message to mHandler, which updates the bar from the player.
     */
    class UpDateSeekBar implements Runnable{

        @Override
        public void run() {
            mHandler.sendMessage(Message.obtain());
            Log.e("Messge","进度条消息"+updateCount++);
            // Reschedules itself once a second only while the player reports that it is playing,
            // so the loop stops once playback stops.
            if (mediaPlayer != null && mediaPlayer.isPlaying()){
                mHandler.postDelayed(upDateSeekBar, 1000);
                Log.e("个更新","进度条");
            }
        }
    }
}
