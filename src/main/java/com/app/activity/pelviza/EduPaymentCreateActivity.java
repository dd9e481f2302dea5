/*
 * Lets the user create a payment bill. On start it requests the receiving accounts from
 * "business/account/find". Tapping fields opens an account chooser, a receiver chooser and a date
 * picker, whose results land in accountId, payRange, payerIds and the edit texts. The create
 * button validates the form and opens an authentication screen. When that screen returns 10006,
 * the form is posted to "business/item/create". Both requests report back through
 * weakRequestHandler into handlerRequestResult, which shows or dismisses the progress dialog,
 * fills the default account and, after creation, shows the server's "state" text before finishing
 * with RESULT_OK.
 */
package com.app.activity.pelviza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.setting.messagesecurity.DateTimePickDialogUtil;
import com.app.activity.setting.messagesecurity.SettingDateListener;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DateNowFormat;
import com.app.util.DisplayUtil;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.widget.SlideSwitch;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建缴费账单界面
 */
public class EduPaymentCreateActivity extends BaseActivity implements View.OnClickListener,
		SettingDateListener {
	/**
	 * This constant hides Activity.RESULT_OK inside this class, so setResult(RESULT_OK) sends
	 * 10004. A caller must compare against this class's constant.
	 */
	public static final int RESULT_OK = 10004;
	private static final int LOAD_COMPLETE = 1;// 加载完成收款账户列表
	private static final int CREATE_COMPLETE = 2;// 创建缴费账单完成

	private TextView txtAccount;// 收款账户名称
	private RelativeLayout relativeLayoutAccount;// 收款账户的item布局
	private EditText edtEndTime;// 截止时间编辑框
	private EditText edtPaymentStu;// 缴费学生编辑框
	private EditText edtPaymentName;// 缴费项目名称编辑框
	private EditText edtAmount;// 金额编辑框
	private EditText edtDescription;// 明细编辑框
	private TextView txtPaymentName;// 缴费项目名称描述
	private TextView txtAmount;// 金额描述
	private TextView txtCreate;// 创建按钮
	private SlideSwitch imgMessage;// 是否发送消息的开关
	/**
	 * Filled by the account-list parser as maps with "id" and "name" keys. The account chooser
	 * returns an index into this list.
	 */
	private List<Map<String, String>> accountList;// 账号列表
	private ProgressDialog progressDialog;

	/**
	 * Stays null until an account is loaded or chosen. Both the account tap and the form check
	 * treat null as "no account".
	 */
	private String accountId;// 记录点击的账户id
	/**
	 * False until the switch is opened. It is sent as "1" or "0" in isSendMessage.
	 */
	private boolean isAllowSendMessage;// 是否允许发送短信

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);

		switch (msg.what) {
			// 请求结束，关闭进度圈
			case 200:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case 300:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case 600:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			// 请求开始
			case 100:
				// Inside this case msg.what is 100, so the dialog is shown when msg.obj, cast to
				// int, equals CREATE_COMPLETE.
				if (msg.what == LOAD_COMPLETE || (int) msg.obj == CREATE_COMPLETE)
					showProgressDialog();
				break;
			case LOAD_COMPLETE:
				if (accountList != null && accountList.size() > 0) {
					// Picks the account whose index is stored under the role id followed by "id",
					// defaulting to 0. For role id "12" the key is "12id", and with nothing stored
					// the first account is shown.
					txtAccount.setText(accountList.get((int) SPUtils.get(
							getBaseContext(), RequestUtil.getRoleId() + "id",
							0)).get("name"));
					accountId = accountList
							.get((int) SPUtils.get(
									getBaseContext(),
									RequestUtil.getRoleId() + "id",
									0)).get("id");
				} else
					txtAccount.setText("请选择收款账户");
				break;
			case CREATE_COMPLETE:
				// The "state" string is the one the createPayment parser stores in its Bundle.
				// Confirming the dialog finishes with 10004.
				MaterialResultDialogUtil.showDialog(EduPaymentCreateActivity.this,
						msg.getData().getString("state"), "确定",
				new MaterialResultDialogUtil.ConfirmListerner() {
					@Override
					public void onConfirm() {
						setResult(RESULT_OK);
						finish();
					}
				});
				break;

			default:
				break;
		}

	}

	/**
	 * Passed to both requests so that their results come back to handlerRequestResult.
	 */
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	/**
	 * Both payRange and payerIds stay empty until the receiver screen returns. They are sent as-is
	 * in the create request.
	 */
	private String payRange = "";
	private String payerIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_payment_create);
		initView();
		initData();
	}

	public void initView() {
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getTitleTextView().setText("创建缴费账单");
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relativeLayoutAccount = (RelativeLayout) findViewById(R.id.rl_account);
		relativeLayoutAccount.setOnClickListener(this);
		txtAccount = (TextView) findViewById(R.id.txt_account);
		edtEndTime = (EditText) findViewById(R.id.edt_end_time);
		edtEndTime.setOnClickListener(this);
		// The end-time and student fields are not focusable, so a tap fires onClick and opens a
		// picker instead of the keyboard.
		edtEndTime.setFocusable(false);
		edtPaymentStu = (EditText) findViewById(R.id.edt_payment_stu);
		edtPaymentStu.setOnClickListener(this);
		edtPaymentStu.setFocusable(false);
		edtPaymentName = (EditText) findViewById(R.id.edt_payment_name);
		txtCreate = (TextView) findViewById(R.id.txt_create);
		txtCreate.setOnClickListener(this);
		txtCreate
				.setBackgroundDrawable(SelectorUtil.createSelector(this,
						R.color.green_alphabet_normal,
						R.color.green_alphabet_pressed,
						DisplayUtil.dip2px(4)));

		edtAmount = (EditText) findViewById(R.id.edt_amount);
		edtAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edtPaymentName.setInputType(InputType.TYPE_CLASS_TEXT);
		// Each setText inside this watcher fires the watchers again with the corrected text. For
		// example, "12.345" is cut to "12.34", "123456" to "12345", "." becomes "0.", "05" becomes
		// "0", and "60000" becomes "50000".
		edtAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 小数点后最多两位，整数部分最多五位
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						edtAmount.setText(s);
						edtAmount.setSelection(s.length());
					}
				} else {
					if (s.length() > 5) {
						s = s.toString().subSequence(0, 5);
						edtAmount.setText(s);
						edtAmount.setSelection(s.length());
					}
				}
				// Trimmed text equal to "." gets a leading "0", and the cursor is placed after
				// "0.".
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					edtAmount.setText(s);
					edtAmount.setSelection(2);
				}

				// A leading zero may only be followed by a point. Any other second character is
				// dropped and the watcher stops there.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						edtAmount.setText(s.subSequence(0, 1));
						edtAmount.setSelection(1);
						return;
					}
				}
				// A non-empty result is parsed, and any value above 50000 is replaced by the cap.
				if (!s.toString().trim().equals("")) {
					double d = Double.valueOf(s.toString().trim());
					if (d > 50000) {
						edtAmount.setText("50000");
						edtAmount.setSelection("50000".length());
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

		txtPaymentName = (TextView) findViewById(R.id.txt_payment_name);
		edtPaymentName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label beside the name field is visible only while the field is empty.
				if (TextUtils.isEmpty(s))
					txtPaymentName.setVisibility(View.VISIBLE);
				else
					txtPaymentName.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		txtAmount = (TextView) findViewById(R.id.txt_amount);
		// This is a second watcher on the amount field, added after the limiting watcher. It only
		// toggles the amount label by emptiness.
		edtAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s))
					txtAmount.setVisibility(View.VISIBLE);
				else
					txtAmount.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edtDescription = (EditText) findViewById(R.id.edt_description);
		imgMessage = (SlideSwitch) findViewById(R.id.img_message);
		imgMessage.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				isAllowSendMessage = true;
			}

			@Override
			public void close() {
				isAllowSendMessage = false;
			}
		});
	}

	public void initData() {
		initListDataRequest(LOAD_COMPLETE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_account:
				// A null accountId means the list load produced no account, so an info dialog is
				// shown instead of the chooser.
				if (accountId == null) {
					MaterialResultDialogUtil.showDialog(this, "暂无收款账户，详询5550100",
							"确定");
					return;
				}
				Intent intent = new Intent(this, EduPaymentAccountActivity.class);
				// The whole list is passed to the chooser, which answers with a "position" index
				// that onActivityResult maps back into this list.
				intent.putExtra("accountList", (Serializable) accountList);
				startActivityForResult(intent, 0);
				break;
			case R.id.edt_end_time:
				// The picker starts at today at 23:59.
				setEndTime(edtEndTime,
						DateNowFormat.getDate2() + " 23:59");
				break;
			case R.id.edt_payment_stu:// 选择缴费的学生
				Intent intentStudent = new Intent(this,
						EduPaymentReceiverUpdateActivity.class);
				// All three screens started for a result use request code 0, so onActivityResult
				// tells them apart by resultCode alone.
				startActivityForResult(intentStudent, 0);
				break;
			case R.id.txt_create:
				checkIsCorrect();
				break;
		}
	}

	private void setEndTime(final EditText editText, String time) {
		final DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				this, time);
		// Lets the user pick a date and write it into the given field.
		dateTimePicKDialog.dateTimePicKDialog(editText, false);

		// Formatting the current time with a minute pattern and parsing it back drops seconds and
		// milliseconds. The minimum date is therefore the current minute.
		Date currentTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String dateStr = sdf.format(currentTime);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 不能选择早于当前的日期，只选日期不选时间
		dateTimePicKDialog.getDatePicker().setMinDate(
				calendar.getTime().getTime());
		// The time picker is hidden, so the time part stays as the initial " 23:59".
		dateTimePicKDialog.getTimePicker().setVisibility(View.GONE);
	}

	/**
	 * SettingDateListener callback; here it only writes a log line.
	 */
	@Override
	public void onListener() {
		Log.i("设置时间", "完成");
	}

	/**
	 * 方法描述：显示进度圈
	 */
	private void showProgressDialog() {
		// A new dialog is created on every request start. handlerRequestResult dismisses the
		// latest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载,请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 请求列表数据
	 */
	public void initListDataRequest(int requestCode) {
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				// The list is replaced on every response. A response without "AccountList" leaves
				// it empty, and the LOAD_COMPLETE branch then shows the placeholder. The parser
				// returns a null Bundle because the result is carried in the field.
				accountList = new ArrayList<Map<String, String>>();
				if (jsonObject.has("AccountList")) {
					JSONArray chooseClassRolesJsonArray = jsonObject.getJSONArray("AccountList");

					for (int j = 0; j < chooseClassRolesJsonArray.length(); j++) {
						JSONObject jsonObjectChildrenOnClass = chooseClassRolesJsonArray.getJSONObject(j);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", jsonObjectChildrenOnClass.getString("id"));
						map.put("name",
								jsonObjectChildrenOnClass.getString("name"));
						accountList.add(map);
					}
				}
				return null;
			}
		};

		// The request body is built as single-quoted JSON text holding only the role id and role
		// type.
		String jsonData = "{" + "'roleId':'" + RequestUtil.getRoleId() + "',"
				+ "'roleType':'" + RequestUtil.getRoleType() + "'" + "}";

		RequestUtil.getRequestData(weakRequestHandler,
				"business/account/find", jsonData, requestCode,
				parseJsonInterfaceListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The account screen's result is an account index, the receiver screen's the chosen
		// students. 10006 means authentication passed, which sends the create request.
		if (resultCode == EduPaymentAccountActivity.RESULT_OK) {
			// The index is used directly on accountList, so that list must be the one that was
			// passed to the chooser.
			int position = data.getExtras().getInt("position");
			String accountName = accountList.get(position).get("name");
			accountId = accountList.get(position).get("id");
			txtAccount.setText(accountName);
		} else if (resultCode == EduPaymentReceiverUpdateActivity.RESULT_OK) {
			payRange = data.getExtras().getString("payRange");
			payerIds = data.getExtras().getString("payerIds");
			edtPaymentStu.setText(data.getExtras().getString("payText"));
		} else if (resultCode == 10006) {
			createPayment(CREATE_COMPLETE);
		}
	}

	public void checkIsCorrect() {
		String paymentName = edtPaymentName.getText().toString().trim();
		String amount = edtAmount.getText().toString().trim();
		// Appends ":59" to form the end time checked by isBig. The value that is posted is the raw
		// field text. An untouched field gives ":59", which isBig cannot parse, so the form is
		// rejected with the "later than now" message.
		String endTime = edtEndTime.getText().toString() + ":59";
		String studentName = edtPaymentStu.getText().toString();
		if (paymentName.equals("")) {
			Toast.makeText(this, "请填写缴费项目名称", Toast.LENGTH_SHORT).show();
		} else if (amount.equals("") || Double.valueOf(amount) == 0
				|| Double.valueOf(amount) > 50000) {
			Toast.makeText(this, "请填写0-5万之间的金额", Toast.LENGTH_SHORT).show();
		} else if (accountId == null) {
			Toast.makeText(this, "请选择收款账户", Toast.LENGTH_SHORT).show();
		} else if (endTime.equals("")) {
			Toast.makeText(this, "请选择截止时间", Toast.LENGTH_SHORT).show();
		} else if (!isBig(endTime)) {
			Toast.makeText(this, "截止时间应晚于当前时间", Toast.LENGTH_SHORT).show();
		} else if (studentName.equals("")) {
			Toast.makeText(this, "请选择缴费学生", Toast.LENGTH_SHORT).show();
		} else {
			// Validation passed. Type 1 opens the authentication screen, and a return of 10006
			// triggers createPayment.
			Intent intent = new Intent(this, EduPaymentAuthenticationActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 创建缴费项
	 */
	public void createPayment(int requestCode) {
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				// Only the "state" field of the response is kept, under the same key the
				// CREATE_COMPLETE branch reads.
				Bundle bundle = new Bundle();
				bundle.putString("state", jsonObject.getString("state"));
				return bundle;
			}
		};

		// All form values, plus the current time as startDate, are placed between single quotes
		// exactly as typed. The description first goes through StringUtils.replaceBlank.
		String jsonData = "{" + "'roleId':'" + RequestUtil.getRoleId() + "',"
				+ "'roleType':'" + RequestUtil.getRoleType() + "',"
				+ "'businessAccountId':'" + accountId + "',"
				+ "'payTitle':'" + edtPaymentName.getText().toString().trim() + "',"
				+ "'payDescription':'"
				+ StringUtils.replaceBlank(edtDescription.getText().toString()) + "',"
				+ "'payRange':'" + payRange + "',"
				+ "'payerIds':'" + payerIds
				+ "',"
				+ "'payAmount':'"
				+ edtAmount.getText().toString().trim()
				+ "',"
				+ "'startDate':'"
				+ DateNowFormat.getDateEN_HMS()
				+ "',"
				+ "'endDate':'"
				+ edtEndTime.getText().toString()
				+ "',"
				+ "'isSendMessage':'"
				+ (isAllowSendMessage ? "1" : "0") + "'" + "}";

		RequestUtil.getRequestData(weakRequestHandler,
				"business/item/create", jsonData, requestCode,
				parseJsonInterfaceListener);
	}

	/**
	 * @param compaireTime
	 *            需要比较的时间 不能早于当前时间
	 * @return boolean
	 */
	public boolean isBig(String compaireTime) {
		boolean isBigTrue = false;
		// Both strings are parsed with a minute-precision pattern, so any text after the minutes
		// is ignored. The method returns true only when the given time is strictly later than now,
		// and false when the two times fall in the same minute or either string fails to parse.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String nowTime = DateNowFormat.getDateEN_HMS();
		try {
			Date dt1 = sdf.parse(nowTime);
			Date dt2 = sdf.parse(compaireTime);
			if (dt1.getTime() < dt2.getTime()) {
				isBigTrue = true;
			}
		} catch (ParseException exception) {
			exception.printStackTrace();
		}
		return isBigTrue;
	}

	/**
	 * SettingDateListener callback; nothing on this screen reacts to it.
	 */
	@Override
	public void getDate(int type, Date date) {

	}
}
