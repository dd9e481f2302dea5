/*
 * Plays a cloud recording of one camera through a RecordManager, forwarding play, pause, resume,
 * seek, stop and mute calls to it. As the action listener of the manager, the player passes
 * status, snapshot and play-time events to PlayerCallback and leaves all other ids unhandled.
 */
package com.qihoo.jiasdk.play;

import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.core.action.ActionResult;
import com.qihoo.jiasdk.core.action.listener.ActionListener;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.CloudRecord;

public class CameraRecordPlayer implements ActionListener {

    private PlayerCallback playerCallback;
    public RecordManager mRecordManager;

    public CameraRecordPlayer(Camera camera, PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
        this.mRecordManager = new RecordManager(camera, PlayEnums.PlayTypes.RecordCloud);
        this.mRecordManager.addActionListener(this);
    }

    @Override
    public int getProperty() {
        return 0;
    }

    public void setVideoView(CameraVideoView videoView) {
        if (videoView.isViewReady()) {
            this.mRecordManager.setVideoView(videoView.getGlVideoView());
        } else {
            // Attach the view once the GL surface reports it is ready
            videoView.getGlVideoView().setStatusChangeListener(new CameraRecordPlayerVideoListener(this, videoView));
        }

    }

    /**
     * The record's eventHls is used as the video path and its playKey as the key; pos is passed
     * through unchanged to the three-argument overload of the manager.
     */
    public void startPlay(CloudRecord record, int pos) {
        this.mRecordManager.startPlay(record.eventHls, pos, record.playKey);
    }

    public void startPlay(String videoPath, int pos, String playKey) {
        this.mRecordManager.startPlay(videoPath, pos, playKey);
    }

    public void pausePlay() {
        this.mRecordManager.pausePlay();
    }

    public void resumePlay() {
        // Resuming is attempted only while the manager reports it is opened; otherwise the call
        // does nothing.
        if (this.mRecordManager.isOpened()) {
            this.mRecordManager.resumePlay();
        }

    }

    public void stopPlay() {
        this.mRecordManager.stopPlay();
    }

    /**
     * Read directly from the manager's field, while the total comes from a method.
     */
    public int getProMs() {
        return this.mRecordManager.progressMs;
    }

    public int getTotalMs() {
        return this.mRecordManager.getTotalMs();
    }

    public void seekTo(int ms) {
        this.mRecordManager.seekTo(ms);
    }

    /**
     * As in the live player, the listener is removed before destroy so no events reach the
     * callback afterwards.
     */
    public void onDestroy() {
        this.mRecordManager.removeActionListener(this);
        this.mRecordManager.destroy();
    }

    public boolean getIsMuted() {
        return this.mRecordManager.isMuted();
    }

    public boolean isOpened() {
        return this.mRecordManager.isOpened();
    }

    public void setMute(boolean isMuted) {
        this.mRecordManager.setMute(isMuted);
    }

    public String getSn() {
        return this.mRecordManager.sn;
    }

    @Override
    public Object actionPerformed(int actionId, Object... param) {
        switch (actionId) {
            case 629145601:
                PlayEnums.PlayStatus playStatus = (PlayEnums.PlayStatus) param[0];
                // param[1] must be non-null here, since toString is called on it without a check.
                String description = param[1].toString();
                if (this.playerCallback != null) {
                    this.playerCallback.updatePlayStatus(playStatus, description);
                }

                return true;
            case 629145603:
                int snapShotError = (Integer) param[0];
                String snapShotFileName = (String) param[1];
                String snapShotDirectory = (String) param[2];
                if (this.playerCallback != null) {
                    this.playerCallback.updateSnapShot(snapShotError, snapShotFileName, snapShotDirectory);
                }

                return true;
            case 629145607:
                long currentTime = (Long) param[0];
                if (this.playerCallback != null) {
                    this.playerCallback.updatePlayTime(currentTime);
                }

                return true;
            default:
                // Ids not listed above, such as quality or record events, are left for other
                // listeners.
                return ActionResult.NOT_HANDLED;
        }
    }
}
