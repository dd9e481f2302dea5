/*
 * Bound service that owns one MediaPlayer at a time and forwards its events to the MusicInfo set
 * by setMusicInfo. play() releases any earlier player, prepares the new one asynchronously and
 * starts it in onPrepared. Until then mPrepared is false, and the control methods either do
 * nothing or return 0. Errors release the player and report onPrepareFail, which leaves the
 * service ready for the next play().
 */
package com.dorvovo;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.util.Locale;

/** Plays the audio programmes (bound by MyApplication); the screens follow it through MusicInfo. */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    public class MyBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final MyBinder mBinder = new MyBinder();
    private MediaPlayer mPlayer;
    private MusicInfo mMusicInfo;
    private boolean mPrepared;

    /** Milliseconds as mm:ss, or HH:mm:ss from one hour on. */
    public static String getTimeFromInt(int time) {
        // Negative input counts as 0. For example, 3725000 ms is 3725 s, which gives 1 h, 2 min, 5
        // s and "01:02:05", while 65000 ms gives "01:05".
        int seconds = Math.max(0, time) / 1000;
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        mMusicInfo = musicInfo;
    }

    /** Starts the url from its beginning once it is prepared. */
    public void play(String url) {
        // Releasing first keeps at most one player alive and stops the earlier stream.
        stopPlay();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        try {
            mPlayer.setDataSource(url);
            // Preparing asynchronously keeps the stream setup off the calling thread. Playback
            // begins in onPrepared.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad url or a setup failure lands here. The half-built player is released, so
            // isPlay and the other guards see no player.
            stopPlay();
            if (mMusicInfo != null) mMusicInfo.onPrepareFail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mp.start();
        // The duration is only known after preparing, so it is reported here.
        if (mMusicInfo != null) mMusicInfo.onGetDuration(mp.getDuration());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mMusicInfo != null) mMusicInfo.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlay();
        if (mMusicInfo != null) mMusicInfo.onPrepareFail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mMusicInfo != null) mMusicInfo.onGetBufferPercent(percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mMusicInfo != null) mMusicInfo.onSeekComplete();
    }

    public boolean isPlay() {
        // Also false while the stream is still preparing.
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public void start() {
        if (mPlayer != null && mPrepared) mPlayer.start();
    }

    public void pause() {
        if (isPlay()) mPlayer.pause();
    }

    public void seekTo(int msec) {
        if (mPlayer != null && mPrepared) mPlayer.seekTo(msec);
    }

    public int getCurrentPosition() {
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : 0;
    }

    public void stopPlay() {
        if (mPlayer != null) {
            // The field is cleared after release, so later calls take the null branch instead of
            // touching a freed player.
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onDestroy() {
        stopPlay();
        super.onDestroy();
    }
}
