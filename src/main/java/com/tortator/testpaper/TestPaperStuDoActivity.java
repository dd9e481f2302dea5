/*
 * Opens a test paper page in the web view for the current role, built from the TopicId, TopicTitle
 * and lntp extras, with the title shown in the top bar. The page can call the JavaScript interface
 * named Android to get the current role id.
 */
package com.tortator.testpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.app.core.RoleServ;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.core.RequestUtil;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;

/**
 * 功能：试卷
 */
public class TestPaperStuDoActivity extends BaseWebActivity {

    private String topicTitle;
    private EnglishRequestToServer englishRequestToServer;
    /**
     * Read with getInt from TopicId, so it is 0 when the extra is absent.
     */
    private int topicId;
    private Handler myHandler;
    private String lntp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        super.initLoading();
        // Created on the main thread in onCreate, before onResume can post to it.
        myHandler = new Handler();
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Registered before initData loads the page, so the page can use the Android object as
        // soon as it loads.
        baseWebAppInterface = new WebAppInterface(this);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
    }

    /**
     * 获取页面所需数据
     */
    public void initData() {
        super.initData();
        // When the intent has no extras, getExtras returns null and the exception is caught.
        // topicId then stays 0, the title and lntp stay null, and the page is still loaded.
        try {
            Bundle bundle = getIntent().getExtras();
            topicId = bundle.getInt("TopicId");
            topicTitle = bundle.getString("TopicTitle");
            lntp = bundle.getString("lntp");
            // The title is limited to 10 ems and cut off with an ellipsis at the end.
            topBar.getTitleTextView().setMaxEms(10);
            topBar.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
            topBar.getTitleTextView().setText(topicTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        englishRequestToServer = new EnglishRequestToServer();
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // String concatenation turns a null lntp into the text "null" in the query string.
        String url = "https://web.school.example/mobileservice/ttl/test/testPaper.do?topicId=" + topicId+"&roleId="+ RequestUtil.getRoleId() + "&roleType=" + RequestUtil.getRoleType()+"&lntp=" + lntp;
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The posted task only writes a log line on each resume.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("LOG","刷新评论数");
            }
        });
    }

    /**
     * JavaScript bridge added under the name Android; it extends BaseWebAppInterface with
     * getStuCode.
     */
    public class WebAppInterface extends BaseWebAppInterface {

        public WebAppInterface(Context context) {
            super(context);
        }

        /**
         * 获取学生编号
         *
         * @return 当前角色id
         */
        @JavascriptInterface
        public String getStuCode() {
            // Methods are reachable from page JavaScript only with the JavascriptInterface
            // annotation. This one returns the current role id from RoleServ.
            return RoleServ.getInstance().getYxt().getRoleId();
        }
    }
}
