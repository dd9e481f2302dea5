/*
 * Builds a list row that pairs another user's incoming message with the current user's reply, as
 * voice or as text. Either constructor inflates item_remind into this layout, gives its root a
 * white/light-grey selector background and caches four child views. setReplyBundle then reads
 * string keys from a Bundle, looks both users up through DatabaseUtil, and fills the reply area
 * and the incoming-message area. A constructor must have run before setReplyBundle, because that
 * method uses the cached fields.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.UserServ;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.FaceConvertUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

/**
 * 私信回复和评论回复的条目视图
 *
 */
public class ReplyView extends RelativeLayout {
    private NormalItemView m_from          = null;   // 私信的消息体
    private TextView       m_toText        = null;   // 自己发出的文字
    private SoundButton    m_toSound       = null;   // 自己发出的语音
    /**
     * Hidden at the start of each setReplyBundle call; nothing shown here makes it visible again.
     */
    private TextView       m_ImgTxt        = null;

    public ReplyView(Context context) {
        super(context);

        LayoutInflater factory = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this RelativeLayout,
        // which is why findViewById on this view finds them below.
        factory.inflate(R.layout.item_remind, this, true);

        // Two solid rectangles, one filled with #ffffff and one with #f0f0f0, are combined by
        // SelectorUtil.getSelector into a StateListDrawable for the row background.
        Drawable nd = SelectorUtil.getDrawable(
                GradientDrawable.RECTANGLE,
                Color.parseColor("#ffffff"), 0,
                Color.parseColor("#ffffff"));
        Drawable pd = SelectorUtil.getDrawable(
                GradientDrawable.RECTANGLE,
                Color.parseColor("#f0f0f0"), 0,
                Color.parseColor("#f0f0f0"));
        StateListDrawable selector =
                SelectorUtil.getSelector(nd, pd);
        View root = findViewById(R.id.root);
        root.setBackgroundDrawable(selector);

        m_from = (NormalItemView) findViewById(R.id.replyRemind_from_msg);
        m_toText = (TextView) findViewById(R.id.replyRemind_to_msg);
        m_toSound = (SoundButton) findViewById(R.id.replyRemind_to_Sound);
        m_ImgTxt = (TextView) findViewById(R.id.imgtxt);
    }

    /**
     * Repeats the first constructor step for step, so any change to the inflation or the cached
     * views must be made in both.
     */
    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.item_remind, this, true);

        Drawable nd = SelectorUtil.getDrawable(
                GradientDrawable.RECTANGLE,
                Color.parseColor("#ffffff"), 0,
                Color.parseColor("#ffffff"));
        Drawable pd = SelectorUtil.getDrawable(
                GradientDrawable.RECTANGLE,
                Color.parseColor("#f0f0f0"), 0,
                Color.parseColor("#f0f0f0"));

        StateListDrawable selector =
                SelectorUtil.getSelector(nd, pd);
        View root = findViewById(R.id.root);
        root.setBackgroundDrawable(selector);

        m_from = (NormalItemView) findViewById(R.id.replyRemind_from_msg);
        m_toText = (TextView) findViewById(R.id.replyRemind_to_msg);
        m_toSound = (SoundButton) findViewById(R.id.replyRemind_to_Sound);
        m_ImgTxt = (TextView) findViewById(R.id.imgtxt);
    }

    /**
     * 设置回复的数据
     * @param bundle 包含回复的数据
     */
    public void setReplyBundle(Bundle bundle) {
        // Starts as the raw fromid, so if the database lookup returns null the sender's id is
        // shown as the name and the avatar stays an empty string.
        String fromUsername = bundle.getString("fromid");
        String fromListhead = "";
        // Falls back to UserServ.getUsername() when the lookup below returns null.
        String toUsername = UserServ.getUsername();

        //fromid: from的userid
        Bundle fromBundle = DatabaseUtil.getUserInfo(bundle.getString("fromid"));
        //获取到发出消息的用户
        if (fromBundle != null) {
            fromUsername = fromBundle.getString("username");
            fromListhead = fromBundle.getString("listhead");
        }

        Bundle toBundle = DatabaseUtil.getUserInfo(UserServ.getUsername());
        if (toBundle != null) {
            toUsername = toBundle.getString("username");
        }

        m_from.setAvatar(fromListhead);
        m_from.setTopRightText(DateUtil.getShorTime(bundle.getString("date")));

        m_ImgTxt.setVisibility(View.GONE);

        // The values "audioimage" and "audio" take the same steps; any other value, including a
        // missing key (null), takes the text branch.
        String contentType = bundle.getString("totype");

        if ("audioimage".equals(contentType)) {
            m_toSound.setVisibility(View.VISIBLE);
            m_toText.setText(toUsername + " : ");
            String mid = bundle.getString("tovoiceid");
            String type = bundle.getString("tovoicetype");

            // If IDType.fromString rejects the type with IllegalArgumentException, only the sound
            // button is hidden; the name prefix and duration are still set.
            try {
                m_toSound.setVoiceIdandType(mid, SoundButton.IDType.fromString(type));
            } catch (IllegalArgumentException e) {
                m_toSound.setVisibility(View.GONE);
            }
            m_toSound.setSoundSec(bundle.getString("toduration"));

        } else if ("audio".equals(contentType)) {
            m_toSound.setVisibility(View.VISIBLE);
            m_toText.setText(toUsername + " : ");
            String mid = bundle.getString("tovoiceid");
            String type = bundle.getString("tovoicetype");
            try {
                m_toSound.setVoiceIdandType(mid, SoundButton.IDType.fromString(type));
            } catch (IllegalArgumentException e) {
                m_toSound.setVisibility(View.GONE);
            }
            m_toSound.setSoundSec(bundle.getString("toduration"));

        } else {
            //=====================================================
            // 设置怎么回复的文字
            //=====================================================
            m_toSound.setVisibility(View.GONE);
            // The username prefix is part of the string passed to FaceConvertUtil, so it goes
            // through the same face conversion as the message text.
            String message = toUsername + " : " + bundle.getString("totext");

            m_toText.setText(FaceConvertUtil.getSpannedfromStr(message));
        }
        //=====================================================
        //设置从哪里来的信息
        //=====================================================
        m_from.setTopLeftText(fromUsername);

        // Only the exact value "audio" marks the incoming message as voice; "audioimage" in
        // fromtype is shown as text.
        boolean isAudio = "audio".equals(bundle.getString("fromtype"));
        m_from.setIsSound(isAudio);

        // Reads the flag back from m_from instead of using isAudio, so it reflects whatever
        // setIsSound stored.
        if (m_from.getIsSound()) {
            m_from.setSoundSec(bundle.getString("fromduration"));
            String mid = bundle.getString("fromvoiceid");
            String type = bundle.getString("fromvoicetype");
            try {
                m_from.setVoiceIdandType(mid, SoundButton.IDType.fromString(type));
            } catch (IllegalArgumentException e) {
                // After a rejected voice type the item is switched to non-sound, but the bottom
                // text is still hidden below and fromtext is not applied.
                m_from.setIsSound(false);
            }
            m_from.getBottomTextView().setVisibility(View.GONE);
        } else {
            // 设置对方评论的文字
            String from = bundle.getString("fromtext");
            // Text branch: the sender's text is shown in the bottom line, which is made visible
            // because an earlier voice binding may have hidden it.
            m_from.setBottomText(from);
            m_from.getBottomTextView().setVisibility(View.VISIBLE);
        }
    }
}
