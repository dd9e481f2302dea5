// Stand-in for the 360 camera SDK's cloud-recording manager: opens a recording at a position, pauses, resumes, seeks
// (reporting the play time) and stops. The stand-in has no stream, so the length is unknown (0).
package com.qihoo.jiasdk.play;

import com.qihoo.jiasdk.entity.Camera;

public class RecordManager extends APlayManager {
    public int progressMs;
    private boolean opened;
    String videoPath, playKey;

    public RecordManager(Camera camera, PlayEnums.PlayTypes playType) { super(camera, playType); }

    public void startPlay(String videoPath, int pos, String playKey) {
        this.videoPath = videoPath;
        this.playKey = playKey;
        opened = true;
        progressMs = pos;
        connect();
    }

    public boolean isOpened() { return opened; }
    public void pausePlay() { playing = false; }
    public void resumePlay() { playing = opened; }
    public int getTotalMs() { return 0; }

    public void seekTo(int ms) {
        progressMs = ms;
        fire(TIME, (long) ms);
    }

    @Override
    public void stopPlay() {
        opened = false;
        super.stopPlay();
    }
}
