package com.app.listener;

public interface PlayStateChangedListener {
    /**
     * 语音开始播放
     * @param isLocalFile 是否是本地文件 true 本地
     * @param path 资源文件的地址
     */
    void onPlayStart(boolean isLocalFile, String path);
    /**
     * Called with the same path that was given to onPlayStart.
     */
    void OnPlayStop(String path);
}
