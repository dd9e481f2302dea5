/*
 * Shows a launch advertisement for a counted number of seconds, then opens AppMainActivity and
 * finishes. On creation it reads a cached ad synchronously and starts the countdown at once, then
 * asks the server for the current ad. A successful response is cached for the next launch, and its
 * picture is shown in place of the current one only when no cached ad existed. The countdown runs
 * on mHandler and reads and decrements adLocal, so adLocal must be set before the first tick
 * arrives.
 */
package com.app.activity.advertisement;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.bean.Advertisement;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.util.SPServerDataUtils;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The same string serves as the request path and as the SharedPreferences key under which the
	 * raw response JSON is cached.
	 */
	private static final String URL_GET_AD = "advertise/getmsg";
	private static final String KEY_GET_AD = "KEY_GET_AD";
	
	// 默认显示广告时长
	private int AD_SHOW_SECOND = 3;
	
	private static final int MSG_WHAT_COUNT_DOWN = 1;
	
	private LinearLayout llMessage;
	private ImageView imgAd;
	private TextView txtCountDown;
	
	// 本地广告
	private Advertisement adLocal;
	// 服务器广告
	private Advertisement adServer;
	// 是否本地未获取到广告,需要展示服务端广告
	private boolean needReplace;
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		
		switch (msg.what) {
		// The result string is absent when onParse did not see "success", so nothing is cached or
		// shown in that case.
		case MSG_WHAT_GET_AD:
			Bundle bundle = msg.getData();
			String result = bundle.getString(KEY_GET_AD);
			if (!TextUtils.isEmpty(result)) {
				// 获取成功,解析并缓存、展示数据
				handleAdServerData(result);
			}
			break;
		}
	}
	
	private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
	/**
	 * This equals MSG_WHAT_COUNT_DOWN, but the two never meet: this one reaches
	 * handlerRequestResult through mRequestHandler, the other goes to mHandler.
	 */
	private static final int MSG_WHAT_GET_AD = 1;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_COUNT_DOWN:
				// Each tick shows the remaining seconds and then decrements them. With time 3 the
				// text reads 03, 02, 01 and 00 a second apart, and the tick after 00 sees -1 and
				// leaves the screen, about four seconds after the first tick.
				int second = adLocal.getTime();
				if (second >= 0) {
					// Single digits get a leading zero: 5 becomes "05", and 12 stays "12".
					String text = second < 10 ? "0" + second : second + "";
					txtCountDown.setVisibility(View.VISIBLE);
					txtCountDown.setText(text);
					adLocal.setTime(adLocal.getTime() - 1);
					sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 1000);
				} else {
					finishCountDown();
				}
				break;
			}
		}
	};
	
	private void finishCountDown() {
		// Pending ticks are dropped first, so a queued tick cannot later reach this method again
		// and open the main screen twice.
		mHandler.removeCallbacksAndMessages(null);
		Intent intent = new Intent(AdvertisementActivity.this, AppMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		
		// Only on API levels above 21, content is laid out behind a transparent status bar.
		if(android.os.Build.VERSION.SDK_INT>21){
			getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(0x00000000);
		}
		
		// Views must be bound before the data step, because handleAdLocalData writes to imgAd and
		// llMessage.
		setUpListener();
		setUpDatas();
	}
	
	@Override
	public void onBackPressed() {
		// Without this, a queued tick would still open AppMainActivity after the user has backed
		// out.
		mHandler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}
	
	
	private void setUpListener() {
		llMessage = (LinearLayout) findViewById(R.id.ll_message);
		imgAd = (ImageView) findViewById(R.id.img_ad);
		txtCountDown = (TextView) findViewById(R.id.txt_countDown);
		
		imgAd.setOnClickListener(this);
		txtCountDown.setOnClickListener(this);
		
		GradientDrawable shape = SelectorUtil.getDrawable(DisplayUtil.dip2px(30.0F), 
				Color.parseColor("#30000000"), Color.TRANSPARENT, Color.WHITE);
		txtCountDown.setBackgroundDrawable(shape);
	}

	private void setUpDatas() {
		getAd();
	}
	
	/**
	 * 获取广告,本地广告优先,网络获取成功再更新本地
	 */
	private void getAd() {
		// The local ad is handled first, so the countdown starts without waiting for the network.
		getAdFromLocal();
		
		getAdFromServer();
	}
	
	/**
	 * 本地获取广告
	 */
	private void getAdFromLocal() {
		String netData = SPServerDataUtils.getString(AdvertisementActivity.this, URL_GET_AD, "");
		
		handleAdLocalData(netData);
	}
	
	/**
	 * 解析并展示本地广告
	 * @param result
	 */
	private void handleAdLocalData(String result) {
		// needReplace is set only here, when nothing was cached, and a placeholder ad with the
		// default duration is used.
		if (TextUtils.isEmpty(result)) {
			// 本地没有广告需要获取，设置本地广告
			needReplace = true;
			adLocal = new Advertisement();
			adLocal.setTime(AD_SHOW_SECOND);
		} else {
			adLocal = new Advertisement(result);
			// A cached duration of 0 falls back to AD_SHOW_SECOND, which is 3.
			if (adLocal.getTime() == 0) {
				// 时长为0时使用默认时长
				adLocal.setTime(AD_SHOW_SECOND);
			}
		}
		
		// The first tick is posted after 100 ms, and later ticks are posted every 1000 ms.
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 100);

		if (!TextUtils.isEmpty(adLocal.getPicture())) {
			ImageLoader.getInstance().displayImage(adLocal.getPicture(), imgAd);
		}
		
		if ("1".equals(adLocal.getIsFullScreen())) {
			// 全屏
			llMessage.setVisibility(View.GONE);
		} else {
			llMessage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 网络获取广告
	 */
	private void getAdFromServer() {
		String data = "";
		
		RequestUtil.ParseJsonInterfaceListener l = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				Bundle bundle = new Bundle();
				
				// A reply whose result is not "success" yields an empty bundle. A reply with no
				// "result" field makes getString throw.
				String result = json.getString("result");
				if ("success".equals(result)) {
					bundle.putString(KEY_GET_AD, json.toString());
				}
				
				return bundle;
			}
		};
		
		RequestUtil.getRequestVersionData(mRequestHandler, URL_GET_AD, data, "1.0.0",
				MSG_WHAT_GET_AD, l);
	}
	
	/**
	 * 解析并展示服务端广告,并保存，下次有用
	 * @param result
	 */
	private void handleAdServerData(String result) {
		// The response is cached before any check, so it becomes the local ad on the next launch
		// even if it is not shown now.
		SPServerDataUtils.putString(this, URL_GET_AD, result);
		adServer = new Advertisement(result);
		
		// The picture is replaced only when nothing was cached and the server picture is non-empty
		// and differs from the local one.
		if (needReplace && !TextUtils.isEmpty(adServer.getPicture()) && !adServer.getPicture().equals(adLocal.getPicture())) {
			// 服务端图片与本地不同时替换显示
			ImageLoader.getInstance().displayImage(adServer.getPicture(), imgAd);
		}
		
		// The server's full-screen flag is applied even when its picture was not shown.
		if ("1".equals(adServer.getIsFullScreen())) {
			// 全屏
			llMessage.setVisibility(View.GONE);
		} else {
			llMessage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_ad:
			// A tap on the ad image does nothing.
			break;
			
	    case R.id.txt_countDown:
	    	// Tapping the countdown skips the remaining seconds.
	    	txtCountDown.setVisibility(View.GONE);
	    	finishCountDown();
			break;
		}
	}
}
