/*
 * Shows one micro-education post in a WebView, built from the uid and title passed by the list
 * screen. The page URL is a fixed address with uid appended, and the share button offers that same
 * URL and title. A JavaScript bridge named Android lets the page close this activity.
 */
package com.zalterix.microEdu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.app.util.StringUtils;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.moments.ShareUtil;

public class MicroEduWebActivity extends BaseWebActivity {
    private String uid, title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // These are defaults for when there is no intent; getStringExtra returns null for a
        // missing extra, so the fields can still end up null.
        uid = "";
        title = "";
        if (getIntent() != null) {
            uid = getIntent().getStringExtra("uid");
            title = getIntent().getStringExtra("title");
        }
        // The base setup calls run after setContentView and before topBar and webView are used
        // below.
        super.initLoading();
        super.initView();
        super.initData();
        final String url = "http://video.example/" + uid;
        topBar.setTitleText("微观教育");
        // Caps the title width at about 10 ems, since a post title replaces the default text when
        // one is present.
        topBar.getTitleTextView().setMaxEms(10);
        if (!com.app.util.StringUtils.isEmpty(title))
            topBar.setTitleText(title);
        topBar.getRightImageButton().setVisibility(View.VISIBLE);
        topBar.getRightImageButton().setImageResource(R.drawable.ms_person_about_app_share);
        topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.showShareApp(MicroEduWebActivity.this, true, url, title, null);
            }
        });
        baseWebAppInterface = new WebAppInterface(MicroEduWebActivity.this);
        // Exposes the interface to page scripts as window.Android; only methods marked
        // JavascriptInterface, such as clickBack, can be called from the page.
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
        // Enables localStorage and sessionStorage for the loaded page.
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url);
    }

    public class WebAppInterface extends BaseWebAppInterface {

        private Context context;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context c) {
            super(c);
            context = c;
        }

        /**
         * Close the page from the web page
         */
        @JavascriptInterface
        public void clickBack() {
            // Invoked from the page's script and finishes the enclosing activity, not just the
            // page.
            MicroEduWebActivity.this.finish();
        }


    }
}
