/*
 * Sends the app's HTTP calls through one shared Volley request queue and reports the results to an
 * Android Handler that the caller supplies. Each request method first posts a start message with
 * what = 100 and obj = the caller's function type. It then builds the URL from a fixed base plus a
 * method name, or from a path the caller passes, and queues a StringRequest or JsonObjectRequest
 * tagged with that URL and given a 30000 ms timeout. On success, Volley calls a listener that
 * checks the body is JSON and hands it to a RequestUtil parser together with the handler, function
 * type and parse listener. On failure, a second listener reduces the error to "exception" or
 * "error" for RequestUtil.handleError. Both listeners then cancel every queued request that
 * carries the same URL tag.
 */
package com.zalterix.moments.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.core.Configure;
import com.app.core.MyApplication;
import com.app.util.encryption.EncryptUtil;
import com.gartatra.util.JudgeJson;
import com.tortator.core.RequestUtil;
import com.zalterix.moments.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no queue of its own: every method fetches the VolleySingleton for the application context,
 * so requests from all instances share one queue and one set of tags.
 */
public class VolleyRequestToServer {

    /**
     * Log tag used only by doPostWithEncrypt; the other methods log under fixed literal tags such
     * as volley-error.
     */
    private static final String TAG = "Volley";
    /**
     * Read from Configure.IS_SHOW_LOG once, when the instance is built, so changing that setting
     * later does not affect instances that already exist. When it is false, no diagnostic logging
     * runs, including the logging of request bodies and raw responses.
     */
    private boolean isShowLog = Configure.IS_SHOW_LOG;

    //get方式请求
    public void doGet(String methods) {
        //string请求具体http设置
        String url = "https://short.learnhub.example/mobileservice/" + methods + ".do";
        // GET with no handler involved, so the caller never learns the outcome. It is not tagged
        // and gets no retry policy, so it keeps Volley's default timeout and none of the cancelAll
        // calls below can remove it.
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logged at error level whether or not isShowLog is set, and the error
                        // listener below logs only a fixed text, without the VolleyError.
                        Log.e("volley", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("volleyerror", "erro2");
                    }
                }
        );
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(getRequest);

    }

    //post方式请求
    public void doPost(final Handler mHandler, String methods, final String jsonInfo, final String version, final int functype, final RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener) {
        //post内容显示
        if (isShowLog)
            Log.e("volley-jsonInfo", jsonInfo);  //post内容显示

        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // Sent synchronously, before the request is even built, so the handler learns about the
        // call first. The handler must be non-null, or sendMessage throws here and nothing is
        // queued.
        message.what = 100;
        // functype is boxed into an Integer for Message.obj; the later result and error reports go
        // through RequestUtil, not through this message.
        message.obj = functype;
        mHandler.sendMessage(message);

        //请求url，和请求类型
        final String postUrl = "https://short.learnhub.example/mobileservice/" + methods + ".do";

        // Form-encoded POST to the mobile service: for example, methods = "getList" gives the base
        // followed by "getList.do". The same string becomes the request tag after construction,
        // and the request gets a 30000 ms initial timeout with Volley's default retry count and
        // backoff multiplier.
        StringRequest postRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Bodies that JudgeJson rejects go to no parser, and this listener sends
                        // nothing more to the handler. The cancel and log steps after the check
                        // still run.
                        if (JudgeJson.isValidJson(response)) {
                            try {
                                // getJsonList is used only by doPost; the other StringRequest
                                // methods use getJsonWithErrorList or getJsonWithResponse.
                                RequestUtil.getJsonList(mHandler, response, functype, parseJsonInterfaceListener);
                            } catch (Exception e) {
                                // Any exception from the parser is only printed; it does not reach
                                // the error listener and does not stop the cancelAll that follows.
                                e.printStackTrace();
                            }
                        }

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);

                        // 打印Log日志
                        if (isShowLog)
                            Log.e("volley-success", postUrl + ": " + response);   //消息返回显示
                    }
                },
                new Response.ErrorListener() {
                    // Runs for every Volley failure, including a timeout once the retries are used
                    // up, a non-2xx status and a cancelled connection attempt.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog)
                            Log.e("volley-error", errorString);   //错误信息

                        // VolleyError.toString() begins with the fully qualified class name, so a
                        // NoConnectionError becomes "exception". A TimeoutError or ServerError
                        // contains no such name and becomes "error".
                        RequestUtil.handleError(mHandler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error");
                        // Cancels every request still queued with this URL as its tag, not only
                        // this one, so a pending second call to the same method name is dropped as
                        // well. Volley delivers a cancelled request to neither listener.
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);
                    }
                }) {
            // 重写getParams方法，将参数传递到服务器
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body and form-encodes the returned
                // entries.
                Map<String, String> params = new HashMap<String, String>();
                params.put("jsonInfo", jsonInfo);
                // version is optional: with version null, only the jsonInfo field is sent, and
                // nothing is logged for it.
                if (version != null) {
                    if (isShowLog)
                        Log.e("volley-version", version);
                    params.put("version", version);
                }
                return params;
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }


    //post方式请求  weixin接口
    public void doPostWeixinWithToken(final Handler mHandler, String methods, final String jsonInfo, final String version, final String authorization, final int functype, final RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener) {
        //post内容显示
        if (isShowLog)
            Log.e("volley-jsonInfo", jsonInfo);  //post内容显示

        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // Same flow as doPostWithError, but sent to the Weixin app server host and with an
        // authorization header taken from the caller.
        message.what = 100;
        message.obj = functype;
        mHandler.sendMessage(message);

        //请求url，和请求类型
        final String postUrl = "https://im.learnhub.example/WeixinAppServer/" + methods + ".do";

        // The base differs from the mobile-service methods, so the tag and the cancelAll calls
        // here only match requests to this server path.
        StringRequest postRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (JudgeJson.isValidJson(response)) {
                            try {
                                // Uses the same parser as doPostWithError and
                                // doPostWithErrorAndToken.
                                RequestUtil.getJsonWithErrorList(mHandler, response, functype, parseJsonInterfaceListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);

                        // 打印Log日志
                        if (isShowLog)
                            Log.e("volley-success", postUrl + ": " + response);   //消息返回显示
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog)
                            Log.e("volley-error", errorString);   //错误信息

                        // The error classification matches doPost exactly, so callers of either
                        // method get the same two strings.
                        RequestUtil.handleError(mHandler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error");
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);
                    }
                }) {

            // 重写getParams方法，将参数传递到服务器
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Same form fields as doPost, but the version value is not logged here.
                params.put("jsonInfo", jsonInfo);
                if (version != null) {
                    params.put("version", version);
                }
                return params;
            }

            //重写 getHeaders
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Overriding getHeaders replaces Volley's default empty header map, so
                // authorization is the only custom header. The name is lowercase here but
                // capitalised in doOrionCorePostWithJsonObjectAndToken; HTTP treats header names
                // as case-insensitive.
                HashMap<String, String> headParams = new HashMap<String, String>();

                // The token is sent exactly as passed in, with no prefix added.
                headParams.put("authorization", authorization);

                return headParams;
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }


    //post方式请求  错误类型需要handle  无token
    public void doPostWithError(final Handler mHandler, String methods, final String jsonInfo, final String version, final int functype, final RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener) {
        //post内容显示
        if (isShowLog)
            Log.e("volley-jsonInfo", jsonInfo);  //post内容显示

        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // Same URL, form fields, version logging and error handling as doPost. Only the success
        // parser differs: getJsonWithErrorList instead of getJsonList.
        message.what = 100;
        message.obj = functype;
        mHandler.sendMessage(message);

        //请求url，和请求类型
        final String postUrl = "https://short.learnhub.example/mobileservice/" + methods + ".do";

        StringRequest postRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (JudgeJson.isValidJson(response)) {
                            try {
                                RequestUtil.getJsonWithErrorList(mHandler, response, functype, parseJsonInterfaceListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);

                        // 打印Log日志
                        if (isShowLog)
                            Log.e("volley-success", postUrl + ": " + response);   //消息返回显示
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog)
                            Log.e("volley-error", errorString);   //错误信息

                        RequestUtil.handleError(mHandler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error");
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);
                    }
                }) {
            // 重写getParams方法，将参数传递到服务器
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // jsonInfo is always sent, and version only when it is non-null.
                Map<String, String> params = new HashMap<String, String>();
                params.put("jsonInfo", jsonInfo);
                if (version != null) {
                    if (isShowLog)
                        Log.e("volley-version", version);
                    params.put("version", version);
                }
                return params;
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }


    //post方式请求  错误类型需要handle  有token
    public void doPostWithErrorAndToken(final Handler mHandler, String methods, final String jsonInfo, final String version, final String authorization, final int functype, final RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener) {
        //post内容显示
        if (isShowLog)
            Log.e("volley-jsonInfo", jsonInfo);  //post内容显示

        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // Same as doPostWithError, plus an authorization header. Compared with
        // doPostWeixinWithToken, only the host differs.
        message.what = 100;
        message.obj = functype;
        mHandler.sendMessage(message);

        //请求url，和请求类型
        final String postUrl = "https://short.learnhub.example/mobileservice/" + methods + ".do";

        StringRequest postRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (JudgeJson.isValidJson(response)) {
                            try {
                                RequestUtil.getJsonWithErrorList(mHandler, response, functype, parseJsonInterfaceListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);

                        // 打印Log日志
                        if (isShowLog)
                            Log.e("volley-success", postUrl + ": " + response);   //消息返回显示
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog)
                            Log.e("volley-error", errorString);   //错误信息

                        RequestUtil.handleError(mHandler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error");
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);
                    }
                }) {
            // 重写getParams方法，将参数传递到服务器
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("jsonInfo", jsonInfo);
                if (version != null) {
                    params.put("version", version);
                }
                return params;
            }

            //重写 getHeaders
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh single-entry map is built each time Volley asks for headers, including
                // on each retry.
                HashMap<String, String> headParams = new HashMap<String, String>();

                headParams.put("authorization", authorization);

                return headParams;
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }


    //post方式请求  无token
    public void doPostWithResponse(final Handler mHandler, String methods, final String jsonInfo, final String version, final int functype, final RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener) {
        //post内容显示
        if (isShowLog)
            Log.e("volley-jsonInfo", jsonInfo);  //post内容显示

        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // Same as doPostWithError, except that the reply goes to getJsonWithResponse. There is no
        // token and no logging of version.
        message.what = 100;
        message.obj = functype;
        mHandler.sendMessage(message);

        //请求url，和请求类型
        final String postUrl = "https://short.learnhub.example/mobileservice/" + methods + ".do";

        StringRequest postRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (JudgeJson.isValidJson(response)) {
                            try {
                                // The same parser is used by doGetWithResponse.
                                RequestUtil.getJsonWithResponse(mHandler, response, functype, parseJsonInterfaceListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);

                        // 打印Log日志
                        if (isShowLog)
                            Log.e("volley-success", postUrl + ": " + response);   //消息返回显示
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog)
                            Log.e("volley-error", errorString);   //错误信息

                        RequestUtil.handleError(mHandler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error");
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);
                    }
                }) {
            // 重写getParams方法，将参数传递到服务器
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("jsonInfo", jsonInfo);
                if (version != null) {
                    params.put("version", version);
                }
                return params;
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }

    //get 无token
    public void doGetWithResponse(final Handler mHandler, String postUrl, final String jsonInfo, final String version, final int functype, final RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener) {
        //post内容显示
        if (isShowLog && jsonInfo!=null)
            Log.e("volley-jsonInfo", jsonInfo);  //post内容显示

        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // The caller passes a complete URL here rather than a method name, and the request is a
        // GET. jsonInfo may be null, which is why its logging above checks for null first.
        message.what = 100;
        message.obj = functype;
        mHandler.sendMessage(message);

        //请求url，和请求类型
        final String postUrl1 = postUrl;

        // postUrl1 is a final copy of the parameter so that the anonymous listeners can capture
        // it; it also serves as the tag that cancelAll matches.
        StringRequest postRequest = new StringRequest(Request.Method.GET, postUrl1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (JudgeJson.isValidJson(response)) {
                            try {
                                RequestUtil.getJsonWithResponse(mHandler, response, functype, parseJsonInterfaceListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl1);

                        // 打印Log日志
                        if (isShowLog)
                            Log.e("volley-success", postUrl1 + ": " + response);   //消息返回显示
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog)
                            Log.e("volley-error", errorString);   //错误信息

                        RequestUtil.handleError(mHandler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error");
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl1);
                    }
                }) {
            // 重写getParams方法，将参数传递到服务器
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends no body with a GET, so any query data has to be part of postUrl
                // already.
                Map<String, String> params = new HashMap<String, String>();
                params.put("jsonInfo", jsonInfo);
                if (version != null) {
                    params.put("version", version);
                }
                return params;
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl1);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }


    //post方式请求  无token 加密传输
    public void doPostWithEncrypt(final Handler handler, String methods, final String jsonInfo, final String version, final int funcType, final RequestUtil.ParseJsonInterfaceListener listener, boolean isRequestEncrypted, final boolean isResultEncrypted) {

        //加密jsonInfo
        final String jsonInfoEncrypt = (isRequestEncrypted ? EncryptUtil.encode(jsonInfo) : jsonInfo);

        //post内容显示
        if (isShowLog) {
            // jsonInfoEncrypt is computed before anything else and is used both for logging and as
            // the form field; with isRequestEncrypted false it is just jsonInfo. Unlike the other
            // POST methods, the reply may be decoded and is parsed by the listener directly rather
            // than through RequestUtil.
            Log.i(TAG, "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            // A null jsonInfo is logged as missing; otherwise the text before and after encoding
            // is logged together so the two can be compared.
            if (jsonInfo == null)
                Log.i(TAG, "volley-jsonInfo: 没有 jsonInfo");
            else
                Log.i(TAG, "volley-jsonInfo:\n加密前:\n" + jsonInfo + "\n加密后:\n" + jsonInfoEncrypt);
        }


        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // The usual start message. This is the only method that also sends a matching what = 200
        // message on success.
        message.what = 100;
        message.obj = funcType;
        handler.sendMessage(message);


        //请求url，和请求类型
        final String postUrl = "https://short.learnhub.example/mobileservice/" + methods + ".do";

        // Same mobile-service URL scheme as doPost. The two encryption flags are independent, so
        // all four combinations are possible.
        StringRequest postRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //解密data
                        String resultResponse = isResultEncrypted ? EncryptUtil.decode(response) : response;
                        // Decoding happens before logging and before the JSON check, so with
                        // isResultEncrypted set, JudgeJson sees the decoded text, not the raw
                        // body.
                        if (isShowLog)
                            Log.i(TAG, "volley-response:\n解密前:\n" + response + "\n解密后:\n" + resultResponse);

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);

                        //隐藏loading
                        Message message = Message.obtain();
                        // Sent before parsing and whether or not the body is valid JSON, so the
                        // handler always gets this message for a delivered response. Unlike the
                        // start message, it carries no obj.
                        message.what = 200;
                        handler.sendMessage(message);

                        // Only valid JSON leads to a result message; a decoded body that is not
                        // JSON produces just the what = 200 message.
                        if (JudgeJson.isValidJson(resultResponse)) {
                            try {
                                Message msg = Message.obtain();
                                // funcType itself is the what code of the result message, so a
                                // function type equal to 100 or 200 could not be told apart from
                                // the start and what = 200 messages.
                                msg.what = funcType;
                                // With no listener, the message is still sent, just without a
                                // Bundle; otherwise onParse's return value becomes the message
                                // data.
                                if (listener != null)
                                    msg.setData(listener.onParse(new JSONObject(resultResponse)));
                                // Not reached if new JSONObject or onParse throws; that exception
                                // is only printed.
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog) Log.i(TAG, "volley-error:" + errorString);

                        // Here the cancel runs before the error report, and handleError also
                        // receives funcType, through the overload that the other methods do not
                        // use.
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);
                        RequestUtil.handleError(handler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error", funcType);
                    }
                }) {
            // 重写getParams方法，将参数传递到服务器
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The null check looks at the plain jsonInfo, but the encoded value is what gets
                // sent; with jsonInfo null, the field is left out entirely.
                if (jsonInfo != null) params.put("jsonInfo", jsonInfoEncrypt);
                if (version != null) params.put("version", version);
                return params;
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }


    //post方式请求  orionCore接口
    public void doOrionCorePostWithJsonObjectAndToken(final Handler mHandler, final String url, final String mRequestBody, final int functype, final RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener) {

        //post内容显示
        if (isShowLog)
            Log.e("volley-jsonInfo", mRequestBody);  //post内容显示

        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // Sends a raw JSON body to a base read from the camera.api.base system property, or to a
        // fixed default when the property is not set. Each time Volley asks for headers, an
        // Authorization hash is built from the caller's path and the current time.
        message.what = 100;
        message.obj = functype;
        mHandler.sendMessage(message);

        //请求url，和请求类型
        final String postUrl = System.getProperty("camera.api.base", "http://203.0.113.10:19093") + url;

        // jsonRequest is null, so the body comes only from the getBody override below. Volley
        // parses the reply into a JSONObject before the listener sees it.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, postUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // response.toString() re-serialises an object that Volley has already
                        // parsed. A reply that is not a JSON object fails during Volley's parsing
                        // and goes to the error listener instead.
                        if (JudgeJson.isValidJson(response.toString())) {
                            try {
                                RequestUtil.getJsonWithErrorList(mHandler, response.toString(), functype, parseJsonInterfaceListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);

                        // 打印Log日志
                        if (isShowLog)
                            Log.e("volley-success", postUrl + ": " + response);   //消息返回显示
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog)
                            Log.e("volley-error", errorString);   //错误信息

                        RequestUtil.handleError(mHandler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error");
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);
                    }
                }) {

            // Overrides Request.getBodyContentType even without the annotation. With Volley's
            // default params encoding, it yields "application/json; charset=UTF-8".
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }


            public byte[] getBody() {
                try {
                    // A null body sends no bytes. Every Java runtime must support UTF-8, so the
                    // catch branch below is not expected to run.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }


            //重写 getHeaders
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt each time Volley asks for them, so a retried attempt can
                // carry a new timestamp and therefore a new hash.
                HashMap<String, String> headParams = new HashMap<String, String>();

                Date date = new Date();
                // Integer division truncates milliseconds to whole seconds: for example, 12345678
                // ms gives 12345.
                long time = date.getTime() / 1000;
                String currentTimeStr = String.valueOf(time);
                // The hashed text joins the caller's path (not the full URL with its base), then a
                // fixed string, then the seconds: for path /a at 12345 seconds, it is /a, the
                // fixed string, then 12345.
                String requestBaseStr = url + "SIGN_SALT_PLACEHOLDER" + currentTimeStr;

                String Md5EncodeStr = MD5.getMd5(requestBaseStr);

                // Only the hash is sent; the seconds value used to build it is not sent in any
                // header here.
                headParams.put("Authorization", Md5EncodeStr);
                return headParams;
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy

                (30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }

    //post方式请求  NewLiveApiserver接口
    public void doNewLivePostWithJsonObject(final Handler mHandler, final String url, final String mRequestBody, final int functype, final RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener) {

        //post内容显示
        if (isShowLog)
            Log.e("volley-jsonInfo", mRequestBody);  //post内容显示

        // 发送handler让加载动画提示框显示
        Message message = Message.obtain();
        // Same raw-JSON POST as doOrionCorePostWithJsonObjectAndToken, but to the live API host
        // and with no custom header.
        message.what = 100;
        message.obj = functype;
        mHandler.sendMessage(message);

        //请求url，和请求类型
        final String postUrl = "https://live.api.learnhub.example" + url;

        // getHeaders is not overridden, so only Volley's default headers go with the request.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, postUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (JudgeJson.isValidJson(response.toString())) {
                            try {
                                RequestUtil.getJsonWithErrorList(mHandler, response.toString(), functype, parseJsonInterfaceListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 取消请求队列
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);

                        // 打印Log日志
                        if (isShowLog)
                            Log.e("volley-success", postUrl + ": " + response);   //消息返回显示
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //请求出错与执行结果错误分开处理
                        String errorString = error.toString();
                        if (isShowLog)
                            Log.e("volley-error", errorString);   //错误信息

                        // A reply that Volley cannot parse as a JSON object arrives here as a
                        // ParseError and is reported as "error".
                        RequestUtil.handleError(mHandler, errorString.contains("com.android.volley.NoConnectionError") ? "exception" : "error");
                        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).getRequestQueue().cancelAll(postUrl);
                    }
                }) {

            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }


            // Same body handling as the Orion variant: mRequestBody is sent as UTF-8 bytes, or
            // nothing is sent when it is null.
            public byte[] getBody() {
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        // 设置请求TAG，以便取消请求
        postRequest.setTag(postUrl);
        // 设置请求过期时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy

                (30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 执行网络请求
        VolleySingleton.getVolleySingleton(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(postRequest);
    }


}
