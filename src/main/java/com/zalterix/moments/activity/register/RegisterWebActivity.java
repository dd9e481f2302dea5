/*
 * Shows the registration web page in a web view and exposes a JavaScript bridge named "Android",
 * whose backToLogin call closes this screen.
 */
package com.zalterix.moments.activity.register;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.altavio.youxuetong.R;

/**注册
 */
public class RegisterWebActivity extends BaseWebActivity {
    String url = "https://short.schoolapp.example/mobileservice/register/addProfile.do?systemId=1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        initLoading();
        super.initView();
        topBar.getTitleTextView().setText("");
        baseWebAppInterface = new RegisterInterface(this);
        // Registered before loadUrl, so the page's script can reach the "Android" object once the
        // page loads.
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
        super.initData();
        webView.loadUrl(url);
    }
    private class RegisterInterface extends BaseWebAppInterface{

        public RegisterInterface(Context ctx) {
            super(ctx);
        }

        @JavascriptInterface
        public void backToLogin(){
            finish();
        }
    }
}
