/*
 * Abstract base for course-center pages: the constructor stores the context and dicts, sets
 * mNeedRefresh, then calls the subclass's initView and keeps that view for getView.
 */
package com.belrador.page.coursecenter;

import android.content.Context;
import android.view.View;

import com.belrador.bean.Dicts;

/**
 * 课程中心各页面的抽象基类
 */
public abstract class CourseCenterBasePage {
	protected Context mContext;
	
	private View mView;
	protected Dicts mDicts;
	protected boolean mNeedRefresh;

	public CourseCenterBasePage(Context context, Dicts dicts) {
		mContext = context;
		mDicts = dicts;
		mNeedRefresh = true;
		mView = initView();
	}

	abstract View initView();

	public View getView() {
		return mView;
	}

	public abstract void initData();
	
	public abstract void onRestart();
}
