// Stand-in for the 360 camera SDK's CameraSettings: the camera's switch values (mute, light, inversion, ...).
package com.qihoo.jiasdk.entity;

import java.util.Map;
import java.util.TreeMap;

public class CameraSettings extends Head {
    public final Map<String, Integer> settings = new TreeMap<>();

    @Override
    public String toString() { return "CameraSettings{errorCode=" + errorCode + ", settings=" + settings + "}"; }
}
