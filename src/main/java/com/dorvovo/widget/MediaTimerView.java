/*
 * Shows a time label with an icon and a count. setData stores and displays the time, and
 * ifSelected switches the icon and shows or hides the count.
 */
package com.dorvovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;

public class MediaTimerView extends LinearLayout{
	
	private TextView tvTimer;
	private ImageView imgTimer;
	private TextView tvTime;
	
	public MediaTimerView(Context context) {
		this(context, null);
	}
	
	public MediaTimerView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public MediaTimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = View.inflate(context, R.layout.layout_media_timer_view, this);
		tvTimer = (TextView) view.findViewById(R.id.tv_timer);
		imgTimer = (ImageView) view.findViewById(R.id.img_timer);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
	}

	private String time;
	
	public void setData(String time){
		// Kept so getData can return it; a null value is stored but leaves the label unchanged.
		this.time = time;
		notifyDataSetChanged();
	}
	
	public String getData(){
		return time;
	}
	
	private void notifyDataSetChanged(){
		if(time == null){
			return;
		}
		tvTimer.setText(time);
	}

	/**
	 * counts is written only when selected. INVISIBLE rather than GONE keeps tvTime's space, so
	 * the row does not shift when toggled.
	 */
	public void ifSelected(boolean ifSelected, String counts) {
		if(ifSelected){
			tvTime.setVisibility(VISIBLE);
			tvTime.setText(counts);
			imgTimer.setImageResource(R.drawable.ic_edu_broad_cast_time_selected);
		}else {
			tvTime.setVisibility(INVISIBLE);
			imgTimer.setImageResource(R.drawable.ic_edu_broad_cast_time_unselected);
		}
	}
	
}
