/*
 * A lazily created shared instance acts on whichever Activity start attached last. stop detaches
 * it, after which toggleScreen does nothing and isPortrait reports true. The orientation is read
 * from the activity's current Configuration and changed with setRequestedOrientation.
 */
package com.zalterix.moments.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/** Switches a video screen between portrait and full-screen landscape. */
public class ScreenSwitchUtils {
	private static ScreenSwitchUtils mInstance;
	protected Activity mActivity;

	public ScreenSwitchUtils(Context context) {
	}

	public static ScreenSwitchUtils init(Context context) {
		if (mInstance == null) {
			mInstance = new ScreenSwitchUtils(context);
		}
		return mInstance;
	}

	/** Attaches to the activity whose orientation toggleScreen changes. */
	public void start(Activity activity) {
		mActivity = activity;
	}

	public void stop() {
		mActivity = null;
	}

	public boolean isPortrait() {
		// With no activity attached this returns true, so portrait is the assumed state.
		return mActivity == null || mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Portrait becomes landscape and landscape becomes portrait. */
	public void toggleScreen() {
		if (mActivity != null) {
			// Requesting a fixed orientation locks the activity there until the next request, so
			// the sensor no longer rotates it.
			mActivity.setRequestedOrientation(isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
