/*
 * A ClickableSpan for one sentence that restyles its text and reports which sentence was clicked
 * to a single shared View.OnClickListener.
 */
package com.valnolio.paragraph;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 
 * 类名：Clickable 功能描述：段落文字的监听处理
 */
public class Clickable extends ClickableSpan implements View.OnClickListener {
	private final View.OnClickListener mListener;
	/**
	 * Stored as an int and boxed into an Integer tag, so the listener must cast the tag back to
	 * Integer.
	 */
	private int index;

	public Clickable(View.OnClickListener l, int index) {
		mListener = l;
		this.index = index;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(Color.BLACK);// 设置句子的颜色
		ds.setUnderlineText(false); // 取消下划线
	}

	/*
	 * 监听事件：将句子索引放入tag后转交给外部监听器
	 */
	@Override
	public void onClick(View v) {
		v.setTag(index);
		mListener.onClick(v);
	}
}
