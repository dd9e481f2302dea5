/*
 * Adds to the plain fragment the same result hooks and permission routing as the base screens. It
 * also adds a one-time hook that runs the first time the fragment is both resumed and visible,
 * which suits pager pages that load lazily.
 */
package com.app.core;

import android.app.Fragment;
import android.os.Message;

import com.app.bean.PermissionRequest;
import com.gartatra.util.ServerToast;

/**
 * Base of the app's fragments: request results through WeakRequestHandler, the permission flow,
 * a hook for the first time the fragment is shown, and a say in the back key.
 */
public class BaseFragment extends Fragment {
	protected String statisticId;
	/**
	 * This flag keeps onFirstVisible from running more than once over the life of this instance.
	 */
	private boolean firstVisibleDone;

	/**
	 * Receives the messages posted to WeakRequestHandler. Message 800 is the answer to a statistics
	 * send (HomePageHelper.appStatisticsSend) and carries the id of the record it opened.
	 */
	protected void handlerRequestResult(Message msg) {
		if (msg.what == ServerToast.APP_STATISTICS_SEND && msg.getData() != null) {
			statisticId = msg.getData().getString("id");
		}
	}

	/** Receives the messages posted to WeakReferenceHandler by the packet tasks. */
	protected void handlerPacketMsg(Message msg) {
	}

	/** Hooks for screens that open a usage record when shown and close it when left. */
	protected void statisticsSend() {
	}

	protected void statisticsUpdate() {
	}

	/** Runs once, the first time the fragment is resumed while visible to the user. */
	protected void onFirstVisible() {
	}

	/** Returns true when the fragment has handled the back key itself. */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Inside a pager, visibility can change before the fragment is resumed; this check waits
		// until both hold.
		if (isVisibleToUser && isResumed()) {
			checkFirstVisible();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This covers a fragment that is already visible when it resumes. Whichever of the two
		// paths comes first runs the hook.
		if (getUserVisibleHint()) {
			checkFirstVisible();
		}
	}

	private void checkFirstVisible() {
		if (!firstVisibleDone) {
			// The flag is set before the hook runs, so a hook that changes visibility cannot run
			// itself a second time.
			firstVisibleDone = true;
			onFirstVisible();
		}
	}

	public void requestPermission(PermissionRequest request) {
		// The fragment is passed along so PermissionGate can tell which fragment started the
		// request. getActivity() is null when the fragment is detached.
		PermissionGate.request(getActivity(), this, request);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The results go to PermissionGate with the host activity.
		PermissionGate.onResult(getActivity(), requestCode, grantResults);
	}
}
