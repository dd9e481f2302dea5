package com.ixvolin.mediaplayer.listener;

/**
 * 播放出错监听
 */
public interface PlayErrorListener {
    /**
     * 出错时返回视频状态，以及出错方法
     *
     * @param state 视频状态
     */
    void ErrorState(int state);
}
