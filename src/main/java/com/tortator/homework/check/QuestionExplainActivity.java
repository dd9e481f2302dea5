/*
 * Shows a question explanation page. After the base web activity sets up its loading view and
 * views, initData sets the title and POSTs qlbId from the intent as a form body.
 */
package com.tortator.homework.check;

import android.os.Bundle;

import com.tortator.core.BaseWebActivity;
import com.altavio.youxuetong.R;

/**
 * 试题讲解
 */

public class QuestionExplainActivity extends BaseWebActivity {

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
    }

    @Override
    public void initData() {
        super.initData();
        topBar.setTitleText("试题讲解");
        // A missing qlbid extra makes the body "qlbId=null", and getBytes encodes it with the
        // platform default charset.
        String ub = "qlbId=" + getIntent().getStringExtra("qlbid");
        webView.postUrl("https://short.app-host.example/mobileservice/ttl/homework/camp/school/explain.do", ub.getBytes());
    }
}
