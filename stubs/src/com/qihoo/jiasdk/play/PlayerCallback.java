// Stand-in for the 360 camera SDK's PlayerCallback: what a camera player reports to the screen.
package com.qihoo.jiasdk.play;

public interface PlayerCallback {
    void updatePlayStatus(PlayEnums.PlayStatus status, String msg);
    void updatePlayTime(long time);
    void updateQualityMode(int mode);
    void updateStreamFlow(int dkbps, int dvfps);
    void updateRecordStatus(boolean isRecord, int errorCode, String errorMsg, String filePath);
    void updateRecordTime(int seconds);
    void updateVolume(float volume);
    void notifyStreamBrake();
    void updateSnapShot(int errorCode, String errorMsg, String filePath);
}
