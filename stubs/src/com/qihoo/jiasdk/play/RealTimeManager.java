// Stand-in for the 360 camera SDK's live-stream manager: plays (reports Playing), changes quality, records (reports
// start and end with the file name), talks, takes snapshots (a blank frame saved as JPEG) and jumps to a play time.
package com.qihoo.jiasdk.play;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.qihoo.jiasdk.entity.Camera;

import java.io.File;
import java.io.FileOutputStream;

public class RealTimeManager extends APlayManager {
    public int currentReso;
    public long startTime;
    final String title;
    private boolean recording, talking;
    private int talkMode;
    private String recordFile;

    public RealTimeManager(Camera camera, String title, PlayEnums.PlayTypes playType) {
        super(camera, playType);
        this.title = title;
    }

    public void startPlay() { connect(); }

    @Override
    public void stopPlay() {
        if (recording) endRecord();
        talking = false;
        super.stopPlay();
    }

    public void changeQuality(int index) {
        currentReso = index;
        fire(QUALITY, index);
    }

    public void setPlayTime(long time) {
        startTime = time;
        fire(TIME, time);
    }

    public void beginRecord(String ffmpegPath, String filePath) {
        if (!playing || recording) { fire(RECORD, false, playing ? "already recording" : "not playing", -1); return; }
        recording = true;
        recordFile = filePath;
        fire(RECORD, true, "", 0);
    }

    public void endRecord() {
        if (!recording) return;
        recording = false;
        fire(RECORD, false, "", 0, recordFile);
    }

    public boolean isRecording() { return recording; }

    public void beginTalk() { talking = playing; }
    public void endTalk() { talking = false; }
    public boolean isTalking() { return talking; }
    public void setTalkMode(int mode) { talkMode = mode; }

    public void snapShot(String ffmpegPath, String filePath) {
        File f = new File(filePath);
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            fire(SNAPSHOT, 0, f.getName(), f.getPath());
        } catch (Exception e) {
            fire(SNAPSHOT, -1, String.valueOf(e.getMessage()), f.getPath());
        }
    }
}
