/*
 * Plays a video onto a surface with Android's MediaPlayer, in a simpler form than
 * VideoPlayerSelect: no local cache, download, mute or error listener. surfaceCreated creates the
 * player, sets the URL and prepares it asynchronously, then attaches the prepared, completion and
 * buffering callbacks. progress carries the position across pause and surface destruction so
 * onPrepared can seek back to it, and onPlay toggles between start and pause. resetUrl switches
 * media at any time; it builds and wires a new player when the surface has already released the
 * old one.
 */
package com.ixvolin.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoPlayerSong implements SurfaceHolder.Callback,MediaOnPlayListener{
    private MediaPlayer mediaPlayer;
    private String videoUrl;
    private Context context;
    private UpDateSeekBar upDateSeekBar;
    private MediaOnStateListener surfaceVideoViewListener;
    private boolean isPrepared;
    private boolean isDisPlaying;

    private int progress;
    /**
     * Same progress loop as the other player: it reports the position every 1000 ms while the
     * player is playing and stops re-posting once it is not.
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
    public void   setSurfaceVideoViewListener(MediaOnStateListener surfaceVideoViewListener){
     this.surfaceVideoViewListener = surfaceVideoViewListener;
    }

    public int getProgress() {
        return progress;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public VideoPlayerSong(Context context, String videoUrl) {
        this.context = context;
        this.videoUrl = videoUrl;

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Order matters: display, then source, then prepareAsync, with listeners attached
        // afterwards. The prepared callback arrives through the player's event handler after this
        // method returns.
        try {
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();
                Log.e("SurfaceVideoPlayer", "mediaPlayer is Created");
            }
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDisplay(holder);


            // An IOException from setDataSource is caught here, so the listeners below are still
            // registered.
            try {
                Uri uri = Uri.parse(videoUrl);
                this.mediaPlayer.setDataSource(context, uri);
                this.mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }


            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //认为mediaPlayer缓存完成
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onPrepare(progress,VideoPlayerSong.this.mediaPlayer.getDuration());
                    }
                    isPrepared = true;
                    // Resumes at the saved position; 0 for new media.
                    VideoPlayerSong.this.mediaPlayer.seekTo(progress);
                }
            });

            this.mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isDisPlaying=false;
                    mHandler.removeCallbacks(upDateSeekBar);
                    // Rewinds before reporting completion, so a listener that restarts playback
                    // begins at 0.
                    VideoPlayerSong.this.mediaPlayer.seekTo(0);
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onComplete(isPrepared);
                    }
                    Log.i("Media", "视频播放完毕");
                }
            });


            this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

                    // Buffering progress is only logged; no secondary progress is reported.
                    Log.i("缓冲了的百分比 :,", percent + " %");
                }
            });


        } catch (IllegalArgumentException e) {
            Log.e("SurfaceVideoPlayer", "Illegal Argument Exception", e);
        } catch (IllegalStateException e) {
            Log.e("SurfaceVideoPlayer", "Illegal State Exception", e);
        } catch (SecurityException e) {
            Log.e("SurfaceVideoPlayer", "Security Exception", e);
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
        // Unlike VideoPlayerSelect, the saved position is kept even when it is under one second.
        this.progress = this.mediaPlayer.getCurrentPosition();
        this.mediaPlayer.release();
        this.mediaPlayer = null;
        Log.e("SurfaceVideoPlayer", "surface is Destroyed");
    }

    /**
     * Both branches call the player directly, so a live player is required.
     */
    @Override
    public void onPlay() {
        if (isDisPlaying) {
            isDisPlaying = false;
            this.mediaPlayer.pause();
            this.progress = this.mediaPlayer.getCurrentPosition();
            mHandler.removeCallbacks(upDateSeekBar);
        } else {
            isDisPlaying = true;
            this.mediaPlayer.start();
            mHandler.post(upDateSeekBar);
        }
    }

    @Override
    public boolean onIsPlaying() {
        return this.isDisPlaying;
    }

    @Override
    public void onSeek(int progress, int maxProgress) {
      //  "i * duration / max"
        int seekPosition = (int) (((long) progress * mediaPlayer.getDuration()) / maxProgress);
        this.mediaPlayer.seekTo(seekPosition);
        if (this.surfaceVideoViewListener != null) {
            this.surfaceVideoViewListener.updateProgress(this.mediaPlayer.getCurrentPosition(),this.mediaPlayer.getDuration());
        }
    }

    @Override
    public void onReadyPlay() {
        // prepareAsync is only valid in the Initialized or Stopped state; in other states the
        // IllegalStateException is caught and logged.
        try {
            this.mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e("SurfaceVideoPlayer", "Illegal State Exception", e);
        }
    }

    class UpDateSeekBar implements Runnable{

        @Override
        public void run() {
            mHandler.sendMessage(Message.obtain());
        }
    }

    public void resetUrl(String videoUrl){
        // After surfaceDestroyed the player is null. A new one is built here with the same
        // callbacks but no display attached.
        if(mediaPlayer==null){
               this.mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //认为mediaPlayer缓存完成
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onPrepare(progress,VideoPlayerSong.this.mediaPlayer.getDuration());
                    }
                    isPrepared = true;
                    VideoPlayerSong.this.mediaPlayer.seekTo(progress);
                }
            });
            this.mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isDisPlaying=false;
                    mHandler.removeCallbacks(upDateSeekBar);
                    VideoPlayerSong.this.mediaPlayer.seekTo(0);
                    if (surfaceVideoViewListener != null) {
                        surfaceVideoViewListener.onComplete(isPrepared);
                    }
                    Log.i("Media", "视频播放完毕");
                }
            });
            this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    Log.i("缓冲了的百分比 :,", percent + " %");
                }
            });
        }
        // reset, then a new source, then prepareAsync; progress is cleared before the prepared
        // callback can run, so the new media starts at 0.
        try {
            Uri uri = Uri.parse(videoUrl);
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(context, uri);
            this.mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        isDisPlaying=false;
        this.progress = 0;
        mHandler.removeCallbacks(upDateSeekBar);
        VideoPlayerSong.this.mediaPlayer.seekTo(0);
        if (surfaceVideoViewListener != null) {
            // Reports completion so the UI resets. isPrepared still holds the value from earlier
            // media, because it is never cleared here.
            surfaceVideoViewListener.onComplete(isPrepared);
        }
    }

    /**
     * Requires a live player and leaves isDisPlaying unchanged.
     */
    public void onPause(){
        this.mediaPlayer.pause();
        surfaceVideoViewListener.onStop();
        this.progress = this.mediaPlayer.getCurrentPosition();
    }
}
