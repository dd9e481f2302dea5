/*
 * Plays the app's short prompt sounds and vibration, and requests or releases audio focus. The
 * sound clips are loaded once into a shared SoundPool and looked up by the type constants. recvMsg
 * chooses sound, vibration or neither from the system ringer mode, the caller's notify_flag and
 * the user's prompt settings. The focus methods work on one lazily created instance, which fetches
 * its AudioManager when needed and drops it when focus is released.
 */
package com.app.util;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.app.activity.setting.AppSetting;
import com.app.core.MyApplication;
import com.altavio.youxuetong.R;

import java.util.HashMap;
import java.util.Map;

public class AudioUtil {

    private static AudioUtil util;
    /**
     * Shared by all callers and allows up to five streams at once, so overlapping prompts can play
     * together.
     */
    private static final SoundPool sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    public static final Integer MSG_SOUND = 0;
    public static final Integer PUSH_SOUND = 1;
    public static final Integer CHAT_RECORD_SOUND = 2;
    public static final Integer MSG_SEND_SOUND = 3;
    /**
     * Maps each type constant to the sample ID that SoundPool returned; it stays null until
     * initSounds runs.
     */
    private static Map<Integer, Integer> sounds = null;
    private static final AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    private static final Vibrator vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
    /**
     * Held as a float so the volume division gives a fraction between 0 and 1 instead of integer
     * 0.
     */
    private static final float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    /**
     * Vibration timing in milliseconds, alternating wait and vibrate: 100 off, 400 on, 100 off,
     * 400 on. It plays once because the repeat index passed is -1.
     */
    private static long[] pattern = new long[]{100l, 400l, 100l, 400l};

    AudioManager mAudioManager;

    /**
     * Kept as a field because abandonAudioFocus needs the same listener object to release the
     * request.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private AudioUtil() {
    }

    public static AudioUtil getInstance() {
        if (util == null) {
            util = new AudioUtil();
        }
        return util;
    }

    /**
     * Replaces the stored AudioManager on every call, even when the instance already exists.
     */
    public static AudioUtil getInstance(final AudioManager mAudioManager) {
        if (util == null) {
            util = new AudioUtil();
        }
        util.mAudioManager = mAudioManager;
        return util;
    }

    public void requestAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager != null) {
            // Earphone mode requests focus on the voice-call stream and otherwise on the music
            // stream; both are transient gains.
            if (AppSetting.getInstance().isEarphoneMode()) {
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    public void loseAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            // Cleared so the next requestAudioFocus fetches a fresh AudioManager from the
            // application.
            mAudioManager = null;
        }
    }

    public static void initSounds() {
        // Loads only once; later calls keep the existing sample IDs.
        if (sounds == null) {
            sounds = new HashMap<Integer, Integer>();
            sounds.put(MSG_SOUND, sp.load(MyApplication.getInstance(), R.raw.message, 1));
            sounds.put(PUSH_SOUND, sp.load(MyApplication.getInstance(), R.raw.push, 1));
            sounds.put(CHAT_RECORD_SOUND, sp.load(MyApplication.getInstance(), R.raw.chat_reocrd, 1));
            sounds.put(MSG_SEND_SOUND, sp.load(MyApplication.getInstance(), R.raw.sent_message, 1));
        }
    }

    public static void playRecordSound() {
        if (sounds == null) {
            initSounds();
        }
        // Scales by the current music volume, e.g. level 5 of a maximum of 15 gives 0.33 on both
        // channels.
        float volumn = am.getStreamVolume(AudioManager.STREAM_MUSIC) / audioMaxVolumn;
        sp.play(sounds.get(CHAT_RECORD_SOUND), volumn, volumn, 1, 0, 1f);
    }

    public static void recvMsg(final int sound_type, final boolean notify_flag) {
        if (sounds == null) {
            initSounds();
        }
        float volumn;
        // Silent mode, and any other ringer mode, produces neither sound nor vibration.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                volumn = am.getStreamVolume(AudioManager.STREAM_MUSIC) / audioMaxVolumn;
                // With notify_flag set, sound and vibration are each gated by the user's prompt
                // settings; without it, both always fire.
                if (notify_flag) {
                    if (AppSetting.getInstance().isSoundPromptOpened()) {
                        sp.play(sounds.get(sound_type), volumn, volumn, 1, 0, 1f);
                    }
                    if (AppSetting.getInstance().isShakePromptOpened()) {//震动
                        // In normal ringer mode the sent-message type never vibrates.
                        if (sound_type != MSG_SEND_SOUND) {
                            vibrator.vibrate(pattern, -1);
                        }
                    }
                } else {
                    sp.play(sounds.get(sound_type), volumn, volumn, 1, 0, 1f);
                    if (sound_type != MSG_SEND_SOUND) {
                        vibrator.vibrate(pattern, -1);
                    }
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (notify_flag) {
                    if (AppSetting.getInstance().isShakePromptOpened()) {
                        vibrator.vibrate(pattern, -1);
                    }
                } else {
                    vibrator.vibrate(pattern, -1);
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                break;
        }
    }
}
