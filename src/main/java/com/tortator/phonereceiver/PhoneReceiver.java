/*
 * Broadcast receiver that pauses a MediaPlayer when a phone call begins. Each broadcast first
 * notifies the optional IEventPhone through NoticeEventPhone. An outgoing-call intent pauses
 * playback at once. Any other action registers the listener field with the telephony service, so
 * that a later ringing state pauses playback.
 */
package com.tortator.phonereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneReceiver extends BroadcastReceiver {
    private static final String TAG = "phoneRecever";
    /**
     * Optional: only the two-argument constructor sets it, so it may be null.
     */
    private IEventPhone iEventPhone;
    private MediaPlayer mediaPlayer;
    public PhoneReceiver(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
    public PhoneReceiver(IEventPhone mIEventPhone,MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        this.iEventPhone = mIEventPhone;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("action",intent.getAction());
        if(iEventPhone != null) {
            new NoticeEventPhone(iEventPhone).call();
        }
        // Any action other than a new outgoing call is handled as a possible incoming call.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
            //如果是去电（拨出）

            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            // Pauses only when a player was supplied and is currently playing.
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            Log.e(TAG, "call OUT:" + phoneNumber);

        } else {

            //如果是来电
            TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // The same listener instance is registered on each such broadcast. Only RINGING acts
            // on the player; IDLE and OFFHOOK only log.
            tManager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);

        }

    }

    PhoneStateListener listener=new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("挂断", incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("接听", incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("响铃:来电号码",incomingNumber);
                    if(mediaPlayer != null && mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
                    break;

            }
        }

    };

}
