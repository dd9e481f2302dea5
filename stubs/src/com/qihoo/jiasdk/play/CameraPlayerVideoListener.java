// Stand-in for the 360 camera SDK's surface listener of a live player: hands the surface over once it is ready.
package com.qihoo.jiasdk.play;

import com.qihoo.jiasdk.CameraVideoView;

class CameraPlayerVideoListener implements CameraVideoView.StatusChangeListener {
    private final CameraPlayer player;
    private final CameraVideoView view;

    CameraPlayerVideoListener(CameraPlayer player, CameraVideoView view) { this.player = player; this.view = view; }

    @Override
    public void onSurfaceReady() { player.mRealTimeManager.setVideoView(view.getGlVideoView()); }
}
