/*
 * Posts a form request through a shared Volley queue and reports each stage to the caller's
 * Handler as a numbered Message. The caller first gets what=100 with funcType as obj. On success
 * it gets what=200 with a HideDialogMessage, then what=funcType with the response text in a
 * Bundle. On failure it gets what=200, then 600 for a missing connection or 300 otherwise, each
 * with funcType as obj. Request bodies can be encoded before sending, and responses decoded before
 * delivery, through EncryptUtil.
 */
package com.app.util.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.core.Configure;
import com.app.core.MyApplication;
import com.app.util.encryption.EncryptUtil;
import com.zalterix.moments.server.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 *功能: 使用Volley来做网络请求
 */
class VolleyUtil {

    private static final String TAG = "VolleyUtil";
    private static final boolean IS_SHOW_LOG = Configure.IS_SHOW_LOG;
    /**
     * Reassigned on every call, so it only ever holds the listener of the most recent request.
     */
    private static Response.ErrorListener errorListener;

    /**
     * The handler tells results apart only by Message.what, so funcType must differ from 100, 200,
     * 300 and 600, or responses get mixed up with status messages.
     */
    static void doRequest(final Handler handler, final String apiName, final String jsonInfo,
                          final String version, final int funcType, boolean isJsonInfoEncrypt, final boolean isResultEncrypted) {
        final Message message = Message.obtain();

        // Sent before the request is queued, so the handler sees this start signal before any hide
        // or result message for the same funcType.
        message.what = 100;
        message.obj = funcType;
        handler.sendMessage(message);

        // The API name becomes the path segment, so "login" posts to .../mobileservice/login.do.
        // The same URL also serves as the request tag for cancelling.
        final String postUrl = "https://service.example/mobileservice/" + apiName + ".do";
        // Only this possibly encoded form is sent. The plain jsonInfo is kept for the null check
        // and for logging.
        final String jsonInfoEncrypt;
        if (isJsonInfoEncrypt) {
            jsonInfoEncrypt = EncryptUtil.encode(jsonInfo);
        } else {
            jsonInfoEncrypt = jsonInfo;
        }

        if (IS_SHOW_LOG) {
            Log.i(TAG, "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            if (jsonInfo == null) {
                Log.i(TAG, "没有 JsonInfo");
            } else {
                Log.i(TAG, "JsonInfo: " + jsonInfo);
                if (isJsonInfoEncrypt) {
                    Log.i(TAG, "JsonInfo 加密后：" + jsonInfoEncrypt);
                }
            }
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cancels every queued request tagged with this URL, so duplicate calls to the
                // same API are dropped once one of them answers.
                VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext())
                        .getRequestQueue().cancelAll(postUrl);

                String responseDecode;
                if (isResultEncrypted) {
                    responseDecode = EncryptUtil.decode(response);
                } else {
                    responseDecode = response;
                }
                if (IS_SHOW_LOG) {
                    if (jsonInfo == null) {
                        Log.i(TAG, "没有 Response");
                    } else {
                        Log.i(TAG, "Response: " + response);
                        if (isResultEncrypted) {
                            Log.i(TAG, "Response 解密后：" + responseDecode);
                        }
                    }
                }

                // The hide message goes out before the data message. The handler receives them in
                // that order, so the dialog is closed before the response is processed.
                HideDialogMessage hideDialogMessage = new HideDialogMessage(funcType, true);
                Message hideMessage = Message.obtain();
                hideMessage.what = 200;
                hideMessage.obj = hideDialogMessage;
                handler.sendMessage(hideMessage);

                Bundle bundle = new Bundle();
                bundle.putString(HttpUtil.BUNDLE_KEY_RESPONSE, responseDecode);

                Message responseMessage = Message.obtain();
                // The response is routed by funcType alone, so callers must use a distinct
                // funcType for each request they need to tell apart.
                responseMessage.what = funcType;
                responseMessage.setData(bundle);
                handler.sendMessage(responseMessage);
            }
        };

        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure also clears other requests with the same URL tag, mirroring the success
                // path.
                VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext())
                        .getRequestQueue().cancelAll(postUrl);

                String errorMessage = error.toString();
                if (IS_SHOW_LOG) {
                    Log.i(TAG, "onErrorResponse: " + errorMessage);
                }

                HideDialogMessage hideDialogMessage = new HideDialogMessage(funcType, false);
                Message hideMessage = Message.obtain();
                hideMessage.what = 200;
                hideMessage.obj = hideDialogMessage;
                handler.sendMessage(hideMessage);

                Message errorResult = Message.obtain();
                // The error class name is matched in the error's toString text, so only a
                // NoConnectionError is counted as having no network.
                if (errorMessage.contains("com.android.volley.NoConnectionError")) {
                    // 无网络异常
                    errorResult.what = 600;
                } else {
                    // 请求失败
                    errorResult.what = 300;
                }
                errorResult.obj = funcType;
                handler.sendMessage(errorResult);
            }
        };

        // POST body is form-encoded from getParams. Null arguments are left out entirely rather
        // than sent as empty values.
        StringRequest req = new StringRequest(Request.Method.POST, postUrl, listener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (jsonInfo != null) {
                    params.put("jsonInfo", jsonInfoEncrypt);
                }
                if (version != null) {
                    params.put("version", version);
                }
                return params;
            }
        };

        req.setTag(postUrl);
        // Volley's DefaultRetryPolicy: 30-second initial timeout, one retry, backoff multiplier
        // 1.0, so the retry also waits 30 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext())
                .addToRequestQueue(req);
    }
}
