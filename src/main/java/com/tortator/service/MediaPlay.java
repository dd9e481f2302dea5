/*
 * Wraps one MediaPlayer to play audio from a URL or a local path, to read a clip's duration
 * without playing it, and to delete a local file. setMediaUrl and setMediaPath choose the source,
 * each clearing the other, and then playMedia or getMediaDuration resets or creates the shared
 * player and prepares it. When playback ends, the audio-complete listener is told at once, and the
 * completion listener is told defaultDelayTime milliseconds later through a Handler runnable,
 * which playPause and playStop cancel. playStop releases the player, so the next playMedia creates
 * a new one.
 */
package com.tortator.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class MediaPlay {
	private String path = null;
	private String urlString = null;
	private MediaPlayer mMediaPlayer;
	private onMyCompletionListener myCompletionListener;
	private onMyPreparedListener myPreparedListener;
	private Runnable runnable;
	/**
	 * Created with the no-argument Handler constructor, so it posts to the looper of the thread
	 * that built this object, and that thread needs a looper.
	 */
	private Handler handler;
	private int mediaId;//媒体id
	private Context context;
	/**
	 * When true, playMedia replaces the completion delay with the clip's duration.
	 */
	private boolean isDefault; //是否默认播放时间
	private int defaultDelayTime= 1000;//延迟播放时间，默认时间为1000毫秒；

	public int getMediaId() {
		return mediaId;
	}
	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	private onMyAudioCompleteListener myAudioCompleteListener;
	public MediaPlay() {
		handler = new Handler();
	}
	public MediaPlay(Context context,String urlString) {
		handler = new Handler();
		this.context = context;
		this.urlString = urlString;
	}
	public MediaPlay(String path) {
		this.path = path;
		// Only this constructor creates the player eagerly. The others leave it null until
		// playMedia or getMediaDuration runs.
		mMediaPlayer = new MediaPlayer();
		handler = new Handler();
	}
	
	public void setMyAudioCompleteListener(
			onMyAudioCompleteListener myAudioCompleteListener) {
		this.myAudioCompleteListener = myAudioCompleteListener;
	}
	
	public void setMyPreparedListener(onMyPreparedListener myPreparedListener) {
		this.myPreparedListener = myPreparedListener;
	}
    
	public void setMyCompletionListener(
			onMyCompletionListener myCompletionListener) {
		this.myCompletionListener = myCompletionListener;
	}

    public MediaPlayer getMediaPlayer (){
		return mMediaPlayer;
	}
	public void setMediaPath(String mediaPath) {
		this.path = mediaPath;
		this.urlString = null;
	}

	public void setMediaUrl(Context context,String urlString) {
		this.context = context;
		this.urlString = urlString;
		this.path = null;
	}

	public void setDefaultDelayTime(int toTime){
		this.defaultDelayTime = toTime;
	}
	
	/**
	 * Reuses the player after reset, or creates it; the delayed completion runnable is created
	 * whenever it is still missing, whichever call made the player.
	 */
	public void playMedia() {
		// reset returns an existing player to the idle state and stops anything in progress, so a
		// new data source can be set.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			mMediaPlayer.reset();
		}
		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {
					if (myCompletionListener != null) {
						myCompletionListener.onCompletion();
					}
				}
			};
		}
		try {
			// A URL wins when both sources are set. URL sources prepare asynchronously and start
			// in onPrepared, while local paths prepare on the calling thread. Source errors are
			// only printed and leave the player unprepared.
			if (urlString != null) {// url 音频播放
				Uri uri = Uri.parse(urlString);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(urlString);
				mMediaPlayer.prepareAsync();
			} else if (path != null) {// 本地路径播放
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
			}
			if(isDefault){
				defaultDelayTime = mMediaPlayer.getDuration();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mMediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mMediaPlayer.start();
					}
				});
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// With the default 1000, onMyCompletionListener fires one second after the
						// clip ends, while onMyAudioCompleteListener fires at once.
						handler.postDelayed(runnable, defaultDelayTime);
						if (myAudioCompleteListener != null) {
							myAudioCompleteListener.onCompletion();
						}
					}
				});
	}


	public void playPause() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
		if (runnable != null)
			handler.removeCallbacks(runnable);
	}

	public void playStart() {
		if (mMediaPlayer != null)
			mMediaPlayer.start();
	}

	/**
	 * Release frees the native player. Nulling the field makes the next playMedia build a new
	 * player instead of resetting a released one.
	 */
	public void playStop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (runnable != null)
			handler.removeCallbacks(runnable);
	}

	/**
	 * Stops playback first if it is running, then deletes the file; the player is not released.
	 */
	public void delMp3(String pathStr) {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (pathStr != null) {
			File file = new File(pathStr);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Prepares the current source only to report its length: onPrepared hands mediaId and the
	 * formatted duration to myPreparedListener instead of starting playback. The URL branch uses
	 * the stored context, which setMediaUrl or the context constructor must have supplied.
	 */
	public void getMediaDuration() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();

		} else {
			mMediaPlayer.reset();
		}
		try {
			if (urlString != null) {// url 音频播放
				Uri uri = Uri.parse(urlString);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(context,uri);
				mMediaPlayer.prepareAsync();
			} else if (path != null) {// 本地路径播放
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mMediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {

						if (myPreparedListener != null) {
							myPreparedListener.onPrepared(getMediaId(), getTimeFromInt(mp.getDuration()));
						}
					}
				});

	}

	/**
	 * Converts milliseconds to minutes and two-digit seconds with no hour field: 125000 gives
	 * "2:05" and 3700000 gives "61:40". Zero or a negative value gives "0:00".
	 */
	public String getTimeFromInt(int timeInt){
		if(timeInt <= 0)
			return "0:00";

		int seconds = timeInt/1000;
		String minStr = String.valueOf(seconds/60);
		seconds = seconds%60;
		String secStr ;
		if (seconds>= 10){
			secStr = String.valueOf(seconds);
		}else {
			secStr = "0"+String.valueOf(seconds);
		}
		return minStr+":"+secStr;
	}
	public interface onMyCompletionListener {
		void onCompletion();
	}

	public interface onMyPreparedListener {
		long onPrepared(int id,String timeStr);
	}

	public interface onMyAudioCompleteListener {
		void onCompletion();
	}
}
