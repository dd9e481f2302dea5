/*
 * Callback for a screen click, passing an int type to the implementer.
 */
package com.ixvolin.mediaplayer;

/**
 * 屏幕点击
 */
public interface ScreenClickListener {
	void onClick(int type);
}
