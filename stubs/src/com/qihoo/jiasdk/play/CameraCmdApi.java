// Stand-in for the 360 camera SDK's CameraCmdApi: commands to a camera. The stand-in camera keeps its switch values
// (per serial number) and has no SD card (size 0, no recordings).
package com.qihoo.jiasdk.play;

import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.CameraSettings;
import com.qihoo.jiasdk.entity.Head;
import com.qihoo.jiasdk.entity.SDRecordData;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CameraCmdApi {
    private static final Map<String, Map<String, Integer>> CAMERAS = new HashMap<>();

    private static synchronized Map<String, Integer> of(Camera camera) {
        String sn = camera == null ? "" : camera.getSn();
        if (!CAMERAS.containsKey(sn)) CAMERAS.put(sn, new TreeMap<>());
        return CAMERAS.get(sn);
    }

    public static Head setCmd(Camera camera, String cmd, int value) {
        Head h = new Head();
        if (cmd == null || cmd.isEmpty()) { h.errorCode = -1; h.errorMsg = "no command"; return h; }
        synchronized (CameraCmdApi.class) { of(camera).put(cmd, value); }
        return h;
    }

    public static Head setMovingAlarm(Camera camera, int on) { return setCmd(camera, "moving_alarm", on); }

    public static CameraSettings getCameraSetting(Camera camera) {
        CameraSettings s = new CameraSettings();
        synchronized (CameraCmdApi.class) { s.settings.putAll(of(camera)); }
        return s;
    }

    public static SDRecordData getSDRecordData(Camera camera) { return new SDRecordData(); }
}
