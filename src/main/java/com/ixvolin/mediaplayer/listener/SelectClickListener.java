package com.ixvolin.mediaplayer.listener;

/**
 * 选集按钮点击事件监听
 */
public interface SelectClickListener {
    /**
     * 选集
     */
    void onClick();
}
