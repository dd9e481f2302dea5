package com.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.MyApplication;
import com.app.util.DisplayUtil;
import com.app.util.FaceConvertUtil;
import com.app.util.ImageUtil;
import com.app.util.StringUtils;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * List row view with avatar, top-left, top-right and bottom text, sex/age badge, sound button and
 * unread count; setters cache the last string so repeated binds skip setText.
 */
public class NormalItemView extends RelativeLayout {

	private boolean isSound = false; // 是否显示声音按钮
	private boolean isPlay = false; // 是否正在播放
	private int m_iMsg = 0;
	/* 以下缓存数据以尽量减少setText调用，提高效率 */
	private String m_strLeft = null; // 左边文字
	private String m_strBottom = null; // 底部文字
	private String m_strRight = null; // 右边文字
	private TextView m_TopLeftText; // 左顶部Text
	private TextView m_BottomText; // 底部Text
	private TextView m_TopRightText; // 右顶部Text
	private RoundImageView m_ivAvatar; // 头像
	private ImageView m_ivSex; // 性别
	private TextView m_Age; // 年龄
	private ImageView m_ivBusiness; // 商家标识
	private SoundButton m_ivSound; // 声音按钮
	private TextView m_msgNum; // 消息数字
	private View mVSex_Age;
	private View mVarrow = null;
	private View mVBorder = null;
	private View mVRoot = null;
	private RelativeLayout ly_TimeDistance;
	private TextView tv_Time;
	private TextView tv_Distance;
	private int availableTextWidth = 0;

	/**
	 * Avatar options for group type "3" student members; the same drawable covers empty URL,
	 * loading and failure, decoded as RGB_565 with memory and disk caching.
	 */
	DisplayImageOptions defaultStuHeadOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_group_head_stu) // resource
			// or
			// drawable
			.showImageOnLoading(R.drawable.default_group_head_stu) // resource
			// or
			// drawable
			.showImageOnFail(R.drawable.default_group_head_stu) // resource or
			// drawable
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	/**
	 * Same as the student options but falls back to the teacher default head.
	 */
	DisplayImageOptions defaultTeaHeadOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_group_head_tea) // resource
			// or
			// drawable
			.showImageOnLoading(R.drawable.default_group_head_tea) // resource
			// or
			// drawable
			.showImageOnFail(R.drawable.default_group_head_tea) // resource or
			// drawable
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	/**
	 * Fallback options for groups whose type is not "3".
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_group_head) // resource or
			// drawable
			.showImageOnLoading(R.drawable.default_group_head) // resource or
			// drawable
			.showImageOnFail(R.drawable.default_group_head) // resource or
			// drawable
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	public NormalItemView(Context context) {
		super(context);
		init(context);
	}

	public NormalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_normal_tem, this,
				true);

		mVRoot = findViewById(R.id.root);
		// Pressed state is light grey #f0f0f0, otherwise white.
		StateListDrawable d = SelectorUtil.getSelector(SelectorUtil
				.getDrawable(0, Color.parseColor("#ffffff"), 0,
						Color.parseColor("#ffffff")), SelectorUtil.getDrawable(
				0, Color.parseColor("#f0f0f0"), 0, Color.parseColor("#f0f0f0")));
		mVRoot.setBackgroundDrawable(d);

		m_ivAvatar = (RoundImageView) findViewById(R.id.ivAvatar);

		mVSex_Age = findViewById(R.id.lySex_Age);
		m_ivBusiness = (ImageView) findViewById(R.id.business);
		m_ivSex = (ImageView) findViewById(R.id.sex);
		m_Age = (TextView) findViewById(R.id.tvAge);
		m_ivSound = (SoundButton) findViewById(R.id.sound);
		m_TopLeftText = (TextView) findViewById(R.id.tvName);
		m_BottomText = (TextView) findViewById(R.id.tvText);
		m_TopRightText = (TextView) findViewById(R.id.tvTime);
		ly_TimeDistance = (RelativeLayout) findViewById(R.id.lyTime_Diatance);
		tv_Time = (TextView) findViewById(R.id.persontime);
		tv_Distance = (TextView) findViewById(R.id.persondistance);

		m_msgNum = (TextView) findViewById(R.id.msg_num);

		mVarrow = findViewById(R.id.arrow);
		mVBorder = findViewById(R.id.border);

		// Runs once after the bottom text first gets a width, trimming its current text to fit
		// with an ellipsis.
		m_BottomText.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// availableTextWidth stays 0 until measured, so the trim happens only
						// once; width 0 means layout has not happened yet.
						if (availableTextWidth == 0
								&& m_BottomText.getWidth() > 0) {
							TextPaint tp = m_BottomText.getPaint();
							int paddingLeft = m_BottomText.getPaddingLeft();
							int paddingRight = m_BottomText.getPaddingRight();
							// Reserves room for three characters, e.g. 14px text on a 300px view
							// with 10px padding each side leaves 300 - 20 - 42 = 238px.
							int size = (int) tp.getTextSize() * 3;
							availableTextWidth = m_BottomText.getWidth()
									- paddingLeft - paddingRight - size;
							CharSequence elidedText = TextUtils.ellipsize(
									m_BottomText.getText(), tp,
									availableTextWidth, TextUtils.TruncateAt.END);
							m_BottomText.setText(elidedText);
							// removeOnGlobalLayoutListener exists only from API 16; older devices
							// need the older, differently named method.
							if (Build.VERSION.SDK_INT >= 16) {
								m_BottomText.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								m_BottomText.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
						}

					}
				});
	}


	/**
	 * Only false changes anything: it shows the border and pads top and sides by 8dp with no
	 * bottom padding; true leaves the view as it was.
	 */
	public void setIsMsgItem(boolean b) {
		int padding = DisplayUtil.dip2px(8);
		if (!b) {
			mVBorder.setVisibility(View.VISIBLE);
			mVRoot.setPadding(padding, padding, padding, 0);
		}
	}

	public void setDrawRound(boolean b) {
		m_ivAvatar.setDrawRound(b);
	}

	public void showSex() {
		mVSex_Age.setVisibility(View.VISIBLE);
	}

	public void showBusiness() {
		m_ivBusiness.setVisibility(View.VISIBLE);
	}

	public void setAvatar(int res) {
		m_ivAvatar.setImageResource(res);
	}

	/**
	 * An empty URL shows a built-in round default bitmap instead of loading anything.
	 */
	public void setAvatar(String url) {
		if (StringUtils.isEmpty(url))
			m_ivAvatar.setImageBitmap(ImageUtil.getRoundDefaultBitmap(6));
		else
			ImageLoader.getInstance().displayImage(url, m_ivAvatar,
					MyApplication.getInstance().getDefaultHeadOptions());
	}

	/**
	 * recordInfo must not be null; groupType "3" picks teacher or student defaults by
	 * groupMemberType "1", any other type uses the generic group head.
	 */
	public void setGroupAvatar(String url, Bundle recordInfo) {
		if (StringUtils.isEmpty(url)) {
			if ("3".equals(recordInfo
					.getString("groupType"))) {
				if ("1".equals(recordInfo
						.getString("groupMemberType"))) {
					m_ivAvatar.setImageResource(R.drawable.default_group_head_tea);
				} else {
					m_ivAvatar.setImageResource(R.drawable.default_group_head_stu);
				}
			} else {
				m_ivAvatar.setImageResource(R.drawable.default_group_head);
			}
		} else {
			if ("3".equals(recordInfo
					.getString("groupType"))) {
				if ("1".equals(recordInfo
						.getString("groupMemberType"))) {
					ImageLoader.getInstance().displayImage(url, m_ivAvatar,
							defaultTeaHeadOptions);
				} else {
					ImageLoader.getInstance().displayImage(url, m_ivAvatar,
							defaultStuHeadOptions);
				}
			} else {
				ImageLoader.getInstance().displayImage(url, m_ivAvatar, options);
			}
		}
	}

	/**
	 * Null is ignored and the old text kept; equal text skips the costly face-span conversion.
	 */
	public void setTopLeftText(String s) {
		if (s != null && !s.equals(m_strLeft)) {
			m_TopLeftText.setText(FaceConvertUtil.getSpannedfromStr(s));
			m_strLeft = s;
		}
	}

	/**
	 * Empty input always clears the view but leaves m_strBottom unchanged, so setting the previous
	 * string again afterwards is skipped and the view stays blank.
	 */
	public void setBottomText(String s) {
		if (StringUtils.isEmpty(s)) {
			m_BottomText.setText("");
		} else if (!s.equals(m_strBottom)) {
			// For this exact 4-character marker, characters 1 to 3 (the two inside the brackets)
			// are coloured red.
			if (s.equals("[消息]")) {
				SpannableString spannableStr = new SpannableString(s);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						Color.RED);
				spannableStr
						.setSpan(redSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				m_BottomText.setText(spannableStr);
			} else
				m_BottomText.setText(FaceConvertUtil.getSpannedfromStr(s));
			m_strBottom = s;
		}
	}

	public void setTopRightText(String s) {
		if (s != null && !s.equals(m_strRight)) {
			m_TopRightText.setText(s);
			m_strRight = s;
		}
	}

	/**
	 * No caching here, so this overload does not update m_strRight.
	 */
	public void setTopRightText(CharSequence l) {
		m_TopRightText.setText(l);
	}

	public void setTimeDistanceVisible(boolean bVisible) {
		ly_TimeDistance.setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Null or empty keeps the previous time text rather than clearing it.
	 */
	public void setTimeText(String t) {
		if (t != null && !t.equals("")) {
			tv_Time.setText(t);
		}
	}

	public void setTimeText(CharSequence t) {
		tv_Time.setText(t);
	}

	/**
	 * Null or empty keeps the previous distance text rather than clearing it.
	 */
	public void setDistanceText(String d) {
		if (d != null && !d.equals("")) {
			tv_Distance.setText(d);
		}
	}

	public void setDistanceText(CharSequence d) {
		tv_Distance.setText(d);
	}

	public ImageView getAvatar() {
		return m_ivAvatar;
	}

	/**
	 * true selects the male icon and blue age colour, false female and pink; an empty age leaves
	 * the old age text.
	 */
	public void setSex_Age(boolean b, String age) {
		if (!StringUtils.isEmpty(age))
			m_Age.setText(age + "岁");
		if (b) {
			m_ivSex.setImageResource(R.drawable.ic_male);
			m_Age.setTextColor(Color.rgb(99, 139, 211));
		} else {
			m_ivSex.setImageResource(R.drawable.ic_female);
			m_Age.setTextColor(Color.rgb(242, 79, 129));
		}
	}

	public void setIsSound(boolean b) {
		if (isSound != b) {
			isSound = b;
			if (b)
				m_ivSound.setVisibility(View.VISIBLE);
			else
				m_ivSound.setVisibility(View.GONE);
		}
	}

	public boolean getIsSound() {
		return isSound;
	}

	public void setSoundSec(String sec) {
		m_ivSound.setSoundSec(sec);
	}

	public void setVoice64(String voice64, String extra) {
		m_ivSound.setVoice64(voice64, extra);
	}

	public void setVoiceIdandType(String voiceId, SoundButton.IDType type) {
		m_ivSound.setVoiceIdandType(voiceId, type);
	}

	public boolean IsPlay() {
		return isPlay;
	}

	public TextView getBottomTextView() {
		return m_BottomText;
	}

	/**
	 * Zero or negative hides the badge; exactly 100 shows "99+", while other values are shown as
	 * given.
	 */
	public void setMsgNum(int i) {
		if (m_iMsg != i) {
			m_iMsg = i;
			if (i > 0) {
				m_msgNum.setVisibility(View.VISIBLE);
				m_msgNum.setText("" + (i == 100 ? "99+" : (i + "")));
			} else
				m_msgNum.setVisibility(View.GONE);
		}
	}
}
