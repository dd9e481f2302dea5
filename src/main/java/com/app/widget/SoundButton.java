/*
 * Shows a voice-message button: a duration label padded by clip length, and a speaker icon that
 * animates while a clip plays. A click plays audio from one of three sources, in order: Base64
 * data given through setVoice64, data stored locally under voiceid, or an IQ request sent to the
 * server. Playback goes through the shared SpeexPlayer instance, whose stop callback ends the
 * animation and forwards the id to the optional PlayStateChangedListener. playingdId ties the
 * animation to the id being played, so a button rebound to that same id resumes animating. A long
 * press toggles the app-wide earphone/speaker setting and announces it in a toast.
 */
package com.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.setting.AppSetting;
import com.app.core.CommonIQ;
import com.app.core.UserServ;
import com.app.listener.PlayStateChangedListener;
import com.app.util.DatabaseUtil;
import com.app.util.StringUtils;
import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexStopListener;
import com.altavio.youxuetong.R;

import org.jivesoftware.smack.packet.IQ;

/**
 * 声音按钮控件
 * 显示播放动画，点击响应播放事件
 *
 */
public class SoundButton extends LinearLayout {

    private boolean hasBackground = true;    // 是否有背景色
    private boolean leftAnim = true;        // 播放动画方向，true：左侧布局，false：右侧布局
    private String voiceid;                // 音频消息id
    private String msgId;                // 音频消息id

    /**
     * 音频消息体（Base64）
     */
    private String voice64 = null;

    /**
     * Its constant names are written as the type attribute of the voice request; fromString falls
     * back to appeal when valueOf throws for an unknown or null name.
     */
    public enum IDType {
        appeal,
        comment,
        ;
        public static IDType fromString(String str) {
            try {
                return valueOf(str);
            } catch (Exception e) {
                return appeal;
            }
        }
    }

    private IDType voicetype;        // 音频的类型


    private Context mContext = null;
    private AnimationDrawable animationDrawable = null;
    private Handler handler = null;
    private boolean autoMode = true;    // 长按时是否在扬声器和听筒间切换
    /**
     * Set to true only inside the runnable that startAnim posts, so it can still read false just
     * after startAnim returns.
     */
    private boolean isplaying = false;

    private LinearLayout soundbtn = null;
    private ImageView m_image = null;
    private TextView m_text = null;

    private OnClickListenerImp m_SoundBtnClick = null;

    private PlayStateChangedListener mPlayStateChangedListener = null;
    /**
     * Ends the animation when it is told playback has stopped; start events are ignored.
     */
    private PlayStateChangedListener playStateChanged = new PlayStateChangedListener() {
        @Override
        public void OnPlayStop(String id) {
            stopAnim();
        }

        @Override
        public void onPlayStart(boolean ucomemsg, String id) {
        }
    };

    private String playingdId;//正在播放的  Id(如果多个地方有这个ID，会同时播放)
    private boolean isComeMsg;
    /**
     * When set, clicks are ignored while it reports that it is recording.
     */
    private ChatInputArea chatInputArea;

    public void setChatInputArea(ChatInputArea chatInputArea) {
        this.chatInputArea = chatInputArea;
    }

    public SoundButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SoundButton(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initAttr(context, attr);
        init();
    }

    /**
     * Reads the styleable by index: 0 gives hasBackground and 1 gives leftAnim, both defaulting to
     * true. It must run before init, which picks the layout from leftAnim.
     */
    private void initAttr(Context context, AttributeSet attr) {
        if (null != attr) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.SoundButton);
            if (a != null) {
                hasBackground = a.getBoolean(0, true);
                leftAnim = a.getBoolean(1, true);
            }
            a.recycle();
        }
    }

    private void init() {
        // The left and right layouts must both provide soundbtn, ib_image and ib_text, because the
        // lookups below cast without null checks.
        if (leftAnim) {
            LayoutInflater factory = LayoutInflater.from(mContext);
            factory.inflate(R.layout.sound_button_left, this, true);
        } else {
            LayoutInflater factory = LayoutInflater.from(mContext);
            factory.inflate(R.layout.sound_button_right, this, true);
        }

        soundbtn = (LinearLayout) findViewById(R.id.soundbtn);
        if (hasBackground)
            soundbtn.setBackgroundResource(R.drawable.shape_sound_button);

        m_image = (ImageView) findViewById(R.id.ib_image);
        m_text = (TextView) findViewById(R.id.ib_text);
        m_text.setSingleLine(true);

        setClickable(true);
        setFocusable(true);
        m_SoundBtnClick = new OnClickListenerImp();
        setOnClickListener(m_SoundBtnClick);

        handler = new Handler();
        // toast出现的位置
        final int top = mContext.getResources().getDimensionPixelSize(R.dimen.topbar_top) + mContext.getResources().getDimensionPixelSize(R.dimen.topbar_bottom);

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when automatic switching is
                // off.
                if (!autoMode) return false;

                // Flips the global setting first, then reads it back, so the icon and text
                // describe the new mode.
                AppSetting.getInstance().setEarphoneMode(!AppSetting.getInstance().isEarphoneMode());

                String str = null;
                ImageView imageView = new ImageView(mContext);
                if (AppSetting.getInstance().isEarphoneMode()) {
                    imageView.setImageResource(R.drawable.earpiece);
                    str = "已切换至听筒播放模式";
                } else {
                    imageView.setImageResource(R.drawable.speaker);
                    str = "已切换至扬声器播放模式";
                }
                Toast toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
                LinearLayout linearLayout = (LinearLayout) toast.getView();
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The icon is inserted at index 0 at 45×45 px, so it sits to the left of the toast
                // message in the now horizontal layout.
                linearLayout.addView(imageView, 0, new LinearLayout.LayoutParams(45, 45));
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, top);
                toast.show();

                return true;
            }
        });
    }

    /**
     * 当窗口可见状态变化时被调用
     */
    protected void onWindowVisibilityChanged(int visibility) {

        // Only GONE triggers a stop, and the shared player is stopped only when this button's
        // animation is marked as playing.
        if (View.GONE == visibility) {
            if (isplaying && SpeexPlayer.getInstance().isPlaying())
                SpeexPlayer.getInstance().stop();
            stopAnim();
        }

        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 设置音频资源ID，用于音频播放
     *
     * @param mediaid 音频资源ID
     */
    public void setVoiceIdandType(String mediaid, IDType type) {
        // An empty id, or the id already bound, returns at once, so rebinding the same id keeps
        // the current data and animation.
        if (StringUtils.isEmpty(mediaid) || mediaid.equals(this.voiceid)) {
            return;
        }

        this.voiceid = mediaid;
        this.voicetype = type;
        this.voice64 = null;
        //如果现在正在播放的是这个id，开启播放动画
        if (mediaid.equals(playingdId)) {
            startAnim();
        } else {
            stopAnim();
        }
    }

    /**
     * msgId:这次操作的id
     * voice64:语音的byte64
     *
     * @param msgId 消息id
     * @param data  消息体
     */
    public void setVoice64(String msgId, String data) {
        // voiceid is cleared first, so playSound's fallbacks that use voiceid see null for this
        // button.
        this.voiceid = null;
        if (StringUtils.isEmpty(msgId) || msgId.equals(this.voice64)) {
            stopAnim();
            return;
        }
        if (msgId.equals(playingdId)) {
            startAnim();
        } else {
            stopAnim();
        }
        // Assigned only after the animation choice, and only when msgId is not empty.
        this.msgId = msgId;
        this.voice64 = data;

    }

    public void setIsComeMsg(boolean isComeMsg) {
        this.isComeMsg = isComeMsg;
    }

    public void setPlayStateChangedListener(PlayStateChangedListener l) {
        mPlayStateChangedListener = l;
    }

    public boolean hasPlayStateChangedListener() {
        return mPlayStateChangedListener != null;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    /**
     * Unpadded label, e.g. 5 gives 5".
     */
    public void setSoundSec(int sound_sec) {
        if (null == m_text) {
            return;
        }

        m_text.setText(sound_sec + "\"");
    }

    /**
     * Pads the label with spaces so longer clips look wider. For i from 0 to secInt−1, each even i
     * below 14 adds a space (at most 7), and from 14 on each multiple of 3 adds one, stopping
     * after i = 45 (at most 18 in all). E.g. "5" adds spaces at 0, 2 and 4, giving 3; "20" gives 7
     * + 2 = 9. Text that does not parse leaves no padding.
     */
    public void setSoundSec(String sound_sec) {
        if (null == m_text) {
            return;
        }

        int secInt = 0;
        String wsf = "";
        try {
            secInt = Integer.parseInt(sound_sec);

            for (int i = 0; i < secInt; i++) {
                if (i < 14) {
                    if (i % 2 == 0)
                        wsf += " ";
                } else if (i % 3 == 0)
                    wsf += " ";
                if (i == 45)
                    break;
            }
        } catch (Exception e) {
        }

        // The left layout puts the padding before the number, the right layout after it.
        if (leftAnim) {
            m_text.setText(wsf + sound_sec + '"');
        } else {
            m_text.setText(sound_sec + '"' + wsf);
        }
    }

    /**
     * playingdId is always cleared. The icon is reset only when an animation is running, and the
     * reset is posted through handler so it runs on the thread that built the view.
     */
    public void stopAnim() {
        playingdId = null;
        if (animationDrawable != null) {
            Log.d("SoundButton", "stopAnim");
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (leftAnim)
                            m_image.setBackgroundResource(R.drawable.voice_left_3);
                        else
                            m_image.setBackgroundResource(R.drawable.voice_right_3);
                    }
                });

                animationDrawable = null;
            }
            isplaying = false;
        }
    }

    /**
     * The background is changed to the animation resource and read back as an AnimationDrawable,
     * so anim_sound_left and anim_sound_right must be animation lists. The work is posted to the
     * view's own queue.
     */
    public void startAnim() {
        if (isplaying)
            return;

        post(new Runnable() {
            @Override
            public void run() {
                if (leftAnim)
                    m_image.setBackgroundResource(R.drawable.anim_sound_left);
                else
                    m_image.setBackgroundResource(R.drawable.anim_sound_right);

                animationDrawable = (AnimationDrawable) m_image.getBackground();
                isplaying = true;
                animationDrawable.start();
            }
        });
    }

    /**
     * Clicks are ignored while the linked ChatInputArea is recording.
     */
    private class OnClickListenerImp implements OnClickListener {
        public void onClick(View v) {
            if (null != chatInputArea) {
                if (chatInputArea.getIsRecording()) {

                } else {
                    playSound();
                }
            } else {
                playSound();
            }
        }
    }

    /**
     * The listener is told of the start with msgId before anything else, even when this click ends
     * up stopping playback.
     */
    public void playSound() {
        if (mPlayStateChangedListener != null) {
            mPlayStateChangedListener.onPlayStart(isComeMsg, msgId);
        }

        // A second click while this button is animating and the player is playing acts as a stop
        // toggle.
        if (isplaying && SpeexPlayer.getInstance().isPlaying()) {
            SpeexPlayer.getInstance().stop();
            return;
        }

        startAnim();
        // Starts as msgId and is replaced by voiceid when the data comes from the database.
        playingdId = msgId;
        if (voice64 == null || voice64.length() == 0) {
            // The database result is kept in voice64, so the next click skips the lookup.
            voice64 = DatabaseUtil.getVoice(voiceid);
            playingdId = voiceid;
        }
        if (voice64 != null && voice64.length() > 0) {
            // The Base64 text is decoded to raw bytes and handed to the player under the id msgId.
            byte[] bitg = Base64.decode(voice64, Base64.DEFAULT);
            SpeexPlayer sPlayer = SpeexPlayer.getInstance();
            sPlayer.setId(msgId);
            sPlayer.setBuffer(bitg);
            sPlayer.setSpeexStopListener(new SpeexStopListener() {

                @Override
                public void onStop(String id) {
                    stopAnim();
                    if (mPlayStateChangedListener != null) {
                        mPlayStateChangedListener.OnPlayStop(id);
                    }
                }
            });
            sPlayer.startPlay();
        } else if (voiceid != null && voiceid.length() > 0) {
            // Nothing is stored locally, so the clip is requested from the server and the
            // animation started above keeps running.
            getVoice(voiceid, voicetype);
        } else {
            // Nothing to play, so the animation just started is stopped again.
            stopAnim();
        }
    }

    private void getVoice(String voiceId, IDType type) {
        UserServ.getInstance(mContext).sendPacket(createiq(voiceId, type));
    }

    /**
     * Builds a GET query from the current user's address, e.g. type comment and id "42" give
     * <voiceid type="comment">42</voiceid>. The packet id is taken from the voiceid field;
     * getVoice is only called with voiceid, so the two are equal.
     */
    private IQ createiq(String idStr, IDType type) {
        IQ result;

        String strIq = "<query xmlns=\"com:youxuetong:voice\" >" +
                "<voiceid type=\""
                + type +
                "\">" +
                idStr +
                "</voiceid>" +
                "</query>";
        result = new CommonIQ(strIq);
        result.setType(IQ.Type.GET);
        result.setFrom(UserServ.getUsername() + "@im-server.example");
        result.setTo("im-server.example");
        result.setPacketID(voiceid);

        return result;
    }
}
