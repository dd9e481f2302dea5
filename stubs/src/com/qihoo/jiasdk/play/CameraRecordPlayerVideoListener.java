// Stand-in for the 360 camera SDK's surface listener of a recording player: hands the surface over once it is ready.
package com.qihoo.jiasdk.play;

import com.qihoo.jiasdk.CameraVideoView;

class CameraRecordPlayerVideoListener implements CameraVideoView.StatusChangeListener {
    private final CameraRecordPlayer player;
    private final CameraVideoView view;

    CameraRecordPlayerVideoListener(CameraRecordPlayer player, CameraVideoView view) { this.player = player; this.view = view; }

    @Override
    public void onSurfaceReady() { player.mRecordManager.setVideoView(view.getGlVideoView()); }
}
