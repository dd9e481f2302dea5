/*
 * Hosts a web app in a WebView, passing the access and refresh tokens from the launching Intent as
 * query parameters of the first page. The page calls native code through WebAppInterface,
 * registered as Android: clickBack closes the activity and getAliPay runs the Alipay SDK on a
 * worker thread. The SDK result is posted to mHandler, which shows a toast and, on success, hands
 * the result string back to the page's commitAliPay function.
 */
package com.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.app.MobilePay.alipay.PayResult;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.altavio.youxuetong.R;

import java.util.Map;

public class YunXiaoShengActivity extends BaseWebActivity {

	private String yxsUrl = "https://test.campus-portal.example/public/web/index.html?";
	private String homeUrl = "https://test.campus-portal.example/public/web/home.html";

	private String access_token = null;
	private String refresh_token = null;
	/**
	 * Message code that ties the posts from getAliPay to the branch in handleMessage.
	 */
	private int SDK_PAY_FLAG = 100;

	/**
	 * Created while the activity is constructed, so it runs on the main thread where toasts and
	 * WebView calls are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SDK_PAY_FLAG) {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(YunXiaoShengActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// resultInfo is placed between single quotes in a javascript: URL, so the page
					// receives it as a string argument.
					webView.loadUrl("javascript:commitAliPay('" + resultInfo + "')");
				} else {
					Toast.makeText(YunXiaoShengActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// A missing extra leaves the token null, and string concatenation then puts the text null
		// into the URL.
		if (getIntent() != null) {
			access_token = getIntent().getStringExtra("access_token");
			refresh_token = getIntent().getStringExtra("refresh_token");
		}
		initLoading();
		initView();
		initData();
		//   隐藏topBar
        topBar.setVisibility(View.GONE);
        // Registered before the first loadUrl so the page can reach these methods; it also
        // replaces the base class's baseWebAppInterface.
        baseWebAppInterface=new WebAppInterface(this);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(yxsUrl + "accessToken=" + access_token + "&refreshToken=" + refresh_token);
	}

	@Override
	public void onBackPressed() {
		// Web history is walked back except on homeUrl, where an exact URL match leaves the
		// activity even if history remains.
		if (webView.canGoBack()) {
			if (webView.getUrl().equals(homeUrl)) {
				super.onBackPressed();
			} else {
				webView.goBack();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * js通信接口
	 */
	public class WebAppInterface extends BaseWebAppInterface {

		private Context context;

		public WebAppInterface(Context context) {
			super(context);
			this.context = context;
		}

		@JavascriptInterface
		public void clickBack(){
			YunXiaoShengActivity.this.finish();
		}

		@JavascriptInterface
		public void getAliPay(final String orderInfo) {
			Log.e("orderInfo：", orderInfo);
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask typeAlipay = new PayTask(YunXiaoShengActivity.this);
					Map<String, String> resultAlipay = typeAlipay.payV2(orderInfo, true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = resultAlipay;
					mHandler.sendMessage(msg);
				}
			};
			new Thread(payRunnable).start();

		}
	}

	
}
