/*
 * Shows one test paper's edit page in a WebView and lets the page fetch the paper and start
 * assigning it as homework. onCreate calls initView, which registers a CommonAppInterface as
 * "Android". Then initData reads the paper id and title, registers WebAppInterface under the same
 * name, and loads the edit page for that paper and the current role. When the page asks for
 * homework assignment, HomeWorkAssignOnlineActivity is started with REQUEST_CLOSE_PAPER. An
 * RESULT_OK answer from it closes this screen with RESULT_SUCCESS.
 */
package com.tortator.testcompose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.core.RequestUtil;
import com.tortator.homework.assgin.CommonAppInterface;
import com.tortator.homework.assgin.HomeWorkAssignOnlineActivity;
import com.tortator.service.SettingManagerService;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;

public class TestPaperComposeDoActivity extends BaseWebActivity {

    private Handler myHandler;

    /**
     * Request code for the homework assignment screen; onActivityResult only reacts to this code
     * together with RESULT_OK.
     */
    public static final int REQUEST_CLOSE_PAPER = 3000;

    private int topicId; // 试卷id
    private String topicTitle;

    /**
     * Result handed back to the caller after the paper was assigned.
     */
    public static final int RESULT_SUCCESS = 1;

    EnglishRequestToServer englishRequestToServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        super.initLoading();
        myHandler = new Handler();

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        // Long paper titles are cut to about 10 ems and end in an ellipsis.
        topBar.getTitleTextView().setMaxEms(10);
        topBar.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        baseWebAppInterface = new CommonAppInterface(this);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
    }

    @Override
    public void initData() {
        super.initData();

        try {
            Bundle bundle = getIntent().getExtras();
            // If the extras are missing, the exception is caught: topicId stays 0 and the title is
            // not set.
            topicId = (int) bundle.getInt("TopicId");
            topicTitle = (String) bundle.getString("TopicTitle");

            topBar.getTitleTextView().setText(topicTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered under the same name as the interface added in initView, so the page sees this
        // object.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        try {
            SettingManagerService.getInstance().getCurrentUnit().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        englishRequestToServer = new EnglishRequestToServer();

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // The query passes the paper id as tid and the current role as oid and otype.
        String url = "https://service.example/mobileservice/ttl/paper/edit.do?tid=" + topicId + "&oid=" + RequestUtil.getRoleId() + "&otype=" + RequestUtil.getRoleType() + "&f=1";
        webView.loadUrl(url);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CLOSE_PAPER) {
            setResult(RESULT_SUCCESS);
            finish();
        }
    }


    public class WebAppInterface extends BaseWebAppInterface {

        public WebAppInterface(Context c) {
            super(c);
        }

        @JavascriptInterface
        public String getContent() {
            // The body names the paper id and the platform; the server response is returned to the
            // page as is.
            String body = "{'topicId':'" + topicId + "','mobileType':'android'}";
            String appPapers = englishRequestToServer.doPost("test/previewTestTopic", "jsonInfo", body);
            return appPapers;
        }

        @JavascriptInterface
        public void assignHomeworkByPaperId(String id) {
            Intent intent = new Intent(TestPaperComposeDoActivity.this, HomeWorkAssignOnlineActivity.class);
            // The id arrives from the page as a string and is passed on unchanged under "topicId".
            intent.putExtra("topicId", id);

            startActivityForResult(intent, REQUEST_CLOSE_PAPER);
        }
    }


}
