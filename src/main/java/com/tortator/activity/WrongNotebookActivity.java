/*
 * Shows the wrong-answer notebook as a web page loaded for the current role, and lets that page
 * start a redo through the JavaScript bridge named "Android". getRedoHtml opens WrongRedoActivity
 * with request code 5000. When that screen returns result 5001, the page is loaded again. Usage is
 * reported with code 212 on create and code 801 on exit.
 */
package com.tortator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.gartatra.util.ServerToast;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.altavio.youxuetong.R;

/**
 * 错题本
 */
public class WrongNotebookActivity extends BaseWebActivity implements AppStatistics{
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);;
	HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initLoading, initView and initData, which work with its views.
		setContentView(R.layout.activity_homework_do);
		super.initLoading();
		statsSend();
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Media is cleared first, then the exit is reported, then the screen closes.
				clearMedia();
				statsUpdate();
				finish();
			}
		});
		baseWebAppInterface = new WebAppInterface(this);
		// The object becomes the global "Android" in the page's JavaScript. Only methods annotated
		// with @JavascriptInterface can be called from it.
		webView.addJavascriptInterface(baseWebAppInterface, "Android");
		topBar.setTitleText("错题本");
	}

	@Override
	public void initData() {
		super.initData();
		loadWrong();
	}

	public void loadWrong(){
		// roleId is appended to the query string as it is, without URL encoding.
		String wrongUrl = "https://short.school.example/mobileservice/ttl/record/wrong.do?roleId=" + RoleServ.getInstance().getYxt().getRoleId();
		webView.loadUrl(wrongUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match. 5000 is the request code used by getRedoHtml, and 5001 is the
		// result WrongRedoActivity sets on both of its exit paths.
		if(requestCode==5000&&resultCode==5001){
			loadWrong();
		}
	}

	public class WebAppInterface extends BaseWebAppInterface {

        public WebAppInterface(Context c) {
        	super(c);
        }

        @JavascriptInterface
		public void getRedoHtml(String stuCode,String wid){
        	Intent intent = new Intent(WrongNotebookActivity.this,WrongRedoActivity.class);
        	intent.putExtra("wid", wid);
        	intent.putExtra("stuCode", stuCode);
        	WrongNotebookActivity.this.startActivityForResult(intent, 5000);
		}
	}
	
	@Override
	public void statsSend() {
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 212);
	}

	@Override
	public void statsUpdate() {
		if(statisticId!=null){
			helper.appStatisticUpdate(801, statisticId);
		}

	}
	
	@Override
    public void onBackPressed() {
		statsUpdate();
		super.onBackPressed();
    }

	@Override
	protected void statisticsSend() {
		statsSend();
	}

	@Override
	protected void statisticsUpdate() {
		statsUpdate();
	}
}
