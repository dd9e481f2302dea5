/*
 * Shows a combined paper by loading a bundled HTML asset whose script pulls the paper through
 * getTestCombineContent on the "Android" bridge. That method builds a jsonInfo text from the
 * "TestTopicId" extra and the user's role. It posts this text to teaPaperManager/viewPaper with
 * version 1_0_0 and returns the response string to the page.
 */
package com.tortator.testpaper;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.app.core.RoleServ;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;

public class CombineTestDoActivity extends BaseWebActivity {
	
	private String topicId;
	
	private EnglishRequestToServer englishRequestToServer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_do);
		super.initLoading();

		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		this.baseWebAppInterface = new WebAppInterface(this);
		webView.addJavascriptInterface(baseWebAppInterface, "Android");

		topBar.setTitleText("试卷");
	}

	@Override
	public void initData() {
		super.initData();
		try {
			topicId = getIntent().getStringExtra("TestTopicId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created before the page loads, so the bridge call made by the page finds it set.
		englishRequestToServer = new EnglishRequestToServer();
		webView.loadUrl("file:///android_asset/html/test_paper_combine.html");
	}
	
	/**
	 * js与本地交互内部类
	 * 
	 * 
	 */
	public class WebAppInterface extends BaseWebAppInterface {

		public WebAppInterface(Context context) {
			super(context);
		}

		@JavascriptInterface
		public String getTestCombineContent() {
			// Builds single-quoted JSON-style text with the values appended as they are; a null
			// topicId is written as the word null.
			StringBuilder mJsonStrBuilder = new StringBuilder();
			mJsonStrBuilder.append("{'topicId':'");
			mJsonStrBuilder.append(topicId);
			mJsonStrBuilder.append("','roleId':'");
			mJsonStrBuilder.append(RoleServ.getInstance().getYxt().getRoleId());
			mJsonStrBuilder.append("','roleType':'");
			mJsonStrBuilder.append(RoleServ.getInstance().getYxt().getRoleType());
			mJsonStrBuilder.append("'}");
			String testPaperContent = englishRequestToServer
					.doPost(
							"teaPaperManager/viewPaper",
							"jsonInfo", mJsonStrBuilder.toString(),
							"version", "1_0_0");
			return testPaperContent;
		}


	}
}
