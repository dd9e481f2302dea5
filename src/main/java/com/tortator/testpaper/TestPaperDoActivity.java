/*
 * Shows one composed paper in the web view and offers an assign button that opens
 * HomeWorkAssignOnlineActivity with the paper's topicId. When that screen returns RESULT_OK, this
 * activity passes RESULT_SUCCESS back to its own caller and closes.
 */
package com.tortator.testpaper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tortator.core.BaseWebActivity;
import com.tortator.homework.assgin.HomeWorkAssignOnlineActivity;
import com.altavio.youxuetong.R;

/**
 * 功能：查看试卷并布置试卷
 */
public class TestPaperDoActivity extends BaseWebActivity {

    private String topicId;
    /**
     * Result code returned to the caller after the paper has been assigned.
     */
    public static final int RESULT_SUCCESS = 30001;
    /**
     * Request code for the assign screen, checked in onActivityResult.
     */
    public static final int REQUEST_CLOSE_LIBRARY_VIEW = 30002;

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
        // This is the string extra "topicId", and it is null if the intent lacks it.
        topicId = getIntent().getStringExtra("topicId");
        topBar.setTitleText("试卷");
        topBar.getRightButton().setText("布置试卷");
        topBar.getRightButton().setTextColor(Color.parseColor("#666666"));
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the page's pclear JavaScript function before leaving for the assign
                // screen.
                webView.loadUrl("javascript:pclear()");
                Intent intent = new Intent(TestPaperDoActivity.this, HomeWorkAssignOnlineActivity.class);
                intent.putExtra("topicId", topicId);
                // Started for a result, so a successful assignment can close this screen as well.
                startActivityForResult(intent, REQUEST_CLOSE_LIBRARY_VIEW);
            }
        });
    }

    public void initData() {
        super.initData();
        // The page is loaded only when the intent has extras, with the topicId extra appended as a
        // query parameter.
        if (getIntent().getExtras() != null) {
            String url = "https://web.school.example/mobileservice/ttl/compose/view.do?topicId=" + getIntent().getStringExtra("topicId");
            webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves this activity open.
        if (requestCode == REQUEST_CLOSE_LIBRARY_VIEW && resultCode == RESULT_OK) {
            setResult(RESULT_SUCCESS);
            finish();
        }
    }

}
