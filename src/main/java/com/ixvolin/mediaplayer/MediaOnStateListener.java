package com.ixvolin.mediaplayer;

/**
 * 视频状态监听
 *
 */
public interface MediaOnStateListener
{
    /**
     * 视频时长变
     * @param currentTime 视频当前时长
     * @param totalTime 视频总时长
     */
    void updateProgress(int currentTime, int totalTime);

    /**
     * 视频播放  已完成 副进度
     */
    void onSecondaryProgress(int secondaryProgress);

    /**
     * Called with the video's dimensions once the video is prepared.
     */
    void onPrepare(int videoWidth, int videoHeight);

    /**
     * Called when playback begins.
     */
    void onStart();

    /**
     * 播放完成 or surface销毁 or surface未创建
     */
    void onStop();

    /**
     * 播放完成
     */
    void onComplete(boolean bPlayLoop);
}
