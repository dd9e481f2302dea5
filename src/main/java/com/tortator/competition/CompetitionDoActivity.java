/*
 * Opens a web page that runs an activity's test in one of two modes, chosen by the IsManager
 * extra. onCreate runs initLoading, initView and initData in that order. initView creates the
 * JavaScript bridge, and initData then gives it a server method and a request body before loading
 * a bundled HTML page.
 */
package com.tortator.competition;

import android.os.Bundle;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

//作答活动
public class CompetitionDoActivity extends BaseWebActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_do);

		super.initLoading();

		initView();
		
		initData();
	}
	
	@Override
	public void initView() {// 控件
		super.initView();

		baseWebAppInterface = new WebAppInterface(this, webView);
		// The bridge is exposed to the page's scripts under the name Android.
		webView.addJavascriptInterface(baseWebAppInterface, "Android");
	}

	@Override
	public void initData() {// 初始化页面数据
		super.initData();

		topBar.setTitleText("活动");
		String activityId = getIntent().getStringExtra("ActivityId");
		// "1" comes from the admin screen's topic tap and queries a single topic; any other value,
		// including the stage path from the list screen, queries by StageId.
		if ("1".equals(getIntent().getStringExtra("IsManager"))) {/* 管理者 */
			String topicId = getIntent().getStringExtra("TopicId");
			final String roleId = RequestUtil.getRoleId();
			final String roleType  =RequestUtil.getRoleType();
			StringBuilder jsonObject = new StringBuilder();
			jsonObject.append("{'roleId':'");
			jsonObject.append(roleId);
			jsonObject.append("','roleType':'");
			jsonObject.append(roleType);
			jsonObject.append("','activityId':'");
			jsonObject.append(activityId);
			jsonObject.append("','topicId':'");
			jsonObject.append(topicId);
			jsonObject.append("','mobileType':'android'");
			jsonObject.append("}");
			String method = "activity/queryManagerOpenEngTestTopic";
			baseWebAppInterface.setBundle(method, jsonObject.toString(), "1_0_0");
			// Manager requests send topicId and load competition.html, while student requests send
			// stageId and load competition_stu.html.
			webView.loadUrl("file:///android_asset/html/competition.html");
		} else {
			String stageId = getIntent().getStringExtra("StageId");
			final String roleId = RequestUtil.getRoleId();
			final String roleType  =RequestUtil.getRoleType();
			StringBuilder jsonObject = new StringBuilder();
			jsonObject.append("{'roleId':'");
			jsonObject.append(roleId);
			jsonObject.append("','roleType':'");
			jsonObject.append(roleType);
			jsonObject.append("','activityId':'");
			jsonObject.append(activityId);
			jsonObject.append("','stageId':'");
			jsonObject.append(stageId);
			jsonObject.append("','mobileType':'android'");
			jsonObject.append("}");
			String method = "activity/queryEngActTestTopic";
			baseWebAppInterface.setBundle(method, jsonObject.toString(), "1_0_1");
			webView.loadUrl("file:///android_asset/html/competition_stu.html");
		}
	}
}
