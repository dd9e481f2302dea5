/*
 * Shows an HTML page bundled with the app in a WebView, along with a progress bar and a button
 * that closes the screen. The WebView client hides the progress bar once the page has finished
 * loading.
 */
package com.app.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.app.core.BaseActivity;
import com.altavio.youxuetong.R;

/**
 * 协议页面
 */
public class ProtocolActivity extends BaseActivity  {

    private WebView webView;
    private Button cancel;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protocol);

        webView = (WebView) findViewById(R.id.protocolwebview);
        cancel = (Button) findViewById(R.id.protocolbutton);
        progressBar = (ProgressBar) findViewById(R.id.protocolprogressbar);
        // The client is set before loadUrl so that its callbacks also fire for this first page
        // load.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setProgressBarVisibility(true);
                super.onPageStarted(view, url, favicon);
            }
        });
        try {
            webView.loadUrl("file:///android_asset/reg.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen is the only action here; nothing is returned to the caller.
                finish();
            }
        });
    }

}
