/*
 * Static entry point for posting a request to a named API with optional JSON info and version.
 * Each overload fills in defaults and passes down to the next: missing arguments become null, and
 * both encryption flags default to false. The full variant hands everything to VolleyUtil, which
 * reports results back through the given Handler.
 */
package com.app.util.request;

import android.os.Handler;

/**
 *功能: 接口请求类
 */
public class HttpUtil {

    /**
     * Key under which VolleyUtil puts the response text in the Bundle of the result message.
     */
    public static final String BUNDLE_KEY_RESPONSE = "BUNDLE_KEY_RESPONSE";

    public static void doRequest(Handler handler, String apiName, int funcType) {
        doRequest(handler, apiName, null, null, funcType);
    }

    public static void doRequest(Handler handler, String apiName, String jsonInfo, String version, int funcType) {
        doRequestWithEncrypt(handler, apiName, jsonInfo, version, funcType, false, false);
    }

    public static void doRequestWithEncrypt(Handler handler, String apiName, String jsonInfo, String version,
                                            int funcType, boolean isJsonInfoEncrypt, boolean isResultEncrypted) {
        VolleyUtil.doRequest(handler, apiName, jsonInfo, version, funcType, isJsonInfoEncrypt, isResultEncrypted);
    }
}
