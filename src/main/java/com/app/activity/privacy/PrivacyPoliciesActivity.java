/*
 * Shows the user agreement or the privacy policy in the base web view, depending on the
 * "privacyType" extra. It also exposes a JavaScript bridge named "Android", which lets page script
 * close the screen or start an Alipay payment. The payment runs in a Runnable posted to mHandler,
 * and its result comes back to the same handler as a message. On success, that result is passed
 * into the page's commitAliPay function.
 */
package com.app.activity.privacy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.app.MobilePay.alipay.PayResult;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.altavio.youxuetong.R;

import java.util.Map;

/**
 * 隐私政策
 */
public class PrivacyPoliciesActivity extends BaseWebActivity{
    private String pricacyUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String privacyType = null;
        // Only the value "1" selects the agreement; a missing intent or extra falls through to the
        // privacy policy.
        if (getIntent() != null) privacyType = getIntent().getStringExtra("privacyType");
        super.initLoading();
        super.initView();
        super.initData();

        if ("1".equals(privacyType)) {
            pricacyUrl = "https://www.app.example/html/userAgreement.htm";
            topBar.setTitleText("示例用户服务协议");
        } else {
            pricacyUrl = "https://www.app.example/html/privacy.htm";
            topBar.setTitleText("示例平台隐私政策");
        }

        baseWebAppInterface = new WebAppInterface(this);
        // The bridge is registered before loadUrl so it is present when the page loads.
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(pricacyUrl);
    }

    /**
     * This message code is shared by the Runnable that sends the payment result and the handler
     * that reads it.
     */
    private int SDK_PAY_FLAG = 100;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SDK_PAY_FLAG) {
                // The result map from PayTask.payV2 is wrapped in PayResult to read its status and
                // result text.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                // Only the status string "9000" is treated as success, and only then is the result
                // text passed into the page through a javascript: URL.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Toast.makeText(PrivacyPoliciesActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    webView.loadUrl("javascript:commitAliPay('" + resultInfo + "')");
                } else {
                    Toast.makeText(PrivacyPoliciesActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public class WebAppInterface extends BaseWebAppInterface {
        private Context context;

        public WebAppInterface(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void clickBack() {
            PrivacyPoliciesActivity.this.finish();
        }

        @JavascriptInterface
        public void getAliPay(final String orderInfo) {
            Log.e("orderInfo：", orderInfo);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PrivacyPoliciesActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            });

        }
    }

}
