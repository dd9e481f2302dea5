package com.ixvolin.mediaplayer.listener;

/**
 * 分享按钮点击事件监听
 */
public interface ShareClickListener {
    /**
     * 分享
     */
    void onShare();
}
