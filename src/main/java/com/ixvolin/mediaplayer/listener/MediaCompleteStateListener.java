package com.ixvolin.mediaplayer.listener;

/**
 * 播放完毕完成状态监听
 */
public interface MediaCompleteStateListener {
    /**
     * 播放完成方法
     */
    void complete();

    /**
     * 下一个视频方法
     */
    void playNext();

    /**
     * 没有wifi图标点击事件
     */
    void onNoWifiStart();

}
