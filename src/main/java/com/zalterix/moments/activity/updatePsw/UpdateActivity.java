/*
 * Lets the signed-in user change their password using old, new and confirm fields, each with a
 * clear icon. onClick validates the fields in order, then initConfirmCodeDataRequest posts both
 * passwords to "userInfo/changePassword" with a parser that reduces the reply to a "State" string.
 * handlerRequestResult shows a dialog on what-100 messages. On UPDATE_COMPLETE it either writes
 * the new password to the local user table and finishes, or shows the server's state text.
 * updatePsw reads inputPass when the reply arrives, so the field must still hold the submitted
 * value.
 */
package com.zalterix.moments.activity.updatePsw;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.DBHelper;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements View.OnClickListener{
	private ImageView clearOldPsw, clearPsw, clearPswConfirm;
	private EditText inputOldPass, inputPass, inputPassConfirm;
	private TextView tvSend;
	/**
	 * Tracks focus on the confirm field, so its text watcher changes the clear icon only while
	 * that field is focused.
	 */
	private boolean isFocused;

	/** 等待返回数据 */
	private static final int WAIT_RESPONSE = 0;
	/** 返回请求数据 */
	private static final int RESULT_RESPONSE = 1;

	private static final int SEND_NAME = 2;

	/***
	 * ************************************************* 修改密码 UPDATE_COMPLETE
	 * *****************************************************/
	private final int UPDATE_COMPLETE = 3;
	/**
	 * Request replies for this page arrive at handlerRequestResult through this handler.
	 */
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	/**
	 * 请求的统一处理方法
	 */
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		// 设置需要显示请求等待框
		switch (msg.what) {
		case 100:
			// The Integer cast throws if a what-100 message carries a null or non-Integer obj.
			switch ((Integer) msg.obj) {
			case UPDATE_COMPLETE:
				RequestUtil.showDialog(UpdateActivity.this, "正在验证...");
				break;
			default:
				break;
			}
			break;
		case UPDATE_COMPLETE:
			// The dialog is dismissed before either outcome is handled.
			RequestUtil.disDialog();
			Bundle bundle = msg.getData();
			String state = bundle.getString("State");
			
			// "1" is the marker the parser stores when result is "success"; any other value is the
			// server's state text and is shown unchanged.
			if ("1".equals(state)) {
				// Runs before finish, while inputPass still holds the new password that updatePsw
				// reads.
				updatePsw();
				(Toast.makeText(UpdateActivity.this.getApplicationContext(),
						"密码修改成功", Toast.LENGTH_SHORT)).show();
				finish();
			} else {
				(Toast.makeText(getApplicationContext(), state,
						Toast.LENGTH_SHORT)).show();
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_psw_update);
		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		inputOldPass = (EditText) findViewById(R.id.edt_old_psw);
		inputPass = (EditText) findViewById(R.id.edt_psw);
		inputPassConfirm = (EditText) findViewById(R.id.edt_psw_confirm);
		clearPsw = (ImageView) findViewById(R.id.img_psw_clear);
		clearPswConfirm = (ImageView) findViewById(R.id.img_psw_confirm_clear);
		clearOldPsw = (ImageView) findViewById(R.id.img_old_psw_clear);
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setOnClickListener(this);
		// ----------------------------------------------------
		clearOldPsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputOldPass.setText("");
			}
		});
		clearPsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputPass.setText("");
			}
		});
		// ---------------------------------------------------------
		clearPswConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputPassConfirm.setText("");
			}
		});
		inputOldPass
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The clear icon shows only when the field is focused and non-empty, and
						// hides whenever focus leaves.
						if (!hasFocus) {
							clearOldPsw.setVisibility(View.GONE);
						} else {
							if (inputOldPass.getText().length() > 0) {
								clearOldPsw.setVisibility(View.VISIBLE);
							} else {
								clearOldPsw.setVisibility(View.GONE);
							}
						}
					}

				});
		inputOldPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Unlike the confirm field's watcher, this one does not check focus, so any
				// non-empty text shows the icon.
				if (TextUtils.isEmpty(s)) {
					clearOldPsw.setVisibility(View.GONE);
				} else {
					clearOldPsw.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// --------------------------------------------------------------
		inputPass.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clearPsw.setVisibility(View.GONE);
				} else {
					if (inputPass.getText().length() > 0) {
						clearPsw.setVisibility(View.VISIBLE);
					} else {
						clearPsw.setVisibility(View.GONE);
					}
				}
			}

		});
		inputPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					clearPsw.setVisibility(View.GONE);
				} else {
					clearPsw.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// --------------------------------------------------------------
		inputPassConfirm
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Focus is recorded first so the confirm field's text watcher sees the
						// current state.
						isFocused = hasFocus;
						if (!hasFocus) {
							clearPswConfirm.setVisibility(View.GONE);
						} else {
							if (inputPassConfirm.getText().length() > 0) {
								clearPswConfirm.setVisibility(View.VISIBLE);
							} else {
								clearPswConfirm.setVisibility(View.GONE);
							}
						}
					}

				});
		inputPassConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// While the field is unfocused, text changes leave the icon as the focus listener
				// last set it.
				if (isFocused) {
					if (TextUtils.isEmpty(s)) {
						clearPswConfirm.setVisibility(View.GONE);
					} else {
						clearPswConfirm.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	@Override
	public void onClick(View v) {
		// The checks run in order, and the first failure shows a toast offset 200 pixels from the
		// top and returns, so only one message appears at a time.
		if (v.getId() == R.id.tv_send) {
			String oldPsw = inputOldPass.getText().toString().trim();
			String psw = inputPass.getText().toString().trim();
			String pswConfirm = inputPassConfirm.getText().toString().trim();

			Toast toast;
			if (oldPsw.length() <= 0) {
				toast = Toast.makeText(getApplicationContext(), "请输入旧密码",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}

			if (psw.length() <= 0) {
				toast = Toast.makeText(getApplicationContext(), "请输入新密码",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}

			// Only the length range 6 to 10 and the two quote characters are checked. For example,
			// "abc12" fails on length, "abc123" passes, and "abc'123" fails on the quote.
			if ((psw.length() < 6)||(psw.length()>10)||psw.contains("\"")||psw.contains("'")) {
				toast = Toast.makeText(getApplicationContext(), "密码要求为(6-10)位数字或字母",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}

			if (pswConfirm.length() <= 0) {
				toast = Toast.makeText(getApplicationContext(), "请再次输入密码",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}

			// Both values are already trimmed, so "abc123 " and "abc123" count as equal.
			if (!psw.equals(pswConfirm)) {
				toast = Toast.makeText(getApplicationContext(), "两次输入的密码不相同",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}
			// The request is sent only after every check above has passed.
			initConfirmCodeDataRequest(UPDATE_COMPLETE);
		}
	}

	/***
	 * 提交修改密码请求
	 * */
	private void initConfirmCodeDataRequest(int flag) {
		// 作数据封装*******************************************************************
		String data = "{'roleId':'" + RequestUtil.getRoleId() + "'," + "'roleType':'" + RequestUtil.getRoleType() + "',"
				+ "'oldPassword':'" + inputOldPass.getText().toString().trim().replace("\\", "\\\\").replace("'", "\\'") + "'," + "'newPassword':'"
				+ inputPass.getText().toString().trim().replace("\\", "\\\\").replace("'", "\\'") + "'}";
		// ****************************************************************************
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject obj) throws Exception {
				// JSONObject.getString throws if "result" is missing, or if "state" is missing on
				// a non-success reply.
				String result = obj.getString("result");
				Bundle bundle =new Bundle();
				if (result.equals("success"))
					bundle.putString("State", "1");
				else
					bundle.putString("State", obj.getString("state"));
				
				return bundle;
			}
		};
		// Uses the UPDATE_COMPLETE flag, which the handler matches for both the dialog and the
		// result.
		RequestUtil.getRequestWithErrorData(weakRequestHandler, "userInfo/changePassword", data, flag, listener);
	}
	
	// 修改密碼成功後更新數據庫密碼
	private void updatePsw(){
		// The account id is used as the username key in the local user table.
		String user = RoleServ.getInstance().getYxt().getAccountId();
		DBHelper dbHelper  = null;
		try{
			dbHelper = new DBHelper(getApplicationContext());
			// 在这里更新密码字段
			ContentValues cv = new ContentValues();
			// Stores the same trimmed value that was sent as newPassword.
			cv.put("password", inputPass.getText().toString().trim());
			// Updates every row whose username equals the account id.
			dbHelper.update("user", cv, "username=?", new String[]{ user });
			dbHelper.close();
		}catch(Exception e){
			// The helper is closed on failure too, and the exception is swallowed, so the success
			// toast and finish still follow.
			if(dbHelper != null){
				dbHelper.close();
			}
		}
	}
}
