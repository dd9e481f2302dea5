package com.tortator.core;

import android.os.Handler;

/**
 * Base interface that all Presenters should implement.
 */
public interface BasePresenter {

	/**
	 * 初始化
	 */
	void start(Handler mHandler);
}
