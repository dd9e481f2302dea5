/*
 * Runs the password-recovery screen. The user enters a phone number, requests an SMS code, then
 * submits the code to be checked. Each request runs on a background thread and posts "wait" and
 * "result" messages, identified by the codes below, to weakRequestHandler; handlerRequestResult
 * switches on those codes. The code request stores sessionId and state, and the confirm request
 * later reads them, so the code must be fetched before confirming. A confirmed code with a state
 * other than "1" opens ResetActivity for the entered phone number.
 */
package com.zalterix.moments.activity.findPsw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.activity.findpassword.VerificationToServlet;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.PhoneCheckUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.core.RequestUtil;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.HomeWorkPublishedBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 等待服务器请求
	 */
	private static final int WAIT_RESPONSE_CODE = 0;

	/**
	 * 返回验证码
	 */
	private static final int RESULT_RESPONSE_CODE = 10;
	/**
	 * 返回标识符校验码\
	 */
	private static final int RESULT_RESPONSE_CONFIRM = 11;

	/**
	 * 等待校验验证码
	 */
	private static final int WAIT_RESPONSE_CONFIRM = 12;
	private static final int SEND_NAME = 2;
	/**
	 * Mirrors the phone field's focus so the text watcher changes the clear icon only while the
	 * field is focused.
	 */
	private boolean phoneFocused;
	private EditText inputPhone;
	private ImageView clearPhone;
	/**
	 * Set on the first get-code tap and cleared when the countdown reaches 0 or the code request
	 * fails; while set, further taps only show a toast.
	 */
	private boolean isGetCode;
	private TextView tvCode;
	private EditText inputCode;
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Message code for countdown ticks; msg.obj carries the seconds left.
	 */
	private final int COUNT = 1;

	private final int VERTIFICATION_COMPLETE = 3;

	private final int CONFIRM_COMPLETE = 4;
	/**
	 * Session id from a successful code request, sent with the confirm request; it stays empty
	 * until a request succeeds.
	 */
	private String sessionId = "";
	/**
	 * State returned with the code; a value of "1" at confirm time means the number is not
	 * registered.
	 */
	private String state="";
	private Button btnCommit;
	private TextView tvSend;


	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);

		// Each "wait" code opens a progress dialog, and each result code dismisses it before
		// parsing.
		switch (msg.what) {

			case COUNT:
				updateSecond((Integer) msg.obj);
				Log.i("秒钟","" + (Integer) msg.obj);
				break;
		    case WAIT_RESPONSE_CODE:
				RequestUtil.showDialog(this ,"正在获取验证码...");
				break;
			case WAIT_RESPONSE_CONFIRM:
				RequestUtil.showDialog(this ,"正在验证...");
				break;
			case RESULT_RESPONSE_CODE:
				RequestUtil.disDialog();
				// msg.obj is the raw response from doPost. Invalid JSON clears isGetCode so the
				// user can request again.
				String jsonSessionId = msg.obj.toString();
				if (!JudgeJson.isValidJson(jsonSessionId)) {
					Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
					isGetCode = false;
					break;
				}
				String parseResult = getJsonToString(jsonSessionId);
				// getJsonToString returns three comma-separated fields. For example,
				// "success,abc123,0" gives result "success", sessionId "abc123" and state "0". The
				// error form "error,<text>, " puts the message in the second field and a single
				// space in the third.
				String result = parseResult.split(",")[0];
				String sessionId = parseResult.split(",")[1];
				String stateId = parseResult.split(",")[2];
				state = stateId;
				// On failure the local sessionId holds the server's message text, which is why the
				// toast shows it.
				if ("success".equals(result)) {
					this.sessionId = sessionId;
					countDown();
				} else if ("error".equals(result) || "exception".equals(result)) {
					isGetCode = false;
					Toast.makeText(getApplicationContext(), sessionId, Toast.LENGTH_SHORT).show();
				}

				break;
			case RESULT_RESPONSE_CONFIRM:
				RequestUtil.disDialog();
				String jsonConfirm = msg.obj.toString();
				if (!JudgeJson.isValidJson(jsonConfirm)) {
					Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
					break;
				}
				String parseConfirmResult = getJsonConfirmToString(jsonConfirm);
				// keep trailing empty fields so a failed parse still yields two parts
				String confirmResult = parseConfirmResult.split(",", -1)[0];
				// For example, "success,ok" splits into "success" and "ok". A failed parse returns
				// "," and splits into two empty strings, so neither branch below matches and
				// nothing is shown.
				String txt = parseConfirmResult.split(",", -1)[1];
				if ("success".equals(confirmResult)) {
					// A verified code is still refused when the earlier code response reported
					// state "1".
					if(state.equals("1")){
						Toast.makeText(getApplicationContext(),"您还没有注册", Toast.LENGTH_SHORT).show();
						break;
					}
					Intent intent = new Intent();
					intent.setClass(this, ResetActivity.class);
					// ResetActivity receives the trimmed phone number under the "Mobile" extra.
					intent.putExtra("Mobile", inputPhone.getText().toString().trim());
					startActivity(intent);
				}else if ("error".equals(confirmResult) || "exception".equals(confirmResult)) {
					Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
				}

				break;


		}
	}

	HomeWorkPublishedBean homeWorkPublishedBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_psw_find);
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View
				.OnClickListener
				() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Views and their listeners are set up before initData runs.
		initView();
		initData();
	}



	private void initView() {
		inputPhone = (EditText) findViewById(R.id.edt_phone);
		inputCode = (EditText) findViewById(R.id.edt_confirm_code);
		clearPhone = (ImageView) findViewById(R.id.img_phone_clear);
		tvCode = (TextView) findViewById(R.id.tv_get_code);
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setOnClickListener(this);
		tvCode.setOnClickListener(this);
		clearPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputPhone.setText("");
			}
		});
		// The clear icon shows only while the field is focused and not empty; losing focus always
		// hides it.
		inputPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				FindActivity.this.phoneFocused = hasFocus;
				if (hasFocus == false) {
					clearPhone.setVisibility(View.GONE);
				} else {
					if (inputPhone.getText().length() > 0) {
						clearPhone.setVisibility(View.VISIBLE);
					} else {
						clearPhone.setVisibility(View.GONE);
					}
				}
			}
		});
		this.inputPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (FindActivity.this.phoneFocused) {
					if (TextUtils.isEmpty(s)) {
						clearPhone.setVisibility(View.GONE);
					} else {
						clearPhone.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_send:
				// Submitting requires, in order, a non-blank phone number, a phone number that
				// passes PhoneCheckUtil, and a non-blank code.
				if (StringUtils.isBlank(inputPhone.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(),"请输入手机号",Toast.LENGTH_SHORT).show();
					return;
				}

				if (!PhoneCheckUtil.checkPhoneNumber(inputPhone.getText().toString().trim())){
					Toast.makeText(getApplicationContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(inputCode.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
					return;
				}
				commitPasswordCode();
				break;
			case R.id.tv_get_code:
				if (StringUtils.isBlank(inputPhone.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(),"请输入手机号",Toast.LENGTH_SHORT).show();
					return;
				}
  				// The flag is set after either branch, so only the first tap starts a request
  				// until updateSecond or a failure clears it.
  				if(!this.isGetCode){
					getPasswordCode();
				}else{
					Toast.makeText(getApplicationContext(),"正在获取验证码",Toast.LENGTH_SHORT).show();
				}
				this.isGetCode = true;

				break;
			default:
				break;

		}
	}
	/**
	 * The worker decrements before each send, so it posts 59 down to 0, sleeping one second after
	 * each. Sixty messages are sent, and the 0 arrives about 59 seconds after the first, at which
	 * point updateSecond re-enables requests.
	 */
	public void countDown (){
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 60;
				Message message;
				while (count > 0) {
					count--;
					try {
						message = new Message();
						message.what = COUNT;
						message.obj = count;
						weakRequestHandler.sendMessage(message);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * A second value of 0 restores the button text and clears isGetCode; any other value shows the
	 * seconds left.
	 */
	private void updateSecond(int second) {
		if (tvCode != null) {
			if (second == 0 ) {
				tvCode.setText("重新获取");
				this.isGetCode = false;
			} else {
				tvCode.setText("还剩" + second + "秒");
			}
		}
	}
	public static boolean isChineseName(String nameStr) {
		// matches requires the whole string to be 2 to 5 characters in the range U+4E00 to U+9FA5;
		// a longer string fails rather than matching its prefix.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA5]{2,5}");
		Matcher m = p.matcher(nameStr);

		return m.matches();
	}
	/**
	 * The worker posts the wait message, blocks on doPost, then posts the response string as the
	 * result.
	 */
	public void getPasswordCode() {
		new Thread() {
			@Override
			public void run() {

				Message message = new Message();
				message.what = WAIT_RESPONSE_CODE;
				weakRequestHandler.sendMessage(message);

				EnglishRequestToServer toServer = new EnglishRequestToServer();
				// The keys field names the response fields the caller expects back, sessionId and
				// state.
				String jsonInfo = "{'mobile':'" +  inputPhone.getText().toString().trim() +"','keys':'sessionId,state'}";
				String jsonSessionId = toServer.doPost("userInfo/sendValidateCodeByJson", "jsonInfo", jsonInfo);
				Message result = new Message();
				result.what = RESULT_RESPONSE_CODE;
				result.obj = jsonSessionId;
				weakRequestHandler.sendMessage(result);
			}
		}.start();
	}

	/**
	 * 获取响应的state与SessionId
	 *
	 * @return result + "," + sessionId + "," + state
	 */
	private String getJsonToString(String stringJson) {
		try {
			// 使用创建的字符创建JSON对象。
			JSONObject ja = new JSONObject(stringJson);
			String result = ja.getString("result");
			// On success both sessionId and state are required. Otherwise "text" is preferred over
			// "state" as the error message.
			if (result.equals("success")) {
				String sessionId = ja.getString("sessionId");
				String state  = ja.getString("state");
				Log.i("AddstuResult:",result+ " " + state);
				return result + "," + sessionId + "," + state;
			} else {
				if (ja.has("text")) {
					return "error" + "," + ja.getString("text") + ", ";
				} else {
					return "error" + "," + ja.getString("state") + ", ";
				}
			}

		} catch (JSONException e) {
			// 当解析过程中发生异常的时候记录异常轨迹，方便分析异常原因。
			e.printStackTrace();
			// Missing keys or malformed JSON give "error,, ", so the caller still splits it into
			// three parts.
			return "error" + "," + "" + ", ";
		}

	}

	/**
	 * 解析标识符
	 * @return result +","+text
	 */
	private String getJsonConfirmToString(String stringJson) {
		try {
			// 使用创建的字符创建JSON对象。
			JSONObject ja = new JSONObject(stringJson);
			// Both result and text are required; if either is missing the method returns ",".
			String result = ja.getString("result");
			String text = ja.getString("text");
            Log.i(" FindActivity:",result+ text);
			return result + "," + text;
		} catch (JSONException e) {
			// 当解析过程中发生异常的时候记录异常轨迹，方便分析异常原因。
			e.printStackTrace();
			return "," + "";
		}

	}

	/**
	 * The confirm request sends the stored sessionId, which is still an empty string if no code
	 * request has succeeded.
	 */
	private void commitPasswordCode() {
		new Thread(){
			@Override
			public void run() {
				Message message = new Message();
				message.what = WAIT_RESPONSE_CONFIRM;
				weakRequestHandler.sendMessage(message);
				// 验证短信验证码
				String mobile = inputPhone.getText().toString().trim();
				String contentCode = inputCode.getText().toString().trim();
				String sessionId = FindActivity.this.sessionId;
			VerificationToServlet validateServlet = new VerificationToServlet();
				String jsonConfirm = validateServlet.doPost(mobile,contentCode, sessionId);
				Message result = new Message();
				result.what = RESULT_RESPONSE_CONFIRM;
				result.obj = jsonConfirm;
				weakRequestHandler.sendMessage(result);
			}
		}.start();
	}


	private void initData() {

	}

}
