/*
 * Opens a web page of pronunciation questions: it sets the title from the intent and posts the
 * intent's pid and type, together with the current role, to a fixed service address.
 */
package com.tortator.activity;

import android.os.Bundle;
import android.util.Log;

import com.app.core.RoleServ;
import com.tortator.competition.WebAppInterface;
import com.tortator.core.BaseWebActivity;
import com.altavio.youxuetong.R;

public class PhoneticWebActivity extends BaseWebActivity {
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
        baseWebAppInterface = new WebAppInterface(this, webView);
        // Page scripts reach WebAppInterface through the name Android.
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
    }

    @Override
    public void initData() {
        super.initData();
        String title= getIntent().getStringExtra("title");
        topBar.setTitleText(title);

        String url = "https://api.example/mobileservice/ttl/pronounce/question.do";
        // Form-encoded body; a missing pid or type extra is sent as 0.
        String jsonInfo = "pid=" + getIntent().getIntExtra("pid", 0) + "&type=" + getIntent().getIntExtra("type", 0) + "&oid=" + RoleServ.getInstance().getYxt().getRoleId() + "&otype=" + RoleServ.getInstance().getYxt().getRoleType();
        Log.e("web-jsoninfo", url + jsonInfo);
        // getBytes encodes the body with the platform default charset.
        webView.postUrl(url, jsonInfo.getBytes());
    }
}
