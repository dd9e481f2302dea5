/*
 * Forwards the gallery library's pause and resume calls to the single ImageLoader instance, so
 * every load going through that loader stops while paused, not only the gallery's own loads.
 */
package com.zalterix.moments.listener;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/** Pauses Universal Image Loader while the gallery list scrolls or flings. */
public class UILPauseOnScrollListener extends PauseOnScrollListener {
	public UILPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		super(pauseOnScroll, pauseOnFling);
	}

	@Override
	public void resume() {
		ImageLoader.getInstance().resume();
	}

	@Override
	public void pause() {
		ImageLoader.getInstance().pause();
	}
}
