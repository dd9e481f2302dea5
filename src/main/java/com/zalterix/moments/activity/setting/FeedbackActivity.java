/*
 * Collects feedback text and an optional phone number, checks them, and sends them with the app
 * version and device details to the "feedback/new" request. The reply comes back through the weak
 * request handler into handlerRequestResult, which hides the form and top bar and shows a success
 * panel. Page statistics start in onCreate and end when the user leaves by the back key or the
 * left top-bar button. initView must run before any submit, because the handler and the checks use
 * the views it looks up.
 */
package com.zalterix.moments.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.PhoneCheckUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.GetVersionTools;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.listener.EditChangedListener;

public class FeedbackActivity extends BaseActivity implements AppStatistics{

	/****************************************************************************
	 * 上传完毕
	 ***************************************************************************/

	private final int SUBMIT_COMPLETE = 1;

	private TextView txtFeedback;
	private RelativeLayout rlSuccess;
	private ImageView imgCancel;
	private EditText editText,editPhone;
	TopNavigationBar topBar;
	/**
	 * The helper shares this handler, so statistics replies and feedback replies both arrive in
	 * handlerRequestResult.
	 */
	WeakRequestHandler weakRequestHandler =new WeakRequestHandler(this);
	HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);

	@Override
	protected void handlerRequestResult(Message message) {

		super.handlerRequestResult(message);
		// Code 100 carries the request flag in obj and shows the progress dialog, 200 dismisses
		// it, and SUBMIT_COMPLETE swaps the form for the success views.
		switch (message.what) {
		case SUBMIT_COMPLETE:
			message.getData();
			rlSuccess.setVisibility(View.VISIBLE);
			txtFeedback.setVisibility(View.VISIBLE);
			imgCancel.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			editPhone.setVisibility(View.GONE);
			topBar.getTitleTextView().setVisibility(View.GONE);
			topBar.getRightButton().setVisibility(View.GONE);
			topBar.getLeftButton().setVisibility(View.GONE);
			break;
		case 200:
			RequestUtil.disDialog();
			break;
		case 100:
			// The cast assumes that obj holds an Integer whenever what is 100.
			switch ((Integer) message.obj) {
			case SUBMIT_COMPLETE:
				RequestUtil.showDialog(this, "正在提交...");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		statsSend();
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				statsUpdate();
				finish();
			}
		});
		topBar.getRightButton().setText("提交");
		topBar.getRightButton().setVisibility(View.VISIBLE);
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSend();
			}
		});
		initView();
		initData();
	}

	private void initSend(){
		// The content must not be blank. The phone is optional and is checked by PhoneCheckUtil
		// only when it is not blank, so empty phone text still submits.
		if (StringUtils.isBlank(editText.getText().toString().trim())){
			(Toast.makeText(getApplicationContext(), "请输入反馈内容",
					Toast.LENGTH_SHORT)).show();
		}else if (!StringUtils.isBlank(editPhone.getText().toString().trim()) &&
				!PhoneCheckUtil.checkPhoneNumber(editPhone.getText().toString().trim())) {
			(Toast.makeText(getApplicationContext(), "请输入正确的手机号",
					Toast.LENGTH_SHORT)).show();
		}else{
			submitFeedback(SUBMIT_COMPLETE);
		}
	}

	/**
	 * 提交意见反馈
	 */
	public void submitFeedback(int flag){
		String version = "";
		try {
			// If the version lookup throws, the version stays an empty string and the submit goes
			// on.
			version = GetVersionTools.getAppVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String osVersion = "Product Model: " + android.os.Build.MODEL + ","
				+ android.os.Build.VERSION.SDK + ","
				+ android.os.Build.VERSION.RELEASE;
		// The content is escaped by doubling backslashes before escaping quotes: a'b becomes a\'b.
		// In the reverse order the added backslash would be doubled into a\\'b, leaving the quote
		// unescaped.
		String data = "{'roleId':'" + RequestUtil.getRoleId() + "',"
				+ "'roleType':'" + RequestUtil.getRoleType() + "',"
				+ "'content':'"
				+ editText.getText().toString().trim().replace("\\", "\\\\").replace("'", "\\'") + "',"
				+ "'mobileType':'1'," + "'version':'" + version + "','osVersion':'"
				+ osVersion + "','mobile':'" + editPhone.getText().toString().trim() + "'}";
		RequestUtil.getRequestData(weakRequestHandler, "feedback/new", data,
				flag, null);
	}

	private void initData() {

	}

	private void initView() {

		rlSuccess = (RelativeLayout)findViewById(R.id.rl_success);
		txtFeedback = (TextView)findViewById(R.id.txt_feed_back_left);
		imgCancel = (ImageView)findViewById(R.id.img_cancel);
		editText = (EditText)findViewById(R.id.edt_feed_back);
		editPhone = (EditText)findViewById(R.id.edt_phone);
		editText.addTextChangedListener(new EditChangedListener(null, editText));

		// The success views start hidden and appear only after a SUBMIT_COMPLETE message.
		rlSuccess.setVisibility(View.GONE);
		txtFeedback.setVisibility(View.GONE);
		imgCancel.setVisibility(View.GONE);

		imgCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**开启统计*/
	@Override
	public void statsSend() {
		// Starts the page statistics. statisticsSend in the base class also routes here.
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 304);
	}

	/**结束统计*/
	@Override
	public void statsUpdate() {
		// The update is sent only once the send has produced a statisticId.
		if (statisticId != null){
			helper.appStatisticUpdate(801, statisticId);
		}
	}

	/**页面关闭*/
	@Override
	public void onBackPressed() {
		// Closes the statistics before the default back handling finishes the page.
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
