/*
 * Builds on BaseWebActivity's set-up, hides two controls of the shared web layout, and adds a
 * chrome client that mirrors the page title and loading progress before loading the url.
 */
package com.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tortator.core.BaseWebActivity;
import com.altavio.youxuetong.R;

/**
 * Shows the page of the "url" extra (banners, pushes) with the page's title in the top bar.
 */
public class WebPageActivity extends BaseWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        initLoading();
        initData();
        findViewById(R.id.button).setVisibility(View.GONE);
        findViewById(R.id.spinner_top).setVisibility(View.GONE);
        // Setting this client replaces any chrome client set on webView before it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                topBar.setTitleText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading image stays visible until progress reaches 100.
                imageView.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without the extra nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
