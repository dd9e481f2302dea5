/*
 * Passes each Handler message to the activity, fragment or fragment activity given to its
 * constructor, calling its handlerRequestResult. The target is held only through a WeakReference,
 * so a queued message does not keep it alive. Once the target has been collected, messages are
 * dropped. Each constructor sets one reference and leaves the other two null.
 */
package com.app.core;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakRequestHandler extends Handler {
	private WeakReference<BaseActivity> mActivity = null;
	private WeakReference<BaseFragment> mFragment = null;
	private WeakReference<BaseFragmentActivity> mFragmentActivity = null;

	public WeakRequestHandler(BaseActivity activity) {
		mActivity = new WeakReference<BaseActivity>(activity);
	}

	public WeakRequestHandler(BaseFragment fragment) {
		mFragment = new WeakReference<BaseFragment>(fragment);
	}

	public WeakRequestHandler(BaseFragmentActivity fragmentActivity) {
		mFragmentActivity = new WeakReference<BaseFragmentActivity>(fragmentActivity);
	}

	@Override
	public void handleMessage(Message inputMessage) {
		if (mActivity != null && mActivity.get() != null) {
			mActivity.get().handlerRequestResult(inputMessage);
		}
		if (mFragment != null && mFragment.get() != null) {
			mFragment.get().handlerRequestResult(inputMessage);
		}
		if (mFragmentActivity != null && mFragmentActivity.get() != null) {
			mFragmentActivity.get().handlerRequestResult(inputMessage);
		}
	}
}
