/*
 * Inflates a guide overlay whose background comes from a styleable attribute and shows it until
 * the first tap. The dismissal is stored in shared preferences under the background resource ID
 * followed by a fixed suffix.
 */
package com.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.gartatra.util.SPUtils;
import com.altavio.youxuetong.R;

public class NoviceGuideLayout extends RelativeLayout {

	private RelativeLayout relativeLayoutNoviceGuide;
	private int resId;//ID号
	
	public NoviceGuideLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_novice_guide, this);
		relativeLayoutNoviceGuide = (RelativeLayout) findViewById(R.id.rl_novice_guide);
		// This must run before the preference lookup because it sets resId. Without attrs resId
		// stays 0, and every such layout then shares the key "0isShowNoviceGuide".
		initAttrbuteSet(context, attrs);
		// The default of true shows the overlay until a tap has stored false.
		if((boolean) SPUtils.get(context, resId+"isShowNoviceGuide", true)) {
			relativeLayoutNoviceGuide.setVisibility(View.VISIBLE);
		} else {
			relativeLayoutNoviceGuide.setVisibility(View.GONE);
		}
		relativeLayoutNoviceGuide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayoutNoviceGuide.setVisibility(View.GONE);
				SPUtils.put(context, resId+"isShowNoviceGuide", false);
			}
		});
	}
	
	public void  initAttrbuteSet(Context context, AttributeSet attrs){
		if(attrs == null) return;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.NoviceGuideLayout);
		if(relativeLayoutNoviceGuide!=null){
			// Reads attribute index 0 of the styleable, and 0 means none is set.
			resId = mTypedArray.getResourceId(0, 0);
			if(resId != 0) relativeLayoutNoviceGuide.setBackgroundResource(resId);
		}
	}
}
