package com.ixvolin.mediaplayer;

/**
 * 视频静音监听
 *
 */
public interface MediaOnMuteListener {
	/**
	 * @param isMute true静音   false非静音
	 */
	void onMute(boolean isMute);
}
