/*
 * Loads the training-camp test page into the activity's web view and lets that page drive native
 * UI through a JavaScript bridge named Android. onCreate runs initLoading, initView and initData
 * in that order. initView registers WebAppInterface on the base class's webView, and initData
 * loads the test page with the current role id and type. When the page calls goHistogram, the
 * bridge builds a histogram address from the scores, stores it in url and posts POPWINDOW_UP to
 * mHandler, which opens a popup with its own web view and loads url there. The bridge can also
 * show a toast, or a confirm dialog leading to the plan screen.
 */
package com.tortator.trainingcamp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.widget.BasePopupWindow;

/**
 * @描述：训练营测试界面
 */
public class TrainingCampTestActivity extends BaseWebActivity {
    private WebView webViewTestResult;
    private ImageView imageViewClose;
    private BasePopupWindow popupWindow;
    private LinearLayout linearLayoutHomeWork;
    /**
     * Written by goHistogram and read by mHandler; the write happens before the message is sent,
     * so the handler sees the new address.
     */
    private String url;
    /**
     * Message code used only between goHistogram and mHandler.
     */
    private final int POPWINDOW_UP = 1;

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
        topBar.setTitleText("参与测试");
        topBar.getViewLine().setVisibility(View.GONE);
        linearLayoutHomeWork = (LinearLayout) findViewById(R.id.ly_homework);
        // The bridge must be registered before requestData loads the page, because an added
        // JavaScript interface only becomes visible to pages loaded after it.
        baseWebAppInterface = new WebAppInterface(this);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
    }

    /**
     * 显示测试结果弹框
     */
    public void initPopuptWindow() {
        // Builds a fresh popup on each call, replacing the field, and shows it centred over
        // linearLayoutHomeWork; it is focusable with outside touches off, so it closes through the
        // close icon or onBackPressed.
        popupWindow = new BasePopupWindow(this);
        //获取自定义布局文件的视图
        View pop_view = getLayoutInflater().inflate(
                R.layout.popwindow_training_camp_test, null, false);

        //布局文件总布局
        popupWindow.setContentView(pop_view);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        imageViewClose = (ImageView) pop_view.findViewById(R.id.img_close);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        webViewTestResult = (WebView) pop_view
                .findViewById(R.id.web_view_test_result);

        // This NORMAL setting is replaced by the SINGLE_COLUMN call further down on the same
        // settings object.
        webViewTestResult.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NORMAL);

        WebSettings webSettings = webViewTestResult.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns on remote debugging for every WebView in the process, in debuggable builds only.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // setDisplayZoomControls exists only from API 11; pinch zoom stays on while the on-screen
        // zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11)
            webSettings.setDisplayZoomControls(false);//缩放按钮

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);

        webViewTestResult.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);// 设置不用缓存
        // Loading the link in the same view and returning true keeps navigation inside the popup
        // instead of handing it to another app.
        webViewTestResult.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });


        webViewTestResult.getSettings().setDefaultTextEncodingName("UTF-8");

        // Registered before handleMessage loads url, so the histogram page can call the same
        // bridge methods as the test page.
        webViewTestResult.addJavascriptInterface(baseWebAppInterface, "Android");
        popupWindow.showAtLocation(linearLayoutHomeWork, Gravity.CENTER, 0, 0);

    }

    @Override
    public void initData() {
        super.initData();
        requestData();
    }

    @SuppressWarnings("deprecation")
    public void requestData() {
        // This screen sends tp=1, while the test mode of TrainingCampTestAnswerActivity sends tp=2
        // to the same path.
        String testUrl = "https://short.learnapp.example/mobileservice/ttl/camp/private/test.do?roleId=" + RequestUtil.getRoleId() + "&roleType=" + RequestUtil.getRoleType() + "&tp=1";
        webView.loadUrl(testUrl);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there; bridge methods
     * are called on the WebView's JavaScript thread, so goHistogram hands its work over through
     * this handler.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == POPWINDOW_UP) {
                // Must run before the next line, because it creates webViewTestResult, which that
                // line loads into.
                initPopuptWindow();
                webViewTestResult.loadUrl(url);
            }

        }
    };

    public class WebAppInterface extends BaseWebAppInterface {
        public WebAppInterface(Context c) {
            super(c);
        }


        @JavascriptInterface
        public void goHistogram(int t1, int f1, int t2, int f2, int t3, int f3,
                                String roleId, String roleType, String grade) {
            // The six scores go in as t1 to t3 and f1 to f3, next to roleId, roleType and grade
            // exactly as the page passed them.
            url = "https://short.learnapp.example/mobileservice/ttl/camp/private/histogram.do?roleId=" + roleId + "&roleType=" + roleType + "&grade=" + grade + "&t1=" + t1 + "&t2=" + t2 + "&t3=" + t3 + "&f1=" + f1 + "&f2=" + f2 + "&f3=" + f3;
            mHandler.sendEmptyMessage(POPWINDOW_UP);
        }


        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showConfirmDialog(String content) {
            MaterialResultDialogUtil.ConfirmListerner listener = new MaterialResultDialogUtil.ConfirmListerner() {
                @Override
                public void onConfirm() {
                    // Confirming opens TrainingCampMyPlanActivity with isMyPlan true; this
                    // activity is not finished and stays on the back stack.
                    Intent intent = new Intent(TrainingCampTestActivity.this, TrainingCampMyPlanActivity.class);
                    intent.putExtra("isMyPlan", true);
                    startActivity(intent);
                }
            };
            MaterialResultDialogUtil.showDialog(TrainingCampTestActivity.this, content, "确定", listener);
        }


        @SuppressWarnings("unused")
        @JavascriptInterface
        @Override
        public void showDialog(String content) {
            // Overrides the base bridge's showDialog with a short toast of the page's text.
            Toast.makeText(TrainingCampTestActivity.this, content, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so an open popup window is closed as the activity
        // goes away.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
