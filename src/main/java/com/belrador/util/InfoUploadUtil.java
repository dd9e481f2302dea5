/*
 * Sends progress and view-count updates to the server without reading any reply. Each static
 * method builds a single-quoted JSON payload with the role id and type from RequestUtil. It then
 * passes that payload to RequestUtil.getRequestWithEncrypt together with a shared static handler,
 * its own request code and a listener that parses nothing.
 */
package com.belrador.util;

import android.os.Bundle;
import android.os.Handler;

import com.tortator.core.RequestUtil;
import com.belrador.activity.BelraDorActivity;

import org.json.JSONObject;

/**
 * 该类是个工具类。
 * 该类主要用于上传各种信息到服务器。
 * 比如，上传视频进度，上传阅览次数等。
 */
public class InfoUploadUtil {
    /**
     * Request codes given to RequestUtil for each upload; no code in this class switches on them.
     */
    public static final int UPLOAD_VIDEO_PROGRESS = 1;
    public static final int UPLOAD_SCAN_COUNT = 2;

    //此Handler只是为了获取请求网络数据的内容，而并不想做任何的数据处理。
    private static Handler mHandler = new Handler();

    /**
     * 该函数用于上传视频进度
     * @param groupId 课程ID
     * @param lessonId 课时ID
     * @param rateStr 进度
     * @param mobile 手机号
     */
    public static void uploadVideoProgress(String groupId, String lessonId, String rateStr, String mobile) {
        //组织action
        String action = "lessonprogress/addOrUpdate";

        //组织version
        String version = "1.1";

        // 组织dataJson
        String dataJson = "{'roleId':'" + RequestUtil.getRoleId()
        + "','roleType':'" + RequestUtil.getRoleType()
        + "','groupId':'" + groupId
        + "','lessonId':'" + lessonId
        + "','mobile':'" + mobile
        + "','percentage':'" + rateStr + "'}";

        // 组织ParseJsonInterfaceListener
        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {

                // Returning null means no parsed result is built from the reply.
                return null;
            }
        };

        boolean isEncrypt = BelraDorActivity.NEED_ENCRYPT;

        // Only the first encryption flag follows NEED_ENCRYPT; the second is always false for
        // these uploads.
        RequestUtil.getRequestWithEncrypt(mHandler, action, dataJson, version, UPLOAD_VIDEO_PROGRESS,
                mListener, isEncrypt, false);

    }

    /**
     * 该函数用于上传阅览次数。即，刷新阅览次数。
     * @param groupId 公开课ID
     * @param videoId 课时ID
     * @param mobile 上传手机号
     */
    public static void uploadScanCount(String groupId, String videoId, String mobile) {
        //组织action
        String action = "lessonvideo/updateScanCount";

        //组织version
        String version = "1.1";

        // 组织dataJson
        String dataJson = "{'roleId':'" + RequestUtil.getRoleId()
        + "','roleType':'" + RequestUtil.getRoleType()
        + "','groupId':'" + groupId
        + "','videoId':'" + videoId
        + "','mobile':'" + mobile
        + "','system':'" + 2 + "'}";

        // 组织ParseJsonInterfaceListener
        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {

                return null;
            }
        };

        boolean isEncrypt = BelraDorActivity.NEED_ENCRYPT;

        // The number 2 is concatenated into the quoted string, so system is sent as '2', the same
        // value RecommendPage sends for its detail request.
        RequestUtil.getRequestWithEncrypt(mHandler, action, dataJson, version, UPLOAD_SCAN_COUNT,
        mListener, isEncrypt, false);

    }

}
