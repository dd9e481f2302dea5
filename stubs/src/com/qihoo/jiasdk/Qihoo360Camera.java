// Stand-in for the 360 camera SDK's entry point: makes the live player of a camera.
package com.qihoo.jiasdk;

import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayerCallback;

public class Qihoo360Camera {
    public static CameraPlayer createCameraPlayer(Camera camera, PlayerCallback callback) { return new CameraPlayer(camera, callback); }
}
