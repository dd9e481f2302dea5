/*
 * Plays a video onto a SurfaceView's surface with Android's MediaPlayer, driven by the surface
 * lifecycle callbacks and by play, pause, seek and mute calls from a controller. surfaceCreated
 * builds or reuses the player, picks a source, prepares it asynchronously and wires the prepared,
 * completion, buffering and error callbacks to whichever listeners are registered. The source is a
 * local .mp4 whose name comes from an MD5 of the URL when that file exists; otherwise the remote
 * URL is streamed while a BreakpointDownloader is started for it. The field progress carries the
 * playback position across pause, stop and surface destruction, so that onPrepared can seek back
 * to it. isDisPlaying records whether the controller considers playback running and is flipped by
 * onPlay; a Handler loop refreshes the progress once per second while the player is playing.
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

import com.ixvolin.mediaplayer.listener.MediaCompleteStateListener;
import com.ixvolin.mediaplayer.listener.PlayErrorListener;
import com.ixvolin.mediaplayer.listener.SurfaceViewReSizeListener;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VideoPlayerSelect implements SurfaceHolder.Callback,MediaOnPlayListener,MediaOnMuteListener{
    private MediaPlayer mediaPlayer;
    private String videoUrl;
    private Context context;
    private UpDateSeekBar upDateSeekBar;
    private MediaOnStateListener surfaceVideoViewListener;
    private boolean isPrepared;
    private MediaCompleteStateListener mediaCompleteStateListener;
    private boolean isDisPlaying;
    private int progress;
    private SurfaceViewReSizeListener surfaceViewReSizeListener;
    private PlayErrorListener playErrorListener;

    /**
     * Created on the constructing thread and handed to each BreakpointDownloader that
     * setDataSource creates.
     */
    private Handler myHandlerTemp = new Handler();//用来创建时候的
    private boolean isStoped;
    private boolean isMute;

    /**
     * Only values from 1 to 99 are stored; 0 or 100 and above leave the pending target as it was.
     * For example, setVideoPercent(30) makes the buffering listener seek to 30% of the duration
     * once buffering passes 30% while the player is paused.
     */
    public void setVideoPercent(int videoPercent) {
        if(videoPercent>0&&videoPercent<100)
        this.videoPercent = videoPercent;
    }

    public interface OnSeekToVideoPercentListener{
        void onSeekToVideoPercent();
    }
    /**
     * Called right after the buffering listener performs the percentage-based seek.
     */
    private OnSeekToVideoPercentListener mOnSeekToVideoPercentListener;
    public void setOnSeekToVideoPercentListener(OnSeekToVideoPercentListener onSeekToVideoPercentListener) {
        this.mOnSeekToVideoPercentListener = onSeekToVideoPercentListener;
    }

    /**
     * Pending seek target as a percentage of the duration; 0 means no target, and the buffering
     * listener sets it back to 0 once it has been used or dropped.
     */
    private int videoPercent=0;


    /**
     * Progress loop: each message reports the current position and duration, then re-posts the
     * runnable after 1000 ms. When the player is not playing, nothing is re-posted and the loop
     * ends; a null player only clears isDisPlaying.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            //更新播放进度
            if (mediaPlayer == null) {
                isDisPlaying=false;
            } else if (mediaPlayer.isPlaying()) {
                isDisPlaying=true;
                surfaceVideoViewListener.updateProgress(mediaPlayer.getCurrentPosition(),mediaPlayer.getDuration());
                mHandler.postDelayed(upDateSeekBar,1000);
            }


        }
    };

    public PlayErrorListener getPlayErrorListener() {

  return playErrorListener;
    }

    public void setPlayErrorListener(PlayErrorListener playErrorListener) {
        this.playErrorListener = playErrorListener;
    }

    public SurfaceViewReSizeListener getSurfaceViewReSizeListener() {
        return surfaceViewReSizeListener;
    }

    public void setSurfaceViewReSizeListener(SurfaceViewReSizeListener surfaceViewReSizeListener) {
        this.surfaceViewReSizeListener = surfaceViewReSizeListener;
    }

    public MediaCompleteStateListener getMediaCompleteStateListener() {
        return mediaCompleteStateListener;
    }

    public void setMediaCompleteStateListener(MediaCompleteStateListener mediaCompleteStateListener) {
        this.mediaCompleteStateListener = mediaCompleteStateListener;
    }
    public void   setSurfaceVideoViewListener(MediaOnStateListener surfaceVideoViewListener){
     this.surfaceVideoViewListener = surfaceVideoViewListener;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getProgress() {
        return progress;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Constructors only store values; no MediaPlayer exists until surfaceCreated runs.
     */
    public VideoPlayerSelect(Context context, String videoUrl) {
        this.context = context;
        this.videoUrl = videoUrl;

    }

    /**
     * The mute flag cannot reach a player yet, so onPrepared applies it once the player is ready.
     */
    public VideoPlayerSelect(Context context, String videoUrl, boolean isMute) {
        this.context = context;
        this.videoUrl = videoUrl;
        this.isMute = isMute;
        //静音
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // surfaceDestroyed releases the player and nulls it, so each new surface normally gets
            // a fresh player here.
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();
                Log.e("SurfaceVideoPlayer", "mediaPlayer is Created");
            }
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDisplay(holder);
            // Chooses between the cached local file and the remote URL, and may start a background
            // download.
            setDataSource(videoUrl);
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //认为mediaPlayer缓存完成
                    if (surfaceVideoViewListener != null) {
                        // Reports the saved position as the start point, so the UI shows where
                        // playback will resume.
                        surfaceVideoViewListener.onPrepare(progress, VideoPlayerSelect.this.mediaPlayer.getDuration());
                    }
                    if (surfaceViewReSizeListener != null) {
                        surfaceViewReSizeListener.onReSize(VideoPlayerSelect.this.mediaPlayer.getVideoWidth(), VideoPlayerSelect.this.mediaPlayer.getVideoHeight());
                    }

                    isPrepared = true;
                    // Resumes at the saved position, which is 0 for new media or very short
                    // sessions (see surfaceDestroyed).
                    VideoPlayerSelect.this.mediaPlayer.seekTo(progress);
                    if (mediaCompleteStateListener != null) {
                        // The completion listener is notified after every successful preparation,
                        // not only after playback ends.
                        mediaCompleteStateListener.playNext();
                    }
                    if(isMute){
                        onMute(true);
                    }

                }
            });

            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isDisPlaying = false;
                    mHandler.removeCallbacks(upDateSeekBar);
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onComplete(isPrepared);
                    }

                    // complete() fires only when the position is above 0, so a completion reported
                    // at position 0 is not counted as a finished playback.
                    if (mediaCompleteStateListener != null && VideoPlayerSelect.this.mediaPlayer.getCurrentPosition() > 0) {
                        mediaCompleteStateListener.complete();
                    }
                    // Rewinds so the next start plays from the beginning.
                    VideoPlayerSelect.this.mediaPlayer.seekTo(0);
                    Log.i("Media", "视频播放完毕");
                }
            });


            this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    // 缓冲监听，缓冲超过设定的百分比且未在播放时跳到该位置
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onSecondaryProgress(percent);
                        // Example: with videoPercent 30 and a duration of 200000 ms, once percent
                        // reaches 31 while paused the player seeks to 30 * 200000 / 100 = 60000
                        // ms. If playback has already begun, the target is dropped without
                        // seeking.
                        if (videoPercent > 0 && VideoPlayerSelect.this.mediaPlayer != null) {
                            if (percent > videoPercent) {
                                if (VideoPlayerSelect.this.mediaPlayer.isPlaying()) {
                                    videoPercent = 0;
                                } else {
                                    VideoPlayerSelect.this.mediaPlayer.seekTo((videoPercent * VideoPlayerSelect.this.mediaPlayer.getDuration()) / 100);
                                    if (mOnSeekToVideoPercentListener != null) {
                                        mOnSeekToVideoPercentListener.onSeekToVideoPercent();
                                    }
                                    videoPercent = 0;
                                }
                            }
                        }
                    }
                    Log.i("缓冲了的百分比 :,", percent + " %");
                }
            });
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    //true  通知监听,已经处理，不用通知了
                    //false 通知监听，
                    Log.e("videoPlayerSelect","what:"+what+"extra:"+extra);
                    // Only the what code is passed on. Returning false means MediaPlayer also
                    // calls the completion listener, under Android's error-listener contract.
                    if (playErrorListener != null) {
                        playErrorListener.ErrorState(what);
                    }
                    return false;
                }
            });


        } catch (IllegalArgumentException e) {
            Log.e("SurfaceVideoPlayer", "Illegal Argument Exception", e);
        } catch (IllegalStateException e) {
            Log.e("SurfaceVideoPlayer", "Illegal State Exception", e);
        } catch (SecurityException e) {
            Log.e("SurfaceVideoPlayer", "Security Exception", e);
        } catch (Exception e) {
            // Any remaining exception is logged under the IO label, including those from
            // setDataSource and prepareAsync.
            Log.e("SurfaceVideoPlayer", "IO Exception", e);
        }
        Log.e("SurfaceVideoPlayer", "surface is Created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.e("SurfaceVideoPlayer", "surface is  Changed");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceVideoViewListener.onStop();
        // The position is saved for the next surfaceCreated. Under one second it is reset to 0:
        // destroyed at 800 ms means a restart from 0, while destroyed at 5400 ms means resuming at
        // 5400.
        this.progress = this.mediaPlayer.getCurrentPosition();
        if (progress < 1000) {
            progress = 0;
        }

        this.mediaPlayer.release();
        this.mediaPlayer = null;
        Log.e("SurfaceVideoPlayer", "surface is Destroyed");
    }

    /**
     * Toggle. When running, it pauses, saves the position and stops the progress loop. Otherwise
     * it starts the player and kicks off the loop. After onStop has reset the player, start is
     * skipped; the listener's onNoWifiStart is called instead and the stop flag is cleared.
     */
    @Override
    public void onPlay() {
        if (isDisPlaying) {
            isDisPlaying = false;
            if(this.mediaPlayer!=null) {
                this.mediaPlayer.pause();
                this.progress = this.mediaPlayer.getCurrentPosition();
            }
            mHandler.removeCallbacks(upDateSeekBar);
        } else {
            isDisPlaying = true;
            if (!isStoped) {
                if(this.mediaPlayer!=null) {
                    this.mediaPlayer.start();
                }
            } else {
                if (mediaCompleteStateListener != null) {
                    mediaCompleteStateListener.onNoWifiStart();
                }
                isStoped = false;
            }
            mHandler.post(upDateSeekBar);
        }
    }

    @Override
    public void onReadyPlay() {

    }

    @Override
    public boolean onIsPlaying() {
        return this.isDisPlaying;
    }

    @Override
    public void onSeek(int progress, int maxProgress) {
      //  "i * duration / max"
        int seekPosition = (progress* mediaPlayer.getDuration())/maxProgress;

        this.mediaPlayer.seekTo(seekPosition);
        if (this.surfaceVideoViewListener != null) {
            this.surfaceVideoViewListener.updateProgress(this.mediaPlayer.getCurrentPosition(),this.mediaPlayer.getDuration());
        }
    }

    /**
     * Pauses and saves the position without changing isDisPlaying.
     */
    public void onPause(){
    if (this.mediaPlayer != null) {
    this.mediaPlayer.pause();
    surfaceVideoViewListener.onStop();
    this.progress = this.mediaPlayer.getCurrentPosition();
    }
    }
    /**
     * reset returns the player to the idle state, so it needs a new source and prepare before it
     * can play. isStoped sends the next onPlay to onNoWifiStart.
     */
    public void onStop(){

        isStoped = true;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
            this.progress = this.mediaPlayer.getCurrentPosition();
            surfaceVideoViewListener.onStop();
            this.mediaPlayer.reset();
        }

    }

    public void setStoped(boolean stoped) {
        isStoped = stoped;
    }
    /**
     * Requires a live player. Unlike onPause, it does not notify the state listener.
     */
    public void onMediaPause(){
        this.mediaPlayer.pause();
        this.progress = this.mediaPlayer.getCurrentPosition();
        //这里只是暂停视频不是在停止什么
    }
    /**
     * Only posts an empty message, so the update work runs in mHandler.handleMessage on the
     * handler's thread.
     */
    class UpDateSeekBar implements Runnable{

        @Override
        public void run() {
            mHandler.sendMessage(Message.obtain());
        }
    }

    //播放下一个视频
    public void playNext(String path){
        // Needs the player from surfaceCreated; its listeners stay attached through reset.
        // progress is set to 0 before the asynchronous prepare completes, so onPrepared seeks the
        // new media to 0.
        try {
            String mediaUrl = path;
            this.videoUrl = mediaUrl;
            mediaPlayer.reset();
            setDataSource(mediaUrl);
            mediaPlayer.prepareAsync();
            this.progress = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataSource(String videoUrl) {
        Uri uri = null;

        // The same URL always maps to the same cache file name.
        String urlMD5 = generate(videoUrl);
        String destFileName = Environment.getExternalStorageDirectory() + File.separator + "Youxuetong/English/ttlvideo/" + urlMD5 + ".mp4";
        File videoFile = new File(destFileName);

        if (videoFile.exists()) {
            uri = Uri.parse(destFileName);
            Log.e("video_play", "播放本地" + destFileName);
        } else {
            uri = Uri.parse(videoUrl);
            Log.e("video_play", "播放远程" + videoUrl);
            // Any earlier download is stopped first, so at most one downloader is kept. With a
            // malformed URL no downloader is created, but the URL is still handed to the player.
            if (breakpointDownloader != null) {
                breakpointDownloader.stopDownLoad();
                breakpointDownloader = null;
            }
            try {
                URL url = new URL(videoUrl);
                breakpointDownloader = new BreakpointDownloader(urlMD5, url, myHandlerTemp, context);//获取的HTTP 地址
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }

        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止在这个场景下的下载
     */
    public void stopDownLoadMedia() {
        // Stops the download but keeps the reference; setDataSource stops it again before
        // replacing it.
        if (breakpointDownloader != null) {
            breakpointDownloader.stopDownLoad();
        }
    }

    /**
     * 返回MD5值的36进制字符串
     */
    public String generate(String source) {
        // The 16 digest bytes are read as a signed BigInteger, made non-negative and written in
        // base 36 (digits 0-9 and a-z). getBytes uses the platform default charset.
        byte[] md5 = getMD5(source.getBytes());
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(36);
    }

    /**
     * Returns null when the MD5 algorithm is unavailable.
     */
    private byte[] getMD5(byte[] source) {
        byte[] s = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            s = md.digest();
        } catch (NoSuchAlgorithmException e) {

        }


        return s;
    }

    /**
     * The downloader for the current remote source; it is replaced each time a remote source is
     * set.
     */
    private BreakpointDownloader breakpointDownloader;

    @Override
    public void onMute(boolean isMute) {
        // Sets volume 0 or 1 on both channels and does nothing without a player, which is why the
        // constructor's flag is applied at prepare time.
        if (mediaPlayer != null) {
            if(isMute){
                mediaPlayer.setVolume(0f,0f);
            }else{
                mediaPlayer.setVolume(1f,1f);
            }
        }
    }

}
