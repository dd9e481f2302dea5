/*
 * Wraps a RealTimeManager built for live playback of one camera and forwards every playback,
 * recording, talk, mute, quality and snapshot call to it. The player registers itself as an action
 * listener when it is constructed, so events the manager raises come back through actionPerformed.
 * There, the positional parameters of each event are cast and passed to the matching
 * PlayerCallback method. onDestroy unregisters the player before the manager is destroyed.
 */
package com.qihoo.jiasdk.play;

import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.core.action.ActionResult;
import com.qihoo.jiasdk.core.action.listener.ActionListener;
import com.qihoo.jiasdk.entity.Camera;

public class CameraPlayer implements ActionListener {

    private PlayerCallback playerCallback;
    /**
     * Public, so callers can reach the manager directly; events it raises still arrive here only
     * while this player is registered.
     */
    public RealTimeManager mRealTimeManager;

    /**
     * playerCallback may be null; every event branch checks it before calling.
     */
    public CameraPlayer(Camera camera, PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
        this.mRealTimeManager = new RealTimeManager(camera, "camera_title", PlayEnums.PlayTypes.RealLive);
        // Registering here means events raised by the first startPlay are already delivered to
        // actionPerformed.
        this.mRealTimeManager.addActionListener(this);
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /**
     * Until a ready view is attached, the manager has no surface to render to;
     * CameraPlayerVideoListener receives this player and the view so it can attach the view later.
     */
    public void setVideoView(CameraVideoView videoView) {
        if (videoView.isViewReady()) {
            this.mRealTimeManager.setVideoView(videoView.getGlVideoView());
        } else {
            // Attach the view once the GL surface reports it is ready
            videoView.getGlVideoView().setStatusChangeListener(new CameraPlayerVideoListener(this, videoView));
        }
    }

    public void startPlay() {
        this.mRealTimeManager.startPlay();
    }

    /**
     * The start time is written into the manager's public field before startPlay, so it is in
     * place when playback begins; startPlay() without an argument leaves whatever value the field
     * already holds.
     */
    public void startPlay(long startTime) {
        this.mRealTimeManager.startTime = startTime;
        this.mRealTimeManager.startPlay();
    }

    public void stopPlay() {
        this.mRealTimeManager.stopPlay();
    }

    public void endRecord() {
        this.mRealTimeManager.endRecord();
    }

    public void beginRecord(String ffmpegPath, String filePath) {
        this.mRealTimeManager.beginRecord(ffmpegPath, filePath);
    }

    public void changeQuality(int definationIndex) {
        this.mRealTimeManager.changeQuality(definationIndex);
    }

    public int getCurrentReso() {
        return this.mRealTimeManager.currentReso;
    }

    /**
     * The listener is removed first so that events raised while the manager is being destroyed no
     * longer reach this player or its callback.
     */
    public void onDestroy() {
        this.mRealTimeManager.removeActionListener(this);
        this.mRealTimeManager.destroy();
    }

    public void setPlayTime(long timeStamp) {
        this.mRealTimeManager.setPlayTime(timeStamp);
    }

    public boolean getIsRecord() {
        return this.mRealTimeManager.isRecording();
    }

    public boolean getIsMuted() {
        return this.mRealTimeManager.isMuted();
    }

    public void setMute(boolean isMuted) {
        this.mRealTimeManager.setMute(isMuted);
    }

    public void snapShot(String ffmpegPath, String filePath) {
        this.mRealTimeManager.snapShot(ffmpegPath, filePath);
    }

    public void beginTalk() {
        this.mRealTimeManager.beginTalk();
    }

    public void endTalk() {
        this.mRealTimeManager.endTalk();
    }

    public boolean getIsTalk() {
        return this.mRealTimeManager.isTalking();
    }

    public void setTalkMode(int talkMode) {
        this.mRealTimeManager.setTalkMode(talkMode);
    }

    public String getSn() {
        return this.mRealTimeManager.sn;
    }

    @Override
    public Object actionPerformed(int actionId, Object... param) {
        switch (actionId) {
            case 629145601:
                PlayEnums.PlayStatus playStatus = (PlayEnums.PlayStatus) param[0];
                // A null description is passed on as "NONE"; any other object is converted with
                // toString.
                String description = param[1] == null ? "NONE" : param[1].toString();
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
            case 629145604:
                int qualityMode = (Integer) param[0];
                if (this.playerCallback != null) {
                    this.playerCallback.updateQualityMode(qualityMode);
                }

                return true;
            case 629145606:
                int streamSpeedAux = (Integer) param[0];
                int streamSpeedMain = (Integer) param[1];
                if (this.playerCallback != null) {
                    this.playerCallback.updateStreamFlow(streamSpeedAux, streamSpeedMain);
                }

                return true;
            case 629145607:
                long currentTime = (Long) param[0];
                if (this.playerCallback != null) {
                    this.playerCallback.updatePlayTime(currentTime);
                }

                return true;
            case 629145608:
                boolean isRecord = (Boolean) param[0];
                String reason = (String) param[1];
                int recordError = (Integer) param[2];
                String fileName = null;
                // The file name is optional: with three parameters it stays null, and with four it
                // is taken from param[3].
                if (param.length == 4) {
                    fileName = (String) param[3];
                }

                if (this.playerCallback != null) {
                    // The callback takes the error code before the reason, the reverse of the
                    // order in which they arrive in param.
                    this.playerCallback.updateRecordStatus(isRecord, recordError, reason, fileName);
                }

                return true;
            case 629145609:
                int currentRecordTime = (Integer) param[0];
                if (this.playerCallback != null) {
                    this.playerCallback.updateRecordTime(currentRecordTime);
                }

                return true;
            case 629145610:
                float currentVolume = (Float) param[0];
                if (this.playerCallback != null) {
                    this.playerCallback.updateVolume(currentVolume);
                }

                return true;
            case 629145611:
                // This event carries no parameters; only the callback is notified.
                if (this.playerCallback != null) {
                    this.playerCallback.notifyStreamBrake();
                }

                return true;
            default:
                return ActionResult.NOT_HANDLED;
        }
    }
}
