/*
 * Shows one learning record's detail as a web page. onCreate reads the title and recordId extras
 * that the record list sends and sets the title bar. It then loads the record's detail page into
 * the inherited web view, with recordId as a query parameter. initView and initData extend the
 * base versions, which run first.
 */
package com.tortator.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tortator.core.BaseWebActivity;
import com.altavio.youxuetong.R;

/**
 * 查看学习记录详情
 */
public class LearningRecordStuDetailActivity extends BaseWebActivity {

    private String title;
    private String recordId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        super.initLoading();
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("title");
            recordId = getIntent().getExtras().getString("recordId");
        }
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Long titles are cut to about ten ems, with an ellipsis at the end.
        topBar.getTitleTextView().setText(title);
        topBar.getTitleTextView().setMaxEms(10);
        topBar.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void initData() {
        super.initData();
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.loadUrl("https://mobile.example/mobileservice/ttl/record/studyDetail.do?recordId=" + recordId);
    }
}
