/*
 * Delivers messages from background packet tasks to whichever screen created the handler. The
 * screen is held only weakly, so pending messages do not keep it in memory. Each constructor sets
 * one of the three references and leaves the others null; messages run on the Looper of the thread
 * that built the handler.
 */
package com.app.core;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The handler that packet tasks (MessageTask, FriendTask, ...) post to: messages go to the
 * owner's handlerPacketMsg while the owner is alive, and are dropped after it has been collected.
 */
public class WeakReferenceHandler extends Handler {
	private WeakReference<BaseActivity> mActivity;
	private WeakReference<BaseFragment> mFragment;
	private WeakReference<BaseFragmentActivity> mFragmentActivity;

	public WeakReferenceHandler(BaseActivity activity) {
		mActivity = new WeakReference<BaseActivity>(activity);
	}

	public WeakReferenceHandler(BaseFragment fragment) {
		mFragment = new WeakReference<BaseFragment>(fragment);
	}

	public WeakReferenceHandler(BaseFragmentActivity fragmentActivity) {
		mFragmentActivity = new WeakReference<BaseFragmentActivity>(fragmentActivity);
	}

	@Override
	public void handleMessage(Message msg) {
		// A null reference field or a collected screen both give null, and the message is then
		// dropped.
		BaseActivity activity = mActivity == null ? null : mActivity.get();
		BaseFragment fragment = mFragment == null ? null : mFragment.get();
		BaseFragmentActivity fragmentActivity = mFragmentActivity == null ? null : mFragmentActivity.get();
		if (activity != null) {
			activity.handlerPacketMsg(msg);
		}
		if (fragment != null) {
			fragment.handlerPacketMsg(msg);
		}
		if (fragmentActivity != null) {
			fragmentActivity.handlerPacketMsg(msg);
		}
	}
}
