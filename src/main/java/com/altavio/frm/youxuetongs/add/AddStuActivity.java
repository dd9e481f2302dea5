/*
 * Provides a screen for adding one student to a class, identified by the "ClassId" intent extra.
 * Tapping the add button or the top bar's "完成" button checks the name, the phone number and a
 * two-second click limit, then addStudent posts the data through RequestUtil with a
 * WeakRequestHandler. Results return in handlerRequestResult: what 100 shows a loading dialog, and
 * what 3 reads the Bundle built by the parse listener. The inner handler runs a separate path that
 * parses raw JSON into the result field. onDestroy dismisses any dialog still open.
 */
package com.altavio.frm.youxuetongs.add;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.bean.Student;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.PhoneCheckUtil;
import com.app.widget.LoginDialog;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStuActivity extends BaseActivity {
	private static final int RES_ADD = 2;
	private static final int STU_ADD = 1;
	private Student stu;
	private String stuId;
	private AddToServer addToServer;
	private Dialog mDialog;
	private ArrayList<String> list = new ArrayList<String>();
	private TextView btnAdd;
	private String result;
	private EditText edtName, edtPhone;
	private CustomSpinner spinnerGrade;
	/**
	 * Static, so the last click time carries over to new instances of this screen.
	 */
	private Boolean clickAble;
	private static long lastClickTime;
	private long nowTime;
	private AddResultDialog addResultDialog;
	/**
	 * STU_ADD opens a LoginDialog. RES_ADD closes it, stops on an expired token, then shows
	 * success, a network error, or the server's result text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STU_ADD: {
				showDialogAdd();
				break;
			}
			case RES_ADD:
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}

				String json = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
						String state = "Token 失效，请重新登录";
						if (jsonObject.has("state")) {
							state = jsonObject.getString("state");
						}
						Toast.makeText(AddStuActivity.this, state, Toast.LENGTH_SHORT).show();
						MyApplication.getInstance().tokenValid();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sets the result field before the branches below read it.
				getJsonToString(json);

				if ("1".equals(result)) {
					MaterialResultDialogUtil.showDialog(AddStuActivity.this, "添加成功", "确定");
					edtName.setText("");
					edtPhone.setText("");
				} else if (!JudgeJson.isValidJson(json)) {
					MaterialResultDialogUtil.showDialog(AddStuActivity.this, "服务器或网络异常", "确定");
				} else {
					MaterialResultDialogUtil.showDialog(AddStuActivity.this, result, "确定");
				}
			default:
				break;
			}
		}
	};

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);

		switch (msg.what) {
		case 100:
			int cmd = ((Integer) msg.obj).intValue();
			if (cmd == FUNC_TYPE_ADD_STUDENT) {
				// 加载中
				RequestUtil.showDialog(AddStuActivity.this, "正在操作...");
			}
			break;
		case 3: {
			Bundle data = msg.getData();
			// "tokenValid" is true only when the server sent tokenValid "0", so this branch means
			// the token has expired.
			if (data.getBoolean("tokenValid", false)) {
				Toast.makeText(AddStuActivity.this, data.getString("state", "Token 失效，请重新登录"),
						Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			} else {
				if ("success".equals(data.getString("result"))) {
					Toast.makeText(AddStuActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					edtName.setText("");
					edtPhone.setText("");
				} else {
					Toast.makeText(AddStuActivity.this, data.getString("state", "添加失败"), Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this call before setContentView. Once content is set, the window
		// feature can no longer be changed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add);
		// Defaults to 0 when the caller passes no "ClassId" extra. The value is sent as-is in the
		// request body.
		classId = getIntent().getIntExtra("ClassId", 0);
		initView();
		initData();
	}

	private static final int FUNC_TYPE_ADD_STUDENT = 3;
	private TopNavigationBar topBar;
	private int classId;
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	public void initView() {
		spinnerGrade = (CustomSpinner) findViewById(R.id.spinner_grade);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		btnAdd = (TextView) findViewById(R.id.txt_add);
		btnAdd.setOnClickListener(new BtnOnClickListener());
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.getRightButton().setText("完成");
		ColorStateList colorStateList = getResources().getColorStateList(R.color.txt_green);
		topBar.getRightButton().setTextColor(colorStateList);
		topBar.getRightButton().setVisibility(View.VISIBLE);
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the add button's listener, so the same validation and click limit apply.
				btnAdd.performClick();
			}
		});

		findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtName.setText("");
				edtPhone.setText("");
				edtName.requestFocus();
			}
		});
	}

	public class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			nowTime = System.currentTimeMillis();
			if (("").equals(edtName.getText().toString().trim())) {
				Toast.makeText(AddStuActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
			} else if (!isChineseName(edtName.getText().toString().trim())) {
				Toast.makeText(AddStuActivity.this, "姓名限制为2-5个汉字", Toast.LENGTH_SHORT).show();
			} else if (edtPhone.getText().toString().trim().equals("")) {
				Toast.makeText(AddStuActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (edtPhone.getText().toString().trim().equals("")) {
				Toast.makeText(AddStuActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (!PhoneCheckUtil.checkPhoneNumber(edtPhone.getText().toString().trim())) {
				Toast.makeText(AddStuActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (nowTime - lastClickTime < 2000) {
					clickAble = false;
					Toast.makeText(AddStuActivity.this, "2秒内只能点击一次", Toast.LENGTH_SHORT).show();
				} else {
					clickAble = true;
					addStudent();
				}
			}
			lastClickTime = nowTime;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void initData() {
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNum(String mobiles) {
		String telRegex = "^0{0,1}(13[0-2]|15[5-6]|18[5-6]|176)[0-9]{8}$";
		return mobiles.matches(telRegex);
	}

	/**
	 * 验证姓名格式
	 */
	public static boolean isChineseName(String chineseName) {
		String telRegex = "^[\\u4e00-\\u9fa5]{2,5}";
		return chineseName.matches(telRegex);
	}

	/**
	 * 账号添加 3-0-0
	 */
	private void addStudent() {
		String name = edtName.getText().toString().trim();
		// Builds the body by string concatenation with single quotes. The name and phone were
		// already validated by the click listener. With classId 12 the body contains
		// 'classId':'12'.
		String body = "{'roleId':'" + RoleServ.getInstance().getYxt().getRoleId() + "','name':'" + name
				+ "','classId':'" + classId + "','phoneNumber':'" + edtPhone.getText().toString().trim() + "'}";
		RequestUtil.ParseJsonInterfaceListener parse = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle data = new Bundle();
				if (jsonObject.has("result")) {
					data.putString("result", jsonObject.getString("result"));
				}
				if (jsonObject.has("state")) {
					data.putString("state", jsonObject.getString("state"));
				}
				if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
					data.putBoolean("tokenValid", true);
				}
				return data;
			}
		};
		// Combines the role's mobile and the current token as "mobile_token".
		String verify = RequestUtil.getRoleMobile(this) + "_" + MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "student/saveStudent", body, "3_0_0", verify,
				FUNC_TYPE_ADD_STUDENT, parse);
	}

	/**
	 * Stores the "result" string in the result field. If parsing fails or the key is missing, the
	 * exception is only logged and result keeps its previous value.
	 */
	private void getJsonToString(String json) {
		try {
			JSONObject jsonObjec = new JSONObject(json);
			result = jsonObjec.getString("result");
			Log.i("AddstuResult:", result + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dismisses any dialog already showing first, so only one LoginDialog is open at a time.
	 */
	private void showDialogAdd() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoginDialog(AddStuActivity.this);
		mDialog.show();
	}

	@Override
	public void onDestroy() {
		// Dismissing the dialogs here keeps them from outliving the activity's window.
		super.onDestroy();
		if (addResultDialog != null) {
			addResultDialog.dismiss();
			addResultDialog = null;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
