/*
 * Shows a preview of one test topic in a WebView page that is loaded from a bundled HTML asset.
 * The page's script calls Android.getContent, which posts the topic id to the server and returns
 * the reply text to the page. The select button finishes with RESULT_SUCCESS and passes the topic
 * id and title back to the caller.
 */
package com.tortator.homework.assgin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.toserver.EnglishRequestToServer;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

public class TestPaperPreviewActivity extends BaseWebActivity {

    /**
     * Result code that the caller checks; TopicId and TopicTitle are sent with it as extras.
     */
    public static final int RESULT_SUCCESS = 1;

    private Handler myHandler;
    private int topicId;
    private String topicTitle;
    EnglishRequestToServer englishRequestToServer;
    private TextView txtSelect;

    public TestPaperPreviewActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set Layout
        setContentView(R.layout.activity_test_paper_preview);
        super.initLoading();
        myHandler = new Handler();
        initView();
        initData();
    }


    @Override
    public void initView() {
        super.initView();
        topBar.getTitleTextView().setMaxEms(10);
        topBar.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        // This object is registered under the name "Android", which initData later uses again for
        // WebAppInterface, so the page loaded there sees the later object.
        baseWebAppInterface = new CommonAppInterface(this);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
    }


    @Override
    public void initData() {
        super.initData();
        // If the extras are missing, the exception is caught, topicId stays 0 and the title stays
        // null.
        try {
            Bundle bundle = getIntent().getExtras();
            topicId = bundle.getInt("TopicId");
            topicTitle = bundle.getString("TopicTitle");
            topBar.getTitleTextView().setText(topicTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        txtSelect = findViewById(R.id.txt_select);
        txtSelect.setBackgroundDrawable(
                SelectorUtil.createSelector(this, R.color.word_read_green, R.color.txt_green, DisplayUtil.dip2px(4)));
        txtSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("TopicId", topicId);
                intent.putExtra("TopicTitle", topicTitle);
                setResult(RESULT_SUCCESS, intent);
                finish();
            }
        });
        englishRequestToServer = new EnglishRequestToServer();
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The asset loads only after WebAppInterface is registered, so its script can call
        // getContent.
        webView.loadUrl("file:///android_asset/html/homework_preview_test_paper.html");
    }

    // 供页面脚本获取试卷预览内容
    public class WebAppInterface extends BaseWebAppInterface {
        public WebAppInterface(Context context) {
            super(context);
        }

        @JavascriptInterface
        public String getContent() {
            String param = "{'topicId':'" + topicId + "','mobileType':'android'}";
            return englishRequestToServer.doPost("test/previewTestTopic", "jsonInfo", param);
        }
    }

}
