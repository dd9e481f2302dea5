/*
 * Requests the status of one camera, chosen by serial sn, from the live service's
 * /api/ipc/liststatus path; handler, requestCode and DaHuaCameraHelper.SINGLE_CAMERA_INFO go to
 * RequestUtil with it, so callers can tell the reply apart as they do for DaHuaCameraHelper.
 */
package com.zalterix.moments.activity.camera;

import android.os.Handler;

import com.tortator.core.RequestUtil;

/**
 * 直播服务的摄像头信息：the same requests as DaHuaCameraHelper's, asked of the live service.
 */
public class NewLiveCameraHelper {

    /**
     * 获取单个摄像头信息
     */
    public static void getSingleCameraInfo(Handler handler, String sn, int requestCode) {
        RequestUtil.getPostWithJsonObjectByNewLive(handler, "/api/ipc/liststatus", sn, requestCode, DaHuaCameraHelper.SINGLE_CAMERA_INFO);
    }
}
