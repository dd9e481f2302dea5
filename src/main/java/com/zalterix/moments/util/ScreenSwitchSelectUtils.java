/*
 * Adds a player-view update to the orientation toggle: after switching to landscape the
 * full-screen control is hidden, and after switching to portrait it is shown again. It keeps its
 * own static instance, separate from the base class's.
 */
package com.zalterix.moments.util;

import android.content.Context;
import android.view.View;

import com.ixvolin.mediaplayer.SurfaceVideoViewSelect;

/** ScreenSwitchUtils for the video-selecting player: its full-screen button shows only in portrait. */
public class ScreenSwitchSelectUtils extends ScreenSwitchUtils {
	private static ScreenSwitchSelectUtils mInstance;
	private SurfaceVideoViewSelect mSurfaceVideo;

	private ScreenSwitchSelectUtils(Context context) {
		super(context);
	}

	public static ScreenSwitchSelectUtils init(Context context) {
		if (mInstance == null) {
			mInstance = new ScreenSwitchSelectUtils(context);
		}
		return mInstance;
	}

	public void setSurfaceVideo(SurfaceVideoViewSelect surfaceVideo) {
		mSurfaceVideo = surfaceVideo;
	}

	@Override
	public void toggleScreen() {
		// Read before the toggle so the visibility follows the direction of this switch, whenever
		// the configuration actually changes.
		boolean toLandscape = isPortrait();
		super.toggleScreen();
		if (mSurfaceVideo != null) {
			mSurfaceVideo.setScreenFullVisible(toLandscape ? View.GONE : View.VISIBLE);
		}
	}
}
