/*
 * Renders one item in a media list: its position, title, view count and update time, plus a
 * looping frame animation that marks the item now playing. setData stores the item and refreshes
 * the text. ifPlaying and ifPause then switch between the index number and the animation and
 * recolour the title. The animation is built once in the constructor and reused, so starting and
 * stopping only toggles the same drawable.
 */
package com.dorvovo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovo.bean.DorvoVoMedia;
import com.tortator.util.SelectorUtil;
import com.belrador.util.StringFormatUtils;
import com.altavio.youxuetong.R;

public class MediaView extends LinearLayout{
	
	private ImageView ivAnime;
	private TextView tvIndex;
	private TextView tvTitle;
	private TextView tvScanCount;
	private TextView tvUpdateTime;
	
	private DorvoVoMedia mMedia;
	private AnimationDrawable animation;
	private final static int ANIMATION_DURATION = 200;

	public MediaView(Context context) {
		this(context, null);
	}
	
	public MediaView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public MediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = View.inflate(context, R.layout.layout_media_view, this);
		// The background is a selector built from two flat drawables, one white and one light
		// tint, so the row's colour can follow its state.
		setBackgroundDrawable(SelectorUtil.getSelector(
				SelectorUtil.getDrawable(0, Color.parseColor("#ffffff"), 0, Color.parseColor("#ffffff")),
				SelectorUtil.getDrawable(0, Color.parseColor("#edf5f8"), 0, Color.parseColor("#f0f0f0"))));
		ivAnime = (ImageView) view.findViewById(R.id.iv_anime);
		tvIndex = (TextView) view.findViewById(R.id.tv_index);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvScanCount = (TextView) view.findViewById(R.id.tv_scanCount);
		tvUpdateTime = (TextView) view.findViewById(R.id.tv_updateTime);
		// Must run after ivAnime is found, because it installs the drawable on it.
		initAnimation();
	}
	
	/**
	 * Six frames at 200 ms each make a 1.2 s cycle, and setOneShot(false) makes it repeat until
	 * stopped.
	 */
	private void initAnimation(){
		animation = new AnimationDrawable();
		animation.setOneShot(false);
		animation.addFrame(getResources().getDrawable(R.drawable.edu_broadcast_gif_1), ANIMATION_DURATION);
		animation.addFrame(getResources().getDrawable(R.drawable.edu_broadcast_gif_2), ANIMATION_DURATION);
		animation.addFrame(getResources().getDrawable(R.drawable.edu_broadcast_gif_3), ANIMATION_DURATION);
		animation.addFrame(getResources().getDrawable(R.drawable.edu_broadcast_gif_4), ANIMATION_DURATION);
		animation.addFrame(getResources().getDrawable(R.drawable.edu_broadcast_gif_5), ANIMATION_DURATION);
		animation.addFrame(getResources().getDrawable(R.drawable.edu_broadcast_gif_6), ANIMATION_DURATION);
		ivAnime.setImageDrawable(animation);
	}
	
	public void setData(DorvoVoMedia data){
		mMedia = data;
		notifyDataSetChanged();
	}
	
	public DorvoVoMedia getData(){
		return mMedia;
	}
	
	/**
	 * Returns early when no item is set. The index is shown as the decimal text of getIndexInList,
	 * and the other fields are only overwritten when non-empty.
	 */
	private void notifyDataSetChanged(){
		if(mMedia == null){
			return;
		}
		tvIndex.setText(String.valueOf(mMedia.getIndexInList()));
		String title = mMedia.getTitle();
		if(!TextUtils.isEmpty(title)){
			tvTitle.setText(title);
		}
		String scanCount = mMedia.getScanCount();
		if(!TextUtils.isEmpty(scanCount)){
			String formatScanCount = StringFormatUtils.formatScanCount(scanCount);
			tvScanCount.setText(formatScanCount);
		}
		String updateTime = mMedia.getUpdateTime();
		if(!TextUtils.isEmpty(updateTime)){
			tvUpdateTime.setText(updateTime);
		}
	}

	/**
	 * The animation and the index are both hidden first, then exactly one is shown. Playing shows
	 * the running animation with a green title; otherwise the index shows with a dark title. The
	 * isRunning checks keep a running animation from being restarted.
	 */
	public void ifPlaying(boolean ifPlaying) {
		ivAnime.setVisibility(GONE);
		tvIndex.setVisibility(GONE);
		if(ifPlaying){
			tvTitle.setTextColor(Color.parseColor("#3cad6b"));
			ivAnime.setVisibility(VISIBLE);
			if(!animation.isRunning()){
				animation.start();
			}
		}else {
			tvTitle.setTextColor(Color.parseColor("#2b2b2b"));
			tvIndex.setVisibility(VISIBLE);
			if(animation.isRunning()){
				animation.stop();
			}
		}
	}

	/**
	 * Paused keeps the animation icon visible but stopped, so it freezes on its current frame. The
	 * title stays green and the index stays hidden.
	 */
	public void ifPause() {
		ivAnime.setVisibility(VISIBLE);
		if(animation.isRunning()){
			animation.stop();
		}
		tvIndex.setVisibility(GONE);
		tvTitle.setTextColor(Color.parseColor("#3cad6b"));
	}
	
}
