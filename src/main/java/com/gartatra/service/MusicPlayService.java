/*
 * A bound Android service that plays word recordings in order from external storage and pauses
 * around phone calls. A client binds through LocalBinder, supplies the list with setWords and an
 * index with setCurrentListItme, then starts a clip with playMusic. When a clip finishes, the
 * completion listener waits a delay scaled to the word's length and then broadcasts
 * ACTION_MEDIA_COMPLETION, unless setPause ran in the meantime. The single MediaPlayer, the
 * isPause flag and the Handler runnable are shared by playback, the completion path and the phone
 * receiver. onCreate must run before any play call, because it creates the player.
 */
package com.gartatra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gartatra.util.Constant;
import com.valnolio.paragraph.NoticeEventPhone_old;
import com.valnolio.paragraph.ParagraphActivity;
import com.tortator.dao.bean.EngWord;
import com.tortator.service.MediaPlay;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 本地播放
 *
 * @ClassName: MusicPlayService
 */
public class MusicPlayService extends Service {

    /**
     * Action of the broadcast sent by the delayed runnable after a clip completes; it is sent only
     * while isPause is false.
     */
    private static final String ACTION_MEDIA_COMPLETION = "com.gartatra.autoclick.OnCompletion";
    private final IBinder mBinder = new LocalBinder();
    private Handler mHandler;
    private PhoneReceiver phoneReceiver;
    private MediaPlay.onMyCompletionListener myCompletionListener;
    private String voiceCode;
    private boolean isOrderReading;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Position in ms saved by pausePlay and movePlay; getCurrent returns it while the player is
     * not playing.
     */
    private int currentTime = 0;

    /**
     * Index into words of the item now playing; it starts at -1, meaning no item has been chosen.
     */
    private int currentListItme = -1;//当前音乐

    private Runnable run;    //计时器
    private String path = Environment.getExternalStorageDirectory() + File.separator + "p911a.mp4";
    private String url = "http://voice.service.example/ShowVoice/WordList/";
    /**
     * Counts nextMusic calls for the current item so that each item is replayed once before moving
     * on: from 0 to 1 it replays the same index, and from 1 to 2 it advances the index and resets
     * the count to 0.
     */
    private int playTimes;
    private List<EngWord> words;
    /**
     * Overwritten at every completion with the computed pause; 2000 ms until the first clip
     * finishes.
     */
    private Long delaytime = 2000L;
    /**
     * Set by setPause and cleared by playMusic; the runnable reads it when it fires, not when it
     * is posted.
     */
    private boolean isPause;

    public boolean isOrderReading() {
        return isOrderReading;
    }

    public void setOrderReading(boolean orderReading) {
        isOrderReading = orderReading;
    }

    public void setMyCompletionListener(MediaPlay.onMyCompletionListener myCompletionListener) {
        this.myCompletionListener = myCompletionListener;
    }

    public Long getDelaytime() {
        return delaytime;
    }

    public void setDelaytime(Long delaytime) {
        this.delaytime = delaytime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver();//动态注册广播
        // Created during onCreate, so the runnable runs on the service's main thread.
        mHandler = new Handler();
        run = new Runnable() {
            @Override
            public void run() {

                Log.e("MusicPlayservice", isPause + "停止");

                // A pause that arrives during the delay suppresses the advance broadcast.
                if (!isPause) {
                    Intent intent = new Intent(ACTION_MEDIA_COMPLETION);
                    sendBroadcast(intent);
                }

            }
        };
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        String wordName = "";

                        // With no list or an index past the end, the name stays empty and the
                        // delay falls to the minimum.
                        if ((words != null) && (currentListItme < words.size())) {
                            wordName = words.get(currentListItme).getWordName();
                        }


                        // The pause grows 300 ms per letter and is clamped to the range
                        // DELAY_MILLISECOND to 5000 ms; for example, "apple" gives 1500 ms, which
                        // is raised to 2000 ms, and a 20-letter name gives 6000 ms, which is cut
                        // to 5000 ms.
                        delaytime = wordName.length() * 300L;


                        if (delaytime < Constant.DELAY_MILLISECOND) {
                            delaytime = Constant.DELAY_MILLISECOND;
                        } else if (delaytime > 5000L) {
                            delaytime = 5000L;
                        }

                        Log.e("MusicService", wordName + " time:" + String.valueOf(delaytime) + "ms");
                        // The listener callback below runs at once, before the delayed broadcast.
                        mHandler.postDelayed(run, delaytime);


                        if (myCompletionListener != null) {
                            myCompletionListener.onCompletion();
                        }
                        Log.e("MusicPlay:", "播放完毕");
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        Log.i("Service", "onCreate````");

    }

    /**
     * 动态注册广播
     */
    public void registerReceiver() {
        // The same field is unregistered in onDestroy, so each registration is paired with that
        // cleanup.
        phoneReceiver = new PhoneReceiver();
        //创建IntentFilter对象
        IntentFilter filter = new IntentFilter();
        //指定BroadcastReceiver监听的Action
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        //注册BroadcastReceiver
        registerReceiver(phoneReceiver, filter);

    }

    /**
     * While playing, this returns the live position; otherwise it returns the last position saved
     * by pausePlay or movePlay.
     */
    public int getCurrent() {
        if (mMediaPlayer.isPlaying()) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return currentTime;
        }
    }

    public void movePlay(int current) {
        mMediaPlayer.seekTo(current);
        currentTime = current;
    }

    /**
     * Cancels a pending advance broadcast and marks the service paused; the player itself keeps
     * running.
     */
    public void setPause() {
        if (run != null) {
            mHandler.removeCallbacks(run);
        }

        isPause = true;
    }


    /**
     * Cancels a pending broadcast without setting isPause, so a later completion will still
     * broadcast.
     */
    public void setRemoveCallback() {

        if (run != null) {
            mHandler.removeCallbacks(run);
        }
    }


    /**
     * Loads the file named by voiceCode with the .mp3 suffix from the Youxuetong/English folder on
     * external storage, prepares it synchronously and starts it. Errors are only printed, so
     * playback simply does not begin. voiceCode is kept so that the call listener can replay it.
     */
    public void playMusic(String voiceCode) {

        isPause = false;
        this.voiceCode = voiceCode;
        try {
            // Reset returns the player to its idle state, which setDataSource requires, whatever
            // state the last clip left it in.
            mMediaPlayer.reset();
            mMediaPlayer
                    .setDataSource(Environment.getExternalStorageDirectory() + File.separator + "Youxuetong/English/"
                            + voiceCode + ".mp3");
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void resetPlayTimes() {
        playTimes = 0;
    }

    /**
     * On the second call for an item, the index advances and wraps from the last item to 0; for
     * example, with 3 words and index 2, the index becomes 0 and the count resets.
     */
    public void nextMusic() {
        playTimes++;
        if (playTimes==2){

            currentListItme++;
            if (currentListItme >= words.size()) {
                currentListItme = 0;
            }
            playTimes=0;
        }

        playMusic(words.get(currentListItme).getVoiceCode());
    }

    /**
     * Steps back at once, wrapping from 0 to the last item, and leaves playTimes untouched.
     */
    public void frontMusic() {
        Log.v("itme", currentListItme + "hree");
        currentListItme--;
        if (currentListItme < 0) {
            currentListItme = words.size() - 1;

        }
        playMusic(words.get(currentListItme).getVoiceCode());
    }

    public boolean isPlay() {

        return mMediaPlayer.isPlaying();
    }

    /**
     * Toggles playback, saving the position before pausing so that getCurrent can report it.
     */
    public void pausePlay() {
        if (mMediaPlayer.isPlaying()) {
            currentTime = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }

    }

    public void pauseMusic() {
        mMediaPlayer.pause();

    }

    /**
     * Acts only while playing; afterwards the reset in playMusic is what makes the player usable
     * again.
     */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mMediaPlayer.stop();
            }
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
        this.mMediaPlayer = mMediaPlayer;
    }

    public int getCurrentListItme() {
        return currentListItme;
    }

    public void setCurrentListItme(int currentListItme) {
        this.currentListItme = currentListItme;
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public List<EngWord> getWords() {
        return words;
    }

    public void setWords(List<EngWord> words) {
        this.words = words;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Service", "Received start id " + startId + ": " + intent);
        return START_STICKY; // run until explicitly stopped.
    }

    /**
     * Releases the player before unregistering the receiver that onCreate registered.
     */
    public void onDestroy() {
        super.onDestroy();
        Log.i("Service", "Destroy");
        if (mMediaPlayer != null) {

            mMediaPlayer.release();
        }

        unregisterReceiver(phoneReceiver);
    }


    /**
     * 拦截电话广播
     *
     * @ClassName: PhoneReceiver
     */
    public class PhoneReceiver extends BroadcastReceiver {
        private static final String TAG = "phoneRecever";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("action", "" + intent.getAction());
            setPause();
            //如果是拨打电话
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
                NoticeEventPhone_old ev = new NoticeEventPhone_old(new ParagraphActivity());
                //调用它的call方法
                ev.call();
                Log.e(TAG, "call OUT:" + phoneNumber);
            } else {//如果是来电
                //获得手机的telephonyManager
                TelephonyManager tManager = (TelephonyManager) context
                        .getSystemService(Service.TELEPHONY_SERVICE);
                //监听通话状态
                tManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        /**
         * 通话状态改变时暂停或恢复播放
         */
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // Ringing pauses the player, off-hook only logs, and idle replays the last clip
                // from its start, but only when isOrderReading is true.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        //暂停播放
                        try {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.i("接听", "" + incomingNumber);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // playMusic restarts the clip from its beginning, not from the saved
                        // position, and clears isPause.
                        if (isOrderReading) {
                            playMusic(voiceCode);
                        }

                        Log.i("挂断", "" + incomingNumber);
                        break;
                }
            }
        };
    }

    /**
     * Returns the enclosing service, so clients in the same process call its methods directly.
     */
    public class LocalBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

}
