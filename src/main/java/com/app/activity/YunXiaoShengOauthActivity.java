/*
 * Loads the portal's authorisation page with the current role id, role type and mobile number as
 * query parameters, then watches every URL the page navigates to. The first URL that carries an
 * access_token parameter is not loaded. Instead, that token and the refresh_token parameter are
 * handed to YunXiaoShengActivity, and this screen closes.
 */
package com.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

/**
 * Signs the user in to the 云校生 portal: opens its authorisation page for the current role, and
 * when the portal redirects with access_token and refresh_token, opens YunXiaoShengActivity with
 * them.
 */
public class YunXiaoShengOauthActivity extends BaseWebActivity {
    private static final String OAUTH_URL = "https://test.campus-portal.example/public/web/oauth.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        initLoading();
        initData();
        topBar.setTitleText("云校生");
        findViewById(R.id.button).setVisibility(View.GONE);
        findViewById(R.id.spinner_top).setVisibility(View.GONE);
        // Every navigation the page starts passes through this check before it loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String accessToken = uri.getQueryParameter("access_token");
                // Returning false lets the web view load the URL itself, so ordinary portal pages
                // keep working.
                if (accessToken == null) {
                    return false;
                }
                Intent intent = new Intent(YunXiaoShengOauthActivity.this, YunXiaoShengActivity.class);
                intent.putExtra("access_token", accessToken);
                // When the redirect has no refresh_token, this extra is null.
                intent.putExtra("refresh_token", uri.getQueryParameter("refresh_token"));
                startActivity(intent);
                // Finishing removes the sign-in page from the back stack, so pressing back from
                // the portal does not return here.
                finish();
                return true;
            }
        });
        webView.loadUrl(OAUTH_URL + "?roleId=" + RequestUtil.getRoleId() + "&roleType=" + RequestUtil.getRoleType()
                + "&mobile=" + RequestUtil.getRoleMobile(this));
    }
}
