/*
 * Wraps a MediaPlayer that renders into a SurfaceHolder. It reports prepare, progress, buffering,
 * completion and stop events to a MediaOnStateListener, and takes play/pause and seek commands
 * through the MediaOnPlayListener methods. Its life follows the surface: surfaceCreated builds or
 * reuses the player, sets its source and prepares it asynchronously, and surfaceDestroyed saves
 * the position and releases it. progress holds the resume position in milliseconds across these
 * steps. setDataSource plays a file from external storage, named by a base-36 MD5 of the URL, when
 * that file exists. Otherwise it streams the URL and schedules a call to MediaDownLoad.DownLoad
 * for that path.
 */
package com.ixvolin.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VideoPlayer implements SurfaceHolder.Callback,MediaOnPlayListener {

    private MediaPlayer  mediaPlayer;
    /**
     * Playback flag toggled by onPlay; onPlay decides between pause and start from this flag, not
     * from the player.
     */
    private boolean isDisPlaying;
    private UpDateSeekBar upDateSeekBar;
    /**
     * Resume position in milliseconds, applied by seekTo in every onPrepared callback.
     */
    private int progress;
    private boolean isPrepared;
    private String videoUrl;
    /**
     * May be null for most callbacks, but surfaceDestroyed, onPause and the handler call it
     * without a check, so it must be set before those run.
     */
    private MediaOnStateListener surfaceVideoViewListener;

    public void setSurfaceVideoViewListener(MediaOnStateListener surfaceVideoViewListener) {
        this.surfaceVideoViewListener = surfaceVideoViewListener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * No player is created here; one appears on the first surfaceCreated or resetUrl.
     */
    public VideoPlayer(Context context, String videoUrl) {
        this.context=context;
        this.videoUrl = videoUrl;
    }
    private Context context;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();

                Log.e(SurfaceViewVideoActivity.TAG, "mediaPlayer is Created");
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(holder);
            // The source must be set before prepareAsync, which starts loading in the background
            // and returns at once.
            setDataSource(videoUrl);
            mediaPlayer.prepareAsync();
            // Reports the resume position and duration, then seeks. It does not start playback;
            // that waits for onPlay.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onPrepare(progress,mediaPlayer.getDuration());
                    }
                    isPrepared = true;
                    mediaPlayer.seekTo(progress);
                }
            });
            // Stops the one-second update loop, rewinds to zero and passes isPrepared so the
            // listener can tell a real end apart from a load that never prepared.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isDisPlaying = false;
                    mHandler.removeCallbacks(upDateSeekBar);
                    mediaPlayer.seekTo(0);
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onComplete(isPrepared);
                    }
                    Log.i("Media", "视频播放完毕");
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onSecondaryProgress(percent);
                    }
                    Log.i("缓冲了的百分比 :,", percent + " %");
                }
            });
        } catch (IllegalArgumentException e) {
            Log.e(SurfaceViewVideoActivity.TAG, "Illegal Argument Exception", e);
        } catch (IllegalStateException e) {
            Log.e(SurfaceViewVideoActivity.TAG, "Illegal State Exception", e);
        } catch (SecurityException e) {
            Log.e(SurfaceViewVideoActivity.TAG, "Security Exception", e);
        } catch (Exception e) {
            Log.e(SurfaceViewVideoActivity.TAG, "IO Exception", e);
        }
        Log.e(SurfaceViewVideoActivity.TAG, "surface is Created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //改变属性
        Log.e(SurfaceViewVideoActivity.TAG, "surface is  Changed");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //销毁释放
        surfaceVideoViewListener.onStop();
        // Positions under one second count as not started: 800 ms becomes 0, while 1500 ms is
        // kept.
        progress = mediaPlayer.getCurrentPosition();
        if (progress<1000){
            progress=0;
        }
        // Released and nulled so that the next surfaceCreated builds a fresh player.
        mediaPlayer.release();
        mediaPlayer = null;
        Log.e(SurfaceViewVideoActivity.TAG, "surface is Destroyed");
    }

    /**
     * Requires a prepared player. Pausing stores the position and stops the update loop; starting
     * posts an update immediately, and the handler then repeats it every second.
     */
    @Override
    public void onPlay() {
        if (isDisPlaying) {
            isDisPlaying = false;
            mediaPlayer.pause();
            progress = mediaPlayer.getCurrentPosition();
            mHandler.removeCallbacks(upDateSeekBar);
        } else {

            isDisPlaying = true;
            mediaPlayer.start();
            mHandler.post(upDateSeekBar);
        }
    }

    @Override
    public void onReadyPlay() {
    }

    @Override
    public boolean onIsPlaying() {
        return isDisPlaying;
    }


    /**
     * Scales a seek-bar value to a time, for example 50 of max 200 on a 60000 ms video gives 15000
     * ms. The listener is then told the current position and the duration.
     */
    @Override
    public void onSeek(int progress, int max) {
        int totalDuration = mediaPlayer.getDuration();
        int currentDuration = progress * totalDuration / max;
        mediaPlayer.seekTo(currentDuration);
        if (surfaceVideoViewListener != null) {
            surfaceVideoViewListener.updateProgress(mediaPlayer.getCurrentPosition(),mediaPlayer.getDuration());
        }
    }

    public void onPause() {
        mediaPlayer.pause();
        surfaceVideoViewListener.onStop();
        progress = mediaPlayer.getCurrentPosition();
    }

    /**
     * Reuses the live player, or builds one with the same three listeners if the surface released
     * it. reset returns the player to the idle state, so a new source may be set and prepared.
     */
    public void resetUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        if (mediaPlayer==null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onPrepare(progress,mediaPlayer.getDuration());
                    }
                    isPrepared = true;
                    mediaPlayer.seekTo(progress);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isDisPlaying = false;
                    mHandler.removeCallbacks(upDateSeekBar);
                    mediaPlayer.seekTo(0);
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onComplete(isPrepared);
                    }
                    Log.i("Media", "视频播放完毕");
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onSecondaryProgress(percent);
                    }
                    Log.i("缓冲了的百分比 :,", percent + " %");
                }
            });
        }
       try {
           mediaPlayer.reset();
           setDataSource(videoUrl);
           mediaPlayer.prepareAsync();
       } catch (Exception e){
           e.printStackTrace();
       }
        // Clears the playback state and notifies the listener through onComplete so its UI returns
        // to the start.
        isDisPlaying = false;
        progress=0;
        mHandler.removeCallbacks(upDateSeekBar);
        mediaPlayer.seekTo(0);
        if (surfaceVideoViewListener != null) {
            surfaceVideoViewListener.onComplete(isPrepared);
        }

    }
    /**
     * Sends one message per run; the rescheduling happens in the handler.
     */
    class UpDateSeekBar implements Runnable {

        @Override
        public void run() {
            mHandler.sendMessage(Message.obtain());
        }
    }

    /**
     * While the player is playing, it pushes position and duration to the listener and reposts
     * itself one second later. The loop ends by itself once playback stops or the player has been
     * released.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                isDisPlaying = false;
            } else {
                if (mediaPlayer.isPlaying()) {
                    isDisPlaying = true;
                    surfaceVideoViewListener.updateProgress(mediaPlayer.getCurrentPosition(),mediaPlayer.getDuration());
                    mHandler.postDelayed(upDateSeekBar,1000);
                }
            }
        }
    };


    public void setDataSource(final String filename) {
        String md5= generate(filename);
        // The cache file name is the base-36 digest from generate plus ".mp4", under
        // StudyApp/English/ttlvideo in external storage.
        final String path=Environment.getExternalStorageDirectory()+File.separator+"StudyApp/English/ttlvideo/"+md5+".mp4";
        File file=new File(path);
        Uri uri;
        if (file.exists()){
            uri = Uri.parse(path);
        } else{
            uri = Uri.parse(filename);
            // This Handler uses the calling thread's looper, so the five-second delayed call runs
            // on that thread.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                        MediaDownLoad.DownLoad(filename,path);
                }
            },5000);

        }

        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * BigInteger reads the 16 digest bytes as a signed two's-complement number, so abs() makes it
     * non-negative before it is written in base 36 (digits 0-9 and a-z). Leading zeros vanish, so
     * the name length varies. getBytes uses the platform default charset.
     */
    public String generate(String info) {
        String string = null;
        // 计算MD5摘要
        byte[] digesta = getMD5(info.getBytes());
        // 将摘要转换为36进制字符串，用作本地文件名
        BigInteger bi = new BigInteger(digesta);
        bi = bi.abs();
        string = bi.toString(36);
        return string;
    }
    // 获取MD5数组
    private byte[] getMD5(byte[] source) {
        // Stays null if no MD5 provider is available, because the exception is swallowed.
        byte[] s = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            s = md.digest();
        } catch (NoSuchAlgorithmException e) {
        }

        return s;
    }
}
