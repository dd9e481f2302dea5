/*
 * Loads the compose/toAdd page for the comma-joined qlbIds passed in by TestExerciseDoActivity,
 * with type=1 and the user's role. Through the "Android" bridge the page can open
 * TestPaperDoActivity for a topic with REQUEST_CLOSE_PAPER, or close this screen to add more
 * questions. When TestPaperDoActivity returns RESULT_SUCCESS, this screen passes the same code to
 * its caller and finishes, which makes TestExerciseDoActivity clear its cart.
 */
package com.tortator.testexercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.app.core.RoleServ;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.testpaper.TestPaperDoActivity;
import com.altavio.youxuetong.R;

public class TestExerciseDoMoreActivity extends BaseWebActivity {
	public static final int RESULT_SUCCESS = 30001;
	public static final int REQUEST_CLOSE_PAPER = 30002;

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
		topBar.setTitleText("组合试卷");
		webView.addJavascriptInterface(new WebAppInterface(
				TestExerciseDoMoreActivity.this), "Android");
	}

	@Override
	public void initData() {
		super.initData();
		// Without extras no URL is loaded and the page stays blank.
		if (this.getIntent().getExtras() != null) {
			String qlbIds = this.getIntent().getStringExtra("qlbIds");
			StringBuilder loadUrl = new StringBuilder();
			loadUrl.append("https://mobile.example/mobileservice/ttl/");
			loadUrl.append("compose/toAdd.do");
			loadUrl.append("?qlbIds=");
			loadUrl.append(qlbIds);
			loadUrl.append("&type=1");
			loadUrl.append("&roleId=");
			loadUrl.append(String.valueOf(RoleServ.getInstance().getYxt()
					.getRoleId()));
			loadUrl.append("&roleType=");
			loadUrl.append(RoleServ.getInstance().getYxt().getRoleType());
			webView.loadUrl(loadUrl.toString());

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request or result codes are ignored and the screen stays open.
		if ((requestCode == REQUEST_CLOSE_PAPER) && resultCode == RESULT_SUCCESS) {
			TestExerciseDoMoreActivity.this.setResult(RESULT_SUCCESS);
			TestExerciseDoMoreActivity.this.finish();
		}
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

		// 查看题目
		@JavascriptInterface
		public void getTopicContent(String topicId) {

			Intent intent = new Intent(TestExerciseDoMoreActivity.this,
					TestPaperDoActivity.class);
			intent.putExtra("topicId", topicId);
			TestExerciseDoMoreActivity.this.startActivityForResult(intent,
					REQUEST_CLOSE_PAPER);
		}

		// 继续添加题目
		@JavascriptInterface
		public void addMoreQuestion() {

			// No result is set, so the caller receives RESULT_CANCELED, does not match 30001 and
			// keeps its cart.
			TestExerciseDoMoreActivity.this.finish();

		}
	}
}
