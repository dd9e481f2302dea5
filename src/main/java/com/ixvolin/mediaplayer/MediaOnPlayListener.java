package com.ixvolin.mediaplayer;

/**
 * 视频监听接口
 *
 */
public interface MediaOnPlayListener {
  /**
   * 准备播放
   */
  void onReadyPlay();

  /**
   * 开始播放
   */
  void onPlay();

  /**
   *是否播放..
   */
  boolean onIsPlaying();

  /**
   * 跳转指定位置
   */
  void onSeek(int position, int totalTime);
}
