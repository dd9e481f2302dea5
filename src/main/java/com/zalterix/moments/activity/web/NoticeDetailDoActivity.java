/*
 * Shows the notice page from a local HTML asset through the shared WebAppInterface bridge, which
 * initView registers as "Android" before initData sets it up. initData gives the bridge a request
 * path, a JSON-style body with the user's role and mobileType android, and the value "1_0_1", then
 * loads the page.
 */
package com.zalterix.moments.activity.web;

import android.os.Bundle;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

/**
 * 公告详情页
 */
public class NoticeDetailDoActivity extends BaseWebActivity {
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        super.initLoading();


        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        baseWebAppInterface = new WebAppInterface(this);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
    }

    @Override
    public void initData() {
        super.initData();
        topBar.setTitleText("公告");
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();
        // With roleId "7" and roleType "2" the body is
        // {'roleId':'7','roleType':'2','mobileType':'android'}.
        String str = "{'roleId':'" + roleId + "','roleType':'" + roleType + "',"
                + "'mobileType':'android'}";
        baseWebAppInterface.setBundle("userTest/test", str, "1_0_1");
        webView.loadUrl("file:///android_asset/html/notice_detail.html");
    }


}
