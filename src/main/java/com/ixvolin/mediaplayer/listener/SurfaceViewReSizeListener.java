package com.ixvolin.mediaplayer.listener;

/**
 * SurfaceView重新测量监听
 */


public interface SurfaceViewReSizeListener {
    /**
     * 重新测量宽高后的回调
     *
     * @param width  宽度
     * @param height 高度
     */
    void onReSize(int width, int height);
}
