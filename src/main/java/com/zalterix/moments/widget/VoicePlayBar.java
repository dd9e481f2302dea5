/*
 * Shows a voice-clip bar by inflating a fixed layout into this RelativeLayout and keeping
 * references to its play icon, delete icon, tip text, duration text and play container. The XML
 * constructor then applies styled attributes for visibility, backgrounds and text. Callers use the
 * getters for direct access, such as attaching listeners. The null-guarded setters change the same
 * child views at runtime.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;

/**
 * 
* @ClassName:  VoicePlayBar.class   
* @Description:语音播放类 
 */
public class VoicePlayBar extends RelativeLayout {
	// 播放语音文件按钮
	private ImageView imgPlay;
	// 删除语音文件按钮
	private ImageView imgBtnDel;
	// 语音文件提示区
	private TextView tvTip;
	// 显示语音文件长度
	private TextView tvDuration;
	/**
	 * Container around the play controls, hidden or shown as a whole by setRlPlayVisibility.
	 */
	private RelativeLayout rlPlay;

	/**
	 * Used when the bar is built in code, so no styled attributes are applied.
	 */
	public VoicePlayBar(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the layout's children descendants of the bar, so the
		// findViewById calls below can find them.
		layoutInflater.inflate(R.layout.widget_voice_play_bar, this, true);
		imgPlay = (ImageView) findViewById(R.id.img_voice_play);
		imgBtnDel = (ImageView) findViewById(R.id.img_btn_del);
		tvTip = (TextView) findViewById(R.id.txt_voice_tip);
		tvDuration = (TextView) findViewById(R.id.txt_duration);
		rlPlay = (RelativeLayout) findViewById(R.id.rl_voice);
	}

	/**
	 * The attributes are applied only after the child lookups, because initializeAttributes
	 * changes those views.
	 */
	public VoicePlayBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.widget_voice_play_bar, this, true);

		imgPlay = (ImageView) findViewById(R.id.img_voice_play);
		imgBtnDel = (ImageView) findViewById(R.id.img_btn_del);
		tvTip = (TextView) findViewById(R.id.txt_voice_tip);
		tvDuration = (TextView) findViewById(R.id.txt_duration);
		rlPlay = (RelativeLayout) findViewById(R.id.rl_voice);

		initializeAttributes(context, attrs);
	}

	public RelativeLayout getRlPlay() {
		return rlPlay;
	}

	/**
	 * 播放按钮
	 */
	public ImageView getImgPlay() {
		return imgPlay;
	}

	/**
	 * Each setter does nothing when the layout has no view with the matching id, because
	 * findViewById then returned null.
	 */
	public void setImgPlayResource(int resid) {
		if (imgPlay != null) {
			imgPlay.setImageResource(resid);
		}
	}

	public ImageView getImgBtnDel() {
		return imgBtnDel;
	}

	public void setImgBtnDelResource(int resid) {
		if (imgBtnDel != null) {
			imgBtnDel.setImageResource(resid);
		}
	}

	/**
	 * 按钮上显示的文字
	 * 
	 */
	public TextView getTvTip() {
		return tvTip;
	}

	public void setTvTipText(CharSequence text) {
		if (tvTip != null) {
			tvTip.setText(text);
		}
	}

	public void setTvTipTextBackgroundResource(int text) {
		if (tvTip != null) {
			tvTip.setBackgroundResource(text);
		}
	}

	/**
	 * 语音录制的时间
	 * 
	 */
	public TextView getTvDuration() {
		return tvDuration;
	}

	public void setTvDurationText(CharSequence text) {
		if (tvDuration != null) {
			tvDuration.setText(text);
		}
	}

	public void setTvDurationTextBackgroundResource(int text) {
		if (tvDuration != null) {
			tvDuration.setBackgroundResource(text);
		}
	}

	public void setImgPlayButtonBackgroundVisibility(int visable) {
		if (imgPlay != null) {
			imgPlay.setVisibility(visable);
		}
	}

	public void setImgDelButtonBackgroundVisibility(int visable) {
		if (imgBtnDel != null) {
			imgBtnDel.setVisibility(visable);
		}
	}

	public void setRlPlayVisibility(int visable) {
		if (rlPlay != null) {
			rlPlay.setVisibility(visable);
		}
	}

	/**
	 * Reads the VoicePlayBar styleable by raw index positions. A boolean defaults to true, so a
	 * view is hidden only when its flag is explicitly false. A resource id of 0 means no
	 * background was given.
	 */
	private void initializeAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayBar);

		if (imgPlay != null) {
			if (a.getBoolean(7, true) == false) {
				imgPlay.setVisibility(View.GONE);
			}

			int id = a.getResourceId(6, 0);
			if (id != 0) {
				imgPlay.setBackgroundResource(id);
			}
		}

		if (imgBtnDel != null) {
			if (a.getBoolean(5, true) == false) {
				imgBtnDel.setVisibility(View.GONE);
			}

			int id = a.getResourceId(5, 0);
			if (id != 0) {
				imgBtnDel.setBackgroundResource(id);
			}
		}

		if (tvTip != null) {
			CharSequence text = a.getText(9);
			// An empty or missing specific text falls back to the shared text at index 0.
			if (text == null || text.length() == 0) {
				// 未设置时使用通用的按钮文字
				text = a.getText(0);
			}
			// This runs even when both lookups return null, which replaces any text set in the
			// layout with empty text.
			tvTip.setText(text);
			int id = a.getResourceId(8, 0);
			if (id != 0) {
				tvTip.setBackgroundResource(id);
			}
		}

		if (tvDuration != null) {
			CharSequence text = a.getText(3);
			if (text == null || text.length() == 0) {
				text = a.getText(0);
			}
			tvDuration.setText(text);
			int id = a.getResourceId(2, 0);
			if (id != 0) {
				tvDuration.setBackgroundResource(id);
			}
		}

		// The TypedArray goes back to the system pool here and must not be read after this call.
		a.recycle();
	}

}
