/*
 * Shows either a training paper or its answers in the base web view, chosen by the isTestAnswer
 * extra. onCreate reads pid, cid and isTestAnswer before initView, because initView builds url
 * from them. initData then loads url, so initView must run before it.
 */
package com.tortator.trainingcamp;

import android.os.Bundle;
import android.view.View;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

/**
 * @描述：测试问题和答案界面
 */
public class TrainingCampTestAnswerActivity extends BaseWebActivity {

    private String url;
    private boolean isTestAnswer;
    /**
     * Hides Activity.RESULT_OK (-1) inside this class, so a caller that started this screen for a
     * result receives 10004 when the test paper is closed.
     */
    public static final int RESULT_OK = 10004;
    String pid;
    String cid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        super.initLoading();
        if (getIntent() != null) {
            pid = getIntent().getExtras().getString("pid");
            cid = getIntent().getExtras().getString("cid");
            isTestAnswer = getIntent().getExtras().getBoolean("isTestAnswer");
        }
        initView();
        initData();
    }


    @Override
    public void initView() {
        super.initView();
        // Answer mode uses the answer path, and test mode the test path with tp=2; both carry role
        // id, role type, pid and cid.
        if (isTestAnswer) {
            topBar.setTitleText("训练答案");
            url = "https://short.learnapp.example/mobileservice/ttl/camp/private/answer.do?roleId="
                    + RequestUtil.getRoleId() + "&roleType="
                    + RequestUtil.getRoleType() + "&pid=" + pid + "&cid=" + cid;

        } else {
            topBar.setTitleText("训练试题");
            url = "https://short.learnapp.example/mobileservice/ttl/camp/private/test.do?roleId="
                    + RequestUtil.getRoleId() + "&roleType="
                    + RequestUtil.getRoleType() + "&pid=" + pid + "&tp=2&cid=" + cid;
        }
        topBar.getViewLine().setVisibility(View.GONE);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only test mode sets a result before finishing; answer mode finishes with no
                // result set.
                if (isTestAnswer) {
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });


    }

    @Override
    public void initData() {
        super.initData();
        requestData();
    }

    @SuppressWarnings("deprecation")
    public void requestData() {
        webView.loadUrl(url);
    }

}
