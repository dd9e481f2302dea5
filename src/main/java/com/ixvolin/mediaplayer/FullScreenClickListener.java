package com.ixvolin.mediaplayer;

/**
 * 全屏点击监听
 *
 */
public interface FullScreenClickListener {
	/**
	 * 全屏点击的时候会回调这个方法
	 */
	void onClick(int styleId);
}
