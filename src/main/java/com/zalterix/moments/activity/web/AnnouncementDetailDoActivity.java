/*
 * Shows one announcement in a WebView loaded from the remote service, identified by the int extra
 * "Id". onCreate must call initView before initData, because initData uses the bridge that
 * initView creates and registers as "Android". initData gives the bridge the id as the string
 * "StringKey" and builds the page URL from the role values and the id. Once the page finishes
 * without an error, the caller gets RESULT_OK with that id. Every onResume asks the page to run
 * its commentCount function.
 */
package com.zalterix.moments.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

/**
 * 公告文章详情页
 */
public class AnnouncementDetailDoActivity extends BaseWebActivity {
    /**
     * Created on the thread running onCreate, so posted work runs on the main thread.
     */
    private Handler mHandler = new Handler();
    private int id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        super.initLoading();

        if(getIntent()!=null){
            // Kept as a field so that both the page URL and the result intent carry it.
            id=getIntent().getExtras().getInt("Id");
        }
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
        topBar.setTitleText("优学公告");
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();

        Bundle bundle = new Bundle();
        // Reads the same "Id" extra again, falling back to 0; an id of 42 reaches the page's
        // bridge calls as "42".
        bundle.putString("StringKey", String.valueOf(getIntent().getIntExtra("Id",0)));
        baseWebAppInterface.setBundle(bundle);

        // For id 42 the query ends with announcementId=42&version=2, after the current roleId and
        // roleType.
        String url = "https://api.school-app.example/mobileservice/"//接口地址
                + "announcement/toArticle.do?"//接口名称
                + "roleId=" + RequestUtil.getRoleId()//用户编号
                + "&roleType=" + RequestUtil.getRoleType()//用户分组
                + "&announcementId=" + id //公告编号
                + "&version=2";//版本号
        webView.setWebViewClient(new WebViewClient() {
            // Set by any load error of the page or its resources and never reset, so one failed
            // request keeps the caller from receiving RESULT_OK.
            private boolean errorOccurOnLoading;
            /**
             * 网页加载完成
             *
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!errorOccurOnLoading) {
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_INTENT_EXTRA_ID",id);
                    setResult(Activity.RESULT_OK,intent);

                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                errorOccurOnLoading = true;
            }
        });
        webView.loadUrl(url);
    }
    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-runs the page's commentCount function each time the screen comes back into
                // view.
                webView.loadUrl("javascript:commentCount()");
            }
        });
    }
}
