/*
 * FrameLayout with the standard view constructors plus one that keeps a given content view in
 * mContentView.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 自定义可以左右滑动的列表
 */
public class ListItemSweepView extends FrameLayout {

	/**
	 * 侧滑view内容
	 */
	private View mContentView;
	
	public ListItemSweepView(Context context) {
		super(context);
	}

	public ListItemSweepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListItemSweepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only stores the view; this constructor does not add it as a child.
	 */
	public ListItemSweepView(Context context, View child) {
		super(context);
		
		mContentView = child;
	}
}
