package com.ixvolin.mediaplayer.listener;

/**
 * 视频关闭点击监听
 */
public interface BackClickListener {
    /**
     * 视频关闭监听方法
     */
    void onClick();
}
