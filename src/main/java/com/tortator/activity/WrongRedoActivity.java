/*
 * Loads a redo page for one wrong-answer record, identified by the wid and stuCode extras from
 * WrongNotebookActivity. The top-left button and the back key both set result 5001, which makes
 * the notebook reload its page.
 */
package com.tortator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortator.core.BaseWebActivity;
import com.altavio.youxuetong.R;

/**
 * 重做错题
 */
public class WrongRedoActivity extends BaseWebActivity{
	private String wid;
	private String stuCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_do);
		super.initLoading();
		
		if(getIntent()!=null){
			// Expects the extras bundle to be present. A missing key yields null, which then
			// appears as "null" in the redo URL.
			wid = getIntent().getExtras().getString("wid");
			stuCode = getIntent().getExtras().getString("stuCode");
		}
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		topBar.setTitleText("重做");
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WrongRedoActivity.this, WrongNotebookActivity.class);
				setResult(5001, intent);
				finish();
			}
		});
	}
	@Override
	public void initData() {
		super.initData();
		// Both values go into the query unencoded, and last=1 is sent as a fixed value on every
		// load.
		String redoUrl = "https://short.school.example/mobileservice/ttl/record/redo.do?stuCode=" + stuCode + "&wid="+wid+
				"&last=1";
		webView.loadUrl(redoUrl);
	}
	
	@Override
    public void onBackPressed() {
		Intent intent = new Intent(WrongRedoActivity.this, WrongNotebookActivity.class);
		setResult(5001, intent);
		super.onBackPressed();
    }

}
