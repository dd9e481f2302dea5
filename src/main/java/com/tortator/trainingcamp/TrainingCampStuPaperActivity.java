/*
 * Opens a training camp test paper in the base class's web view, building the page address from
 * the intent's tid, sid and cid and the current role's id and type.
 */
package com.tortator.trainingcamp;

import android.os.Bundle;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

/**
 * 接收班级训练营试卷的webActivity
 */
public class TrainingCampStuPaperActivity extends BaseWebActivity {
	private int tid;
	private int sid;
	private int cid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 作业本的样式沿用作业的布局
		setContentView(R.layout.activity_homework_do);
		initLoading();
		// Extras are read before initData, which puts the three ids in the query string; without
		// an intent they stay 0.
		if (getIntent() != null) {
			this.tid = getIntent().getExtras().getInt("tid");
			this.sid = getIntent().getExtras().getInt("sid");
			this.cid = getIntent().getExtras().getInt("cid");
		}
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		topBar.getTitleTextView().setText("训练营试卷");
	}

	@Override
	public void initData() {
		super.initData();
		String paperPath = "https://service.example/mobileservice/ttl/camp/school/testPaperContent.do?oid=" + RequestUtil.getRoleId()
				+ "&otype=" + RequestUtil.getRoleType() + "&tid=" + tid + "&sid=" + sid + "&cid=" + cid;
		webView.loadUrl(paperPath);
	}
}
