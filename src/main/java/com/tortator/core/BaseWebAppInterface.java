/*
 * Bridge object whose @JavascriptInterface methods page scripts can call once it is added to a
 * WebView. These methods show toasts or a dialog, log messages, and return the role id, the role
 * type, a fixed base address and the question HTML. A Bundle of page parameters is kept for Java
 * callers through the setBundle overloads and getBundle.
 */
package com.tortator.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.app.core.RoleServ;
import com.tortator.toserver.EnglishRequestToServer;
import com.zalterix.moments.util.MaterialResultDialogUtil;

/**
 *  webView接口
 */
public class BaseWebAppInterface {
    public Context mContext;
    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Each string overload replaces the whole bundle, so keys from an earlier call are lost. The
     * Bundle overload ignores null and keeps the current bundle.
     */
    public void setBundle(String partUrl,String jsonInfo, String serverVersion) {
        bundle = new Bundle();
        bundle.putString("partUrl", partUrl);
        bundle.putSerializable("jsonInfo", jsonInfo);
        bundle.putSerializable("serverVersion", serverVersion);
    }
    public void setBundle(Bundle bundle) {
        if (bundle==null){
            return;
        }
        this.bundle = bundle;
    }

    public void setBundle(String bookId) {
        bundle = new Bundle();
        bundle.putString("KEY", bookId);
        }


    public BaseWebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void showToast(String content) {
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showDialog(String content) {
        // mContext must be an Activity here, or the cast throws ClassCastException.
        MaterialResultDialogUtil.showDialog((Activity) mContext, content, "确定");
    }

    @JavascriptInterface
    public void showToast() {
        Toast.makeText(mContext, "js调用java代码", Toast.LENGTH_SHORT).show();
    }

    /**
     * js返回信息
     */
    @JavascriptInterface
    public void getLog(String msg) {
        Log.e("LOG", msg);
    }


    /**
     * 获取题目页面的html代码
     *
     * @return html
     */
    @JavascriptInterface
    public String getHtmlContent() {
        // Sends the server request and returns its reply as the page's HTML. The calling script
        // waits until this method returns.
        return new EnglishRequestToServer().doPost("test/testTopicBodyContent", "jsonInfo", "");
    }

    /**
     * 获取roleId
     *
     * @return roleId
     */
    @JavascriptInterface
    public String getRoleId() {
        return RoleServ.getInstance().getYxt().getRoleId();
    }

    /**
     * 获取roleType
     *
     * @return roleType
     */
    @JavascriptInterface
    public String getRoleType() {
        return RoleServ.getInstance().getYxt().getRoleType();
    }
    /**
     * 获取baseUrl
     *
     * @return baseUrl
     */

    @JavascriptInterface
    public String getBaseUrl() {
        return "https://api.example/mobileservice";
    }



}
