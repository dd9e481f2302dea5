/*
 * Fetches a home-page guide for the current role as soon as it is constructed, and shows it in the
 * activity's NoticeGuideView. The reply travels from HttpUtil to mRequestHandler, then to
 * handleResult, then to getDataSuccess. A guide is shown only when the reply has result "success"
 * and a jsonString field. Any parse error is swallowed, so getDataSuccess is simply not reached.
 */
package com.app.helper;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.app.bean.Guide;
import com.app.util.request.HttpUtil;
import com.app.widget.NoticeGuideView;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import org.json.JSONObject;

/** 首页引导 */
public class HomeGuideHelper {

	private Activity mActivity;

	public HomeGuideHelper(Activity activity) {
		this.mActivity = activity;

		getDataFromServer();
	}

	/** 处理返回结果 */
	private void handleResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("result")) {
				String state = jsonObject.getString("result");
				if ("success".equals(state) && jsonObject.has("jsonString")) {
					String jsonStr = jsonObject.getString("jsonString");
					Guide guide = new Guide(jsonStr);
					getDataSuccess(guide);
				}
			}
		} catch (Exception e) {
		}
	}

	/** 从服务器获取数据 */
	private void getDataFromServer() {
		String roleId = RequestUtil.getRoleId();
		String roleType = RequestUtil.getRoleType();
		String params = "{'roleId':'" + roleId + "','roleType':'" + roleType
				+ "','interfaceNumber':'5'}";
		HttpUtil.doRequest(mRequestHandler, "guidePage/get", params, "3_0_0",
				FUNC_TYPE_GET_GUIDE);
	}

	private static final int FUNC_TYPE_GET_GUIDE = 1;
	/**
	 * Expects the raw reply under BUNDLE_KEY_RESPONSE; an empty or missing reply is dropped
	 * without parsing.
	 */
	private Handler mRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FUNC_TYPE_GET_GUIDE:
				Bundle data = msg.getData();
				String response = data
						.getString("BUNDLE_KEY_RESPONSE");
				if (!TextUtils.isEmpty(response)) {
					handleResult(response);
				}
				break;
			}
		}
	};

	/** 从服务器获取数据成功 */
	private void getDataSuccess(Guide guide) {
		// Above API 21 the status_bar_guide view's height is set to the status bar height in
		// pixels.
		if (Build.VERSION.SDK_INT > 21) {
			View statusBarGuide = mActivity.findViewById(R.id.status_bar_guide);
			ViewGroup.LayoutParams para = statusBarGuide.getLayoutParams();
			para.height = DorvoVoDisplayUtil.getStatusBarHeight(mActivity);
			statusBarGuide.setLayoutParams(para);
		}

		NoticeGuideView view = (NoticeGuideView) mActivity
				.findViewById(R.id.ngv_guide);
		// The ll_guide container's visibility follows the guide view's own show and hide events.
		view.setOnDisplayStateChangeListener(new NoticeGuideView.OnDisplayStateChangeListener() {
			@Override
			public void onShow() {
				mActivity.findViewById(R.id.ll_guide).setVisibility(View.VISIBLE);
			}

			@Override
			public void onHide() {
				mActivity.findViewById(R.id.ll_guide).setVisibility(View.GONE);
			}
		});
		view.setData(guide);
	}

}
