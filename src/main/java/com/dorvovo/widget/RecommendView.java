/*
 * Builds a titled section listing recommended media groups, one MediaGroupView per group added to
 * llContent. Item clicks are forwarded to an OnMediaItemClickListener with the clicked group. The
 * three-argument setData also shows a "more" area with caller-supplied text and click handler.
 */
package com.dorvovo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovo.bean.DorvoVoMediaGroup;
import com.dorvovo.bean.DorvoVoRecommendMediaGroup;
import com.altavio.youxuetong.R;

public class RecommendView extends LinearLayout {

	private TextView tvTitle;
	private View llMore;
	private TextView tvMore;
	private LinearLayout llContent;

	private DorvoVoRecommendMediaGroup mExec;

	public RecommendView(Context context) {
		this(context, null);
	}

	public RecommendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecommendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = View.inflate(context, R.layout.layout_recommend_view, this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llMore = view.findViewById(R.id.ll_more);
		tvMore = (TextView) view.findViewById(R.id.tv_more);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
	}

	public void setData(DorvoVoRecommendMediaGroup exec) {
		mExec = exec;
		String name = exec.getName();
		if (!TextUtils.isEmpty(name)) {
			tvTitle.setText(name);
		}
		// Each click handler captures its own group and reads listener only when clicked. The
		// listener may therefore be set before or after setData, and a null listener makes clicks
		// do nothing.
		for (final DorvoVoMediaGroup data : mExec.getRecommentGroupList()) {
			MediaGroupView mediaGroupView = new MediaGroupView(getContext());
			mediaGroupView.setData(data);
			llContent.addView(mediaGroupView);
			mediaGroupView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onMediaItemClick(data);
					}
				}
			});
		}
	}
	
	/**
	 * Works like the single-argument form, and also makes llMore visible and wires moreClick to
	 * it.
	 */
	public void setData(DorvoVoRecommendMediaGroup exec, String moreText, OnClickListener moreClick){
		mExec = exec;
		String name = exec.getName();
		if (!TextUtils.isEmpty(name)) {
			tvTitle.setText(name);
		}
		llMore.setVisibility(VISIBLE);
		llMore.setOnClickListener(moreClick);
		tvMore.setText(moreText);
		for (final DorvoVoMediaGroup data : mExec.getRecommentGroupList()) {
			MediaGroupView mediaGroupView = new MediaGroupView(getContext());
			mediaGroupView.setData(data);
			llContent.addView(mediaGroupView);
			mediaGroupView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onMediaItemClick(data);
					}
				}
			});
		}
	}
	
	/**
	 * Shared by every item handler created in either setData.
	 */
	private OnMediaItemClickListener listener;

	public void setOnMediaItemClickListener(OnMediaItemClickListener l){
		listener = l;
	}
	
	public interface OnMediaItemClickListener{
		void onMediaItemClick(DorvoVoMediaGroup media);
	}
}
