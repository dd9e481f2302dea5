/*
 * Builds JSON request bodies listing the serial numbers of cameras whose manufacturer code is 1,
 * sends camera requests to server endpoints through RequestUtil with a Handler and a request code,
 * and parses replies into Bundles. A typical path runs a get...PostData method to get the body (or
 * null when no camera qualifies), then passes it to getCameraInfoRequest, whose parser returns
 * CameraBean objects under "cameraList". The merge methods then copy display state from an earlier
 * CameraBean list into freshly loaded lists, matching on serial number and changing the new beans
 * in place. All methods are static and the class keeps no state between calls.
 */
package com.zalterix.moments.activity.camera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.app.util.StringUtils;
import com.tortator.core.RequestUtil;
import com.zalterix.ministry.model.GroupMinistryCameraBean;
import com.zalterix.ministry.model.MinistryCameraBean;
import com.zalterix.ministry.model.SchoolCameraBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaHuaCameraHelper {
    public static final int CAMERA_DAHUA_INFO_REQUEST=20000;

    public DaHuaCameraHelper(Context context){

    }

    /**
     * 微校园获取摄像头更新时间数据
     */
    public static String getDaHuaPostData(List<CameraBean> cameraBeanList){
        // Only cameras with manufacturer code 1 contribute. For beans with serials A1 and B2 the
        // loop builds "A1,B2," and the trim leaves "A1,B2", giving {"ipc_sns":"A1,B2"}.
        String sns = "";
        String postData = null;
        if (cameraBeanList != null && cameraBeanList.size() > 0) {
            for (CameraBean bean : cameraBeanList) {
                if (bean.getManufacturer() == 1) {
                    sns += bean.getSn() + ",";
                }
            }
            // Each appended serial is followed by a comma, so a non-empty sns always ends in one,
            // and the substring drops exactly that last character.
            if(sns.length() > 0){
                if(sns.contains(",")){
                    sns = sns.substring(0,sns.length() - 1);
                }
            }

        }

        // A null or empty list, or one with no manufacturer-1 camera, leaves sns empty, so the
        // method returns null and callers must check before sending.
        if (!StringUtils.isEmpty(sns)) {
            postData = "{\"ipc_sns\":\"" + sns + "\"}";
        }
        return postData;
    }


    /**
     * 校园直播引导页面获取摄像头更新时间数据
     */
    public static String getCampusEducationDaHuaPostData(List<SchoolCameraBean> schoolCameraBeanList){
        // The body format matches getDaHuaPostData, but serials are gathered across every school's
        // camera list in order, and a school whose list is null is skipped.
        String sns = "";
        String postData = null;
        if (schoolCameraBeanList != null && schoolCameraBeanList.size() > 0) {
            for (SchoolCameraBean bean : schoolCameraBeanList) {
                if (bean.getCameraBeanList() != null) {
                    for (CameraBean cameraBean : bean.getCameraBeanList()) {
                        if (cameraBean.getManufacturer() == 1) {
                            sns += cameraBean.getSn() + ",";
                        }
                    }
                }
            }
            if(sns.length() > 0){
                if(sns.contains(",")){
                    sns = sns.substring(0,sns.length() - 1);
                }
            }

        }
        if (!StringUtils.isEmpty(sns)) {
            postData = "{\"ipc_sns\":\"" + sns + "\"}";
        }
        return postData;
    }

    /**
     * 事工获取摄像头更新时间数据
     */
    public static String getMinistryDaHuaPostData(List<MinistryCameraBean> ministryCameraBeen){
        // The trim sits outside the null check here, but it acts only on a non-empty string, so
        // the result matches getDaHuaPostData.
        String sns = "";
        String postData = null;
        if (ministryCameraBeen != null && ministryCameraBeen.size() > 0) {
            for (MinistryCameraBean bean : ministryCameraBeen) {
                if(bean.getManufacturer() == 1){
                    sns += bean.getSn() + ",";
                }
            }
        }
        if(sns.length() > 0){
            if(sns.contains(",")){
                sns = sns.substring(0,sns.length() - 1);
            }
        }

        if (!StringUtils.isEmpty(sns)) {
            postData = "{\"ipc_sns\":\"" + sns + "\"}";
        }
        return postData;
    }


    /**
     * 获取大华摄像头信息
     */
    public static void getCameraInfoRequest(Handler handler, String sns,int requestCodeReqAvaDevSub){
        // The sns string is posted as the JSON body. A reply with code 0 becomes a CameraBean list
        // under "cameraList", and any other code, or a reply without a code, yields an empty
        // Bundle.
        RequestUtil.getPostWithJsonObject(handler, "/api/ipc/liststatus", sns, requestCodeReqAvaDevSub, new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                Bundle bundle = new Bundle();
                if (response.has("code") && response.getInt("code") == 0) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    List<CameraBean> cameraBeanList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CameraBean cameraBean = new CameraBean();
                        // The keys sn, online, cover, rtmp_url, peoples and is_push_on are
                        // required. A missing key makes the org.json getter throw, which leaves
                        // onParse through its throws clause, so no list is stored.
                        cameraBean.setSn(object.getString("sn"));
                        cameraBean.setOnline(object.getBoolean("online"));
                        cameraBean.setThumbnail(object.getString("cover"));
                        cameraBean.setLiveUrl(object.getString("rtmp_url"));
                        cameraBean.setPeoples(object.getInt("peoples"));
                        cameraBean.setPushOn(object.getBoolean("is_push_on"));
                        // The dynamic_push key is optional, and when it is absent the setter is
                        // not called.
                        if (object.has("dynamic_push")) {
                            cameraBean.setDynamicPush(object.getBoolean("dynamic_push"));
                        }
                        cameraBeanList.add(cameraBean);
                    }
                    bundle.putSerializable("cameraList", (Serializable) cameraBeanList);
                }
                return bundle;
            }
        });
    }

    /**
     * 发送摄像头心跳
     */
    public static void sendHttpHeart(Handler handler, String sns,int requestCodeOpenLiveStream){
        // No parser is passed, so nothing from the heartbeat reply is read in this class.
        RequestUtil.getPostWithJsonObject(handler,"/api/ipc/sendheart",sns,requestCodeOpenLiveStream,null);
    }

    /**
     * 获取摄像头录像信息
     */
    public static void getPlayBackVideosRequest(Handler handler, String param, int requestCodeReqAvaDevSub, RequestUtil.ParseJsonInterfaceListener listener){
        // The caller supplies both the body and the parser, so all reply handling lives with the
        // caller.
        RequestUtil.getPostWithJsonObject(handler,"/api/video/list",param,requestCodeReqAvaDevSub,listener);
    }

    /**
     * 开启推流
     */
    public static void startPushCommand(Handler handler, String postData, int campusBroadcastPushRequestCode){
        RequestUtil.getPostWithJsonObject(handler, "/api/ipc/start_push", postData, campusBroadcastPushRequestCode, new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                Bundle bundle = new Bundle();
                // The "code" entry is stored only when it equals 0, so its presence in the Bundle
                // signals success, and a failed push yields an empty Bundle.
                if (response.has("code") && response.getInt("code") == 0) {
                    int code = response.getInt("code");
                    bundle.putInt("code",code);
                }
                return bundle;
            }
        });
    }

    /**
     * 获取单个摄像头信息
     */
    public static void getSingleCameraInfo(Handler handler, String sn,int requestCodeReqAvaDevSub) {
        // This uses the same status endpoint as getCameraInfoRequest, but the SINGLE_CAMERA_INFO
        // parser keeps only the first camera.
        RequestUtil.getPostWithJsonObject(handler, "/api/ipc/liststatus", sn, requestCodeReqAvaDevSub, SINGLE_CAMERA_INFO);
    }

    /**
     * Same parsing as getCameraInfoRequest, plus the optional "tips" field, but only the first
     * camera is returned, under "camerabean"; with an empty data array the Bundle stays empty.
     */
    static final RequestUtil.ParseJsonInterfaceListener SINGLE_CAMERA_INFO = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                Bundle bundle = new Bundle();
                if (response.has("code") && response.getInt("code") == 0) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    List<CameraBean> cameraBeanList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CameraBean cameraBean = new CameraBean();
                        cameraBean.setSn(object.getString("sn"));
                        cameraBean.setOnline(object.getBoolean("online"));
                        cameraBean.setThumbnail(object.getString("cover"));
                        cameraBean.setLiveUrl(object.getString("rtmp_url"));
                        cameraBean.setPeoples(object.getInt("peoples"));
                        cameraBean.setPushOn(object.getBoolean("is_push_on"));
                        if (object.has("dynamic_push")) {
                            cameraBean.setDynamicPush(object.getBoolean("dynamic_push"));
                        }
                        if (object.has("tips")) {
                            cameraBean.setTips(object.getString("tips"));
                        }
                        cameraBeanList.add(cameraBean);
                    }
                    if (cameraBeanList.size() > 0) {
                        bundle.putSerializable("camerabean", (Serializable) cameraBeanList.get(0));
                    }
                }
                return bundle;
            }
        };

    /**
     * 设置用户摄像头离线心跳数据
     */
    public static void getCameraList(List<CameraBean> oldCameraBeanList,List<CameraBean> newCameraBeanList){

        // 对数据结果处理
        if (newCameraBeanList != null && newCameraBeanList.size() > 0) {
            // Each new bean takes its thumbnail, online flag and live URL from the old bean with
            // the same serial. For example, an old X that is online turns a new X that is offline
            // to online. If several old beans share a serial, the last one wins. People count,
            // push state and tips are not copied, and a new bean with a null serial never matches.
            for (int i = 0; i < newCameraBeanList.size(); i++) {
                CameraBean cameraBean = newCameraBeanList.get(i);
                if (oldCameraBeanList != null && oldCameraBeanList.size() > 0) {
                    for (int j = 0; j < oldCameraBeanList.size(); j++) {
                        CameraBean bean = oldCameraBeanList.get(j);
                        if (cameraBean.getSn() != null && cameraBean.getSn().equals(bean.getSn())) {
                            cameraBean.setThumbnail(bean.getThumbnail());
                            cameraBean.setOnline(bean.isOnline());
                            cameraBean.setLiveUrl(bean.getLiveUrl());
                        }
                    }
                }
            }
        }

    }

    /**
     * 微校园设置用户摄像头离线心跳数据
     */
    public static void getCampusEducationCameraList(List<CameraBean> oldCameraBeanList,List<SchoolCameraBean> newCameraBeanList){
        // 对数据结果处理
        if (newCameraBeanList != null && newCameraBeanList.size() > 0) {
            // This is the same merge as getCameraList, applied to every camera of every school,
            // and schools with a null camera list are skipped.
            for (SchoolCameraBean bean : newCameraBeanList) {
                if (bean.getCameraBeanList() != null) {
                    for (CameraBean cameraBean : bean.getCameraBeanList()) {
                        if (oldCameraBeanList != null && oldCameraBeanList.size() > 0) {
                            for (int j = 0; j < oldCameraBeanList.size(); j++) {
                                CameraBean cameraBean1 = oldCameraBeanList.get(j);
                                if (cameraBean.getSn() != null && cameraBean.getSn().equals(cameraBean1.getSn())) {
                                    cameraBean.setThumbnail(cameraBean1.getThumbnail());
                                    cameraBean.setOnline(cameraBean1.isOnline());
                                    cameraBean.setLiveUrl(cameraBean1.getLiveUrl());
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 设置用户摄像头离线心跳数据
     */
    public static void getMinistryCameraList(List<CameraBean> oldCameraBeanList,List<GroupMinistryCameraBean> newCameraBeanList){
        // 对数据结果处理
        if (newCameraBeanList != null && newCameraBeanList.size() > 0) {
            // Only the first group's cameras are merged, and later groups are left as loaded.
            if(newCameraBeanList.get(0).getMinistryCameraBeen() != null&&newCameraBeanList.get(0).getMinistryCameraBeen().size() > 0){
                for( MinistryCameraBean ministryCameraBean : newCameraBeanList.get(0).getMinistryCameraBeen()){
                    if (oldCameraBeanList != null && oldCameraBeanList.size() > 0) {
                        for (int j = 0; j < oldCameraBeanList.size(); j++) {
                            CameraBean cameraBean = oldCameraBeanList.get(j);
                            if (ministryCameraBean.getSn() != null && ministryCameraBean.getSn().equals(cameraBean.getSn())) {
                                // Only the thumbnail and online state are copied here, not the
                                // live URL.
                                ministryCameraBean.setThumbnail(cameraBean.getThumbnail());
                                ministryCameraBean.setOnline(cameraBean.isOnline());
                            }
                        }
                    }
                }
            }

        }
    }
}
