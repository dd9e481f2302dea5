/*
 * Shows a splash advertisement over the host activity with a skippable countdown. The constructor
 * binds the ad views and, above API 21, draws the layout under a transparent status bar. It then
 * either closes the ad at once when Configure.IS_SKIP_AD is set, or shows the cached ad and
 * requests a fresh one. The cached ad's time drives a one-second countdown on mHandler. The server
 * reply arrives on mRequestHandler, is cached for the next launch, and replaces the shown ad only
 * when no cache existed. Skipping or reaching the end restores the status bar, hides the ad layer
 * and calls onAdHide.
 */
package com.app.helper;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.bean.Advertisement;
import com.app.core.BaseFragmentActivity;
import com.app.core.Configure;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.util.SPServerDataUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class AdHelper implements View.OnClickListener, AppStatistics {

	private BaseFragmentActivity mActivity;
	private AdListener mAdListener;

	// 统计
	private HomePageHelper helper = null;
	private WeakRequestHandler weakRequestHandler = null;

	// 接口
	private static final int MSG_WHAT_GET_AD = 1;
	private static final String URL_GET_AD = "advertise/getmsg";
	/**
	 * Receives the server result. The parser in getAdFromServer puts the raw JSON under KEY_GET_AD
	 * only when result is "success", so any other reply arrives empty and is neither cached nor
	 * shown.
	 */
	private Handler mRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_GET_AD:
				Bundle data1 = msg.getData();
				String response1 = data1.getString(KEY_GET_AD);
				if (!TextUtils.isEmpty(response1)) {
					handleAdServerData(response1);
				}
				break;
			}
		}
	};

	// 本地保存key
	private static final String KEY_GET_AD = "KEY_GET_AD";
	// 显示的秒数
	private static final int AD_SHOW_SECOND = 3;

	// 广告数据
	private boolean needReplace;
	/**
	 * adLocal is the cached or placeholder ad, and its time field doubles as the countdown's
	 * remaining seconds. adServer is the latest server ad. currentAd is whichever ad showAd
	 * displayed last, and it is what a click passes to jumpFromAd.
	 */
	private Advertisement adLocal;
	private Advertisement adServer;
	private Advertisement currentAd;

	// 界面
	private LinearLayout llAd, llMessage;
	private ImageView imgAd;
	private TextView txtCountDown;
	private static final int MSG_WHAT_COUNT_DOWN = 1;

	// 沉浸式
	private int mDefaultSystemUiVisibility;
	/**
	 * Window state captured in the constructor before going full screen, and written back by
	 * finishCountDown.
	 */
	private int mDefaultStatusBarColor;

	/** 广告回调 */
	public interface AdListener {
		/** 点击，跳转 */
		public void jumpFromAd(Advertisement adInfo);

		/** 显示 */
		public void onAdShow();

		/** 隐藏 */
		public void onAdHide();
	}

	public AdHelper() {
	}

	@SuppressWarnings("deprecation")
	public AdHelper(BaseFragmentActivity activity, AdListener adListener) {
		this.mActivity = activity;
		this.mAdListener = adListener;

		// 统计
		weakRequestHandler = new WeakRequestHandler(activity);
		helper = new HomePageHelper(weakRequestHandler, activity);

		// 布局
		llAd = (LinearLayout) mActivity.findViewById(R.id.ll_ad);
		// Setting a listener makes the container clickable, so taps on it are consumed; onClick
		// has no case for it.
		llAd.setOnClickListener(this);
		llMessage = (LinearLayout) mActivity.findViewById(R.id.ll_message);
		imgAd = (ImageView) mActivity.findViewById(R.id.img_ad);
		imgAd.setOnClickListener(this);
		txtCountDown = (TextView) mActivity.findViewById(R.id.txt_countDown);
		txtCountDown.setOnClickListener(this);
		txtCountDown
				.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil
						.dip2px(30), Color.parseColor("#30000000"), 0,
						Color.WHITE));

		// 沉浸式状态栏
		if (Build.VERSION.SDK_INT > 21) {
			// The layout now extends under the status bar, so the countdown's top margin is set to
			// the status bar height plus 6dp to keep it below the bar.
			View decorView = mActivity.getWindow().getDecorView();
			mDefaultSystemUiVisibility = decorView.getSystemUiVisibility();
			mDefaultStatusBarColor = mActivity.getWindow().getStatusBarColor();
			decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);

			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) txtCountDown
					.getLayoutParams();
			params.setMargins(0, DisplayUtil.dip2px(6)
					+ getStatusBarHeight(), DisplayUtil.dip2px(20), 0);
			txtCountDown.setLayoutParams(params);
		}

		// 判断是否跳过
		if (Configure.IS_SKIP_AD) {
			// mHandler, though declared last, is a field initializer and so already exists here;
			// the 100ms delay closes the ad only after construction returns.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishCountDown();
				}
			}, 100);
		} else {
			getAd();
		}
	}

	// 获取系统状态栏高度
	public int getStatusBarHeight() {
		Resources resources = mActivity.getResources();
		return resources.getDimensionPixelSize(resources.getIdentifier(
				"status_bar_height", "dimen", "android"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_ad:
			statsSend();
			mAdListener.jumpFromAd(currentAd);
			break;
		case R.id.txt_countDown:
			txtCountDown.setVisibility(View.GONE);
			finishCountDown();
			break;
		}
	}

	// 结束
	private void finishCountDown() {
		// Drops pending countdown ticks, so after a manual skip the handler cannot reach this
		// method a second time.
		mHandler.removeCallbacksAndMessages(null);
		if (Build.VERSION.SDK_INT > 21) {
			mActivity.getWindow().setStatusBarColor(mDefaultStatusBarColor);
			mActivity.getWindow().getDecorView()
					.setSystemUiVisibility(mDefaultSystemUiVisibility);
		}
		llAd.setVisibility(View.GONE);

		mAdListener.onAdHide();
	}

	/** 获取广告信息（本地缓存和服务器） */
	private void getAd() {
		// The local step runs first, so something is displayed and the countdown starts before the
		// network reply comes back.
		getAdFromLocal();
		getAdFromServer();
	}

	/** 获取本地缓存广告 */
	private void getAdFromLocal() {
		String response = SPServerDataUtils.getString(mActivity, URL_GET_AD, "");
		handleAdLocalData(response);
	}

	/** 解析本地广告 */
	private void handleAdLocalData(String response) {
		// With no cache (first launch, or after clearLocalCache) an empty placeholder runs for
		// AD_SHOW_SECOND and is marked for replacement; a cached ad whose time is 0 also falls
		// back to 3 seconds.
		if (TextUtils.isEmpty(response)) {
			needReplace = true;
			adLocal = new Advertisement();
			adLocal.setTime(AD_SHOW_SECOND);
		} else {
			adLocal = new Advertisement(response);
			if (adLocal.getTime() == 0) {
				adLocal.setTime(AD_SHOW_SECOND);
			}
		}

		// The first tick comes 100ms later. With time 3 the label reads 03, 02, 01 and 00 at
		// one-second steps, and the tick after 00 sees -1 and closes the ad, about four seconds in
		// total.
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 100);
		showAd(adLocal);
	}

	/** 获取服务器广告 */
	private void getAdFromServer() {
		String paraRoleId = RequestUtil.getRoleId();
		String paraRoleType = RequestUtil.getRoleType();
		String params = "{'roleId':'" + paraRoleId + "','roleType':'"
				+ paraRoleType + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				String result = jsonObject.getString("result");
				if ("success".equals(result)) {
					bundle.putString(KEY_GET_AD, jsonObject.toString());
				}
				return bundle;
			}
		};
		RequestUtil.getRequestVersionData(mRequestHandler, URL_GET_AD, params,
				"3_0_0", MSG_WHAT_GET_AD, listener);
	}

	/** 解析服务器广告 */
	private void handleAdServerData(String response) {
		// Caching the raw reply makes it the local ad on the next launch. When a cache already
		// existed, the new ad is not shown now, and the countdown keeps adLocal's timing either
		// way.
		SPServerDataUtils.putString(mActivity, URL_GET_AD, response);

		adServer = new Advertisement(response);

		if (needReplace) {
			showAd(adServer);
		}
	}

	// 显示广告
	private void showAd(Advertisement advertisement) {
		currentAd = advertisement;
		if (!TextUtils.isEmpty(currentAd.getPicture())) {
			ImageLoader.getInstance().displayImage(currentAd.getPicture(),
					imgAd);
		}

		// Only "1" hides the message strip; any other value, including null, shows it.
		if ("1".equals(currentAd.getIsFullScreen())) {
			llMessage.setVisibility(View.GONE);
		} else {
			llMessage.setVisibility(View.VISIBLE);
		}
	}

	/** 统计 */
	@Override
	public void statsSend() {
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 604);
	}

	@Override
	public void statsUpdate() {
	}

	/** 清空缓存 */
	public void clearLocalCache() {
		// Writes an empty string rather than removing the key; handleAdLocalData treats that as no
		// cache.
		SPServerDataUtils.putString(MyApplication.getInstance(), URL_GET_AD, "");
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WHAT_COUNT_DOWN:
				// 显示倒计时
				int time = adLocal.getTime();
				if (time < 0) {
					finishCountDown();
				} else {
					String timeText = (time >= 10 ? "" : "0") + time;
					txtCountDown.setVisibility(View.VISIBLE);
					txtCountDown.setText(timeText);

					adLocal.setTime(time - 1);

					mHandler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 1000);
				}
				break;
			}
		}
	};
}
