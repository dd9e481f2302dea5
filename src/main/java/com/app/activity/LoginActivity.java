/*
 * Drives phone-number sign-in. It validates the form, asks for the phone-state and storage
 * permissions in turn, sends a login check to the server, and on approval runs a second, blocking
 * login on a worker thread. Server request results come back through weakRequestHandler into
 * handlerRequestResult, while the worker thread reports through the local handler with plain
 * message codes. A local "user" table is shared: onCreate refills the last signed-in account from
 * it, and onLogin marks the newly used account as the one to refill next time. A version check
 * runs with every login and can block it with a forced-upgrade dialog.
 */
package com.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.ActivityCompat;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.activity.privacy.PrivacyPoliciesActivity;
import com.app.activity.profile.AvatarEditAcitvity;
import com.app.bean.PermissionRequest;
import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.app.connect.NetUtil;
import com.app.core.AppManager;
import com.app.core.BaseActivity;
import com.app.core.Configure;
import com.app.core.DBHelper;
import com.app.core.GlobalSharedPreferences;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.core.WeakRequestHandler;
import com.app.select.RoleSelectActivity;
import com.app.util.DataBaseYxtUtil;
import com.app.util.PhoneCheckUtil;
import com.app.widget.LoginDialog;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.dao.impl.InsertYouxuetong;
import com.altavio.dao.impl.InsertYouxuetongImpl;
import com.altavio.update.CheckVersionToServer;
import com.altavio.update.GetVersionTools;
import com.altavio.update.UpdateDialog;
import com.altavio.update.UpdateInfo;
import com.altavio.update.UpdateService;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.findPsw.FindActivity;
import com.zalterix.moments.activity.register.RegisterWebActivity;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnItemClickListener so that picking a stored account from the username drop-down can
 * refill its password.
 */
public class LoginActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * LOGIN_COMPLETE and CHINA_UNION_COMPLETE are the what codes passed to
	 * RequestUtil.getRequestData, and the same values select the branch in handlerRequestResult.
	 */
	private static final int LOGIN_COMPLETE = 1;
	private static final int CHINA_UNION_COMPLETE = 11;
	private AutoCompleteTextView inputUser;
	private CheckBox checkRemember;
	private EditText inputPass;
	private Button login;
	private TextView findPwd;
	private TextView tvRegister;
	private Button findPwdByMobil;
	private Button findPwdByCenter;
	private Button clearUser;
	private Button clearPass;
	private Intent intent;
	private TextView privacyUser;
	private TextView privacyPrivate;
	private Context context;
	/**
	 * Set only by the worker thread in onLogin after the account is stored; once true, handler
	 * case 6 no longer shows the timeout toast.
	 */
	private boolean loginSuccess;
	private List<User> uList;
	private Toast toast;
	private String woUrl;
	private AlertDialog dialog = null;
	/**
	 * Default window bounds, kept when Configure holds "0" for a launch date; onLogin parses both
	 * with formatType and opens LaunchActivity only if the current time lies strictly between
	 * them.
	 */
	private String launchSdate = "0000-00-00 00:00:00";
	private String launchEdate = "0000-00-00 00:00:00";
	private String formatType = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Read once in onCreate, only to warn about a missing network; the login button checks the
	 * network again with its own local value.
	 */
	private static int netType;
	/**
	 * Registered on the application context in onCreate for the loginerror action, and
	 * unregistered by onLogin after a successful login.
	 */
	private LoginErrorBroadcastReceiver receiver;
	private static final String WEBADDRESS_FINDBACKPASS = "http://www.login-help.example/findback";
	private static final String FIRST_USER = "firstuse";

	/**
	 * Tracks whether the password field has focus, so the password watcher changes clearPass only
	 * while the user is in that field. The username watcher empties the password on every edit,
	 * which would otherwise flip the button.
	 */
	private boolean passFocused;
	private static final int PERMISSION_READ_PHONE_STATE = 1;
	private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
	/**
	 * onLoginRequest and getChinaUnionUrl pass this handler along with their what codes, and
	 * handlerRequestResult reads the Bundle keys that their parsers fill.
	 */
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Dispatches on the request code. CHINA_UNION_COMPLETE opens the returned url in a viewer, and
	 * LOGIN_COMPLETE stores any token and then follows the server's verdict. For example, IsLogin
	 * "1" with isEmergency "0" starts the full login in onLogin. isEmergency "1" skips that login
	 * and goes straight to AppMainActivity when RoleServ reports one type "1", otherwise to
	 * RoleSelectActivity.
	 */
	@Override
	protected void handlerRequestResult(Message message) {
		super.handlerRequestResult(message);
		switch (message.what){
			case CHINA_UNION_COMPLETE:
				woUrl = message.getData().getString("url");
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// If the url is null, the intent is still started, with an action but no data.
				if (woUrl != null) {
					Uri uri = Uri.parse(woUrl);
					intent.setData(uri);
				}
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case LOGIN_COMPLETE:
				Bundle data = message.getData();
				String token = data.getString("token", "");
				//保存和服务器通信的token
				if (!TextUtils.isEmpty(token)) {
					MyApplication.getInstance().setToken(token);
				}
				String isLogin = data.getString("IsLogin");
				Intent intent = new Intent();
				String remain_state = data.getString("remain_state");
				String expire_state = data.getString("expire_state");
				String isUnionHN = data.getString("isUnionHN");
				String isInBlacklist = data.getString("isInBlacklist");
				String isEmergency = data.getString("isEmergency");
				if ("1".equals(isLogin)) {
					if ("0".equals(isEmergency)) {
						onLogin();
					} else if ("1".equals(isEmergency)) {
						GlobalSharedPreferences.getInstance().setBoolPreferences(
								"appisLogout", false);
						if ("1".equals(RoleServ.getInstance().getIsOneType())) {
							intent.setClass(this, AppMainActivity.class);
						} else {
							intent.setClass(this, RoleSelectActivity.class);
						}
						startActivity(intent);
						finish();
					}
				} else {
					// A refused login first hides the loading dialog, then picks one message. A
					// blank expire_state with a blank isInBlacklist toasts the server's State
					// text. A set isInBlacklist shows that text in an expire dialog with no
					// listener. A set expire_state goes to initExpireDialog.
					if (loginDialog != null) {
						loginDialog.dismiss();
					}
					if (StringUtils.isBlank(expire_state)) {
						if (StringUtils.isBlank(isInBlacklist)) {
							String remainMessage = data.getString("State");
							toastInCenter(remainMessage);
						} else {
							new LoginExpireDialogConfirm(context, data.getString("State"),
									true, null).show();
						}
					} else {
						initExpireDialog(expire_state, isUnionHN);
					}
				}
				break;
			case 100:
				((Integer) message.obj).intValue();
				break;
			// Codes 300 and 600 only hide the loading dialog.
			case 300:
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
				break;
			case 600:
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
				break;
		}
	}

	private LoginDialog loginDialog;
	/**
	 * Receives messages posted by the onLogin worker thread on the thread that created the
	 * activity. Every message, whatever its code, hides the loading dialog first.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loginDialog != null) {
				loginDialog.dismiss();
			}
			switch (msg.what) {
			// onLogin posts code 7 when getServerVersionInfo returned "-1", so the forced-upgrade
			// dialog is shown.
			case 7:
				checkVersion("-1");
				break;
			case 6:
				// overtime is set by onLogin and cleared by LoginErrorBroadcastReceiver. A
				// connection error therefore shows the timeout toast only when no login-error
				// broadcast has already arrived and the login did not succeed.
				if (!loginSuccess && overtime) {
					toastInCenter("登陆超时");
				}
				break;
			}
		}
	};

	/**
	 * Confirming reshows the loading dialog and retries the full login through onLogin. Cancelling
	 * requests the url that handlerRequestResult opens under CHINA_UNION_COMPLETE.
	 */
	private void initRemainDialog(String remainMessage, String isUnionHN) {
		MaterialConfirmtDialogUtil.ConfirmListerner configListener = new MaterialConfirmtDialogUtil.ConfirmListerner() {
			@Override
			public void onConfirm() {
				if (loginDialog != null) {
					loginDialog.show();
				}
				onLogin();
			}
			@Override
			public void onCancel() {
				getChinaUnionUrl(CHINA_UNION_COMPLETE);
			}
		};
		LoginRemainDialogConfirm confirm = new LoginRemainDialogConfirm(context,
				remainMessage, "1".equals(isUnionHN), configListener);
		confirm.show();
	}

	/**
	 * Shows the expiry text and passes isUnionHN "1" to the dialog as a flag. Confirming fetches
	 * the url only when isUnionHN is "0", and cancelling just closes the dialog.
	 */
	private void initExpireDialog(String remainMessage, final String isUnionHN) {
		MaterialConfirmtDialogUtil.ConfirmListerner configListener = new MaterialConfirmtDialogUtil.ConfirmListerner() {
			@Override
			public void onConfirm() {
				if ("0".equals(isUnionHN)) {
					getChinaUnionUrl(CHINA_UNION_COMPLETE);
				}
			}
			@Override
			public void onCancel() {
			}
		};
		LoginExpireDialogConfirm confirm = new LoginExpireDialogConfirm(context,
				remainMessage, "1".equals(isUnionHN), configListener);
		confirm.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题（必须在setContentView前调用）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		context = this;
		// Marks the app as being on the login screen; onLogin clears this flag once login
		// succeeds.
		MyApplication.getInstance().setIsMainLogin(true);
		// With beoutline set, the app is marked logged out and a notice dialog with a no-op
		// confirm button is shown.
		boolean isLogout = getIntent().getBooleanExtra("beoutline", false);
		if (isLogout) {
			GlobalSharedPreferences.getInstance().setBoolPreferences(
					"appisLogout", true);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage("你的账号已在其他手机登录，请重新登录");
			dialogBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialogBuilder.show();
		}
		// A forced update carries the download way to use; checkVersion reads it through
		// mDownloadWay when the user taps download.
		boolean be_force_update = getIntent().getBooleanExtra(
				"be_force_update", false);
		if (be_force_update) {
			mDownloadWay = getIntent().getStringExtra("downLoadWay");
			GlobalSharedPreferences.getInstance().setBoolPreferences(
					"appisLogout", true);
			checkVersion("-1");
		}
		/**
		 * 个人信息保护指引与个人隐私保护指引的点击跳转
		 */
		privacyUser =  findViewById(R.id.txtPrivacyUser);
		privacyPrivate =  findViewById(R.id.txtPrivacyPrivate);
		inputUser = (AutoCompleteTextView) findViewById(R.id.inputuser);
		inputPass = (EditText) findViewById(R.id.inputpass);
		login = (Button) findViewById(R.id.login);
		clearUser = (Button) findViewById(R.id.clearuser);
		clearPass = (Button) findViewById(R.id.clearpass);
		findPwd = (TextView) findViewById(R.id.findpassword);
		tvRegister = (TextView) findViewById(R.id.tv_register);
		checkRemember = (CheckBox) findViewById(R.id.ch_remember);
		privacyUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 打开个人信息保护指引
				Intent mIntentTemp = new Intent(LoginActivity.this, PrivacyPoliciesActivity.class);
				mIntentTemp.putExtra("privacyType","1");
				LoginActivity.this.startActivity(mIntentTemp);
			}
		});
		privacyPrivate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 打开个人隐私保护指引
				Intent mIntentTemp = new Intent(LoginActivity.this, PrivacyPoliciesActivity.class);
				mIntentTemp.putExtra("privacyType","2");
				LoginActivity.this.startActivity(mIntentTemp);
			}
		});
		// Consent is stored as the string "1". The default "0" means it was never given, so the
		// non-cancelable privacy dialog appears, and refusing it finishes this screen and exits
		// the app.
		String isAgreePrivacy = (String) SPUtils.get(LoginActivity.this, "IsAgreePrivacy", "0");

		//弹出用户隐私弹框
		if ("0".equals(isAgreePrivacy)) {
			LoginPrivacyDialogConfirm confirm = new LoginPrivacyDialogConfirm(context);
			confirm.setCancelable(false);
			MaterialConfirmtDialogUtil.ConfirmListerner lisneer = new MaterialConfirmtDialogUtil.ConfirmListerner() {
				@Override
				public void onConfirm() {
					SPUtils.put(LoginActivity.this, "IsAgreePrivacy", "1");
				}

				@Override
				public void onCancel() {
					AppManager.getAppManager().finishActivity(LoginActivity.this);
					AppManager.getAppManager().AppExit(LoginActivity.this);
				}
			};
			confirm.setConfirmListerner(lisneer);
			confirm.show();
		}

		// Fills the username drop-down from the stored login users, in the order DBHelper returns
		// them. uList is kept for onItemClick and getTestUsers.
		DBHelper dbHelper = new DBHelper(getApplicationContext());
		uList = new ArrayList<User>();

		uList = dbHelper.getLoginUsers();

		dbHelper.close();

		ArrayList<String> valueList = new ArrayList<String>();
		for (User aU : uList) {
			String nameValue = new String();
			nameValue = aU.getUserName();
			valueList.add(nameValue);
		}

		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, valueList);
		inputUser.setAdapter(myAdapter);

		inputUser.setOnItemClickListener(this);

		clearUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputUser.setText("");
			}
		});

		clearPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputPass.setText("");
			}
		});

		// clearUser is shown only while the field has both focus and text.
		inputUser.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clearUser.setVisibility(View.GONE);
				} else {
					if (inputUser.getText().length() > 0) {
						clearUser.setVisibility(View.VISIBLE);
					} else {
						clearUser.setVisibility(View.GONE);
					}
				}
			}
		});
		inputUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					clearUser.setVisibility(View.GONE);
				} else {
					clearUser.setVisibility(View.VISIBLE);
				}
				// Every change to the username empties the password, including the refill below
				// and a drop-down pick. That is why onCreate and onItemClick set the password
				// after the username.
				inputPass.setText("");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		inputPass.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				passFocused = hasFocus;
				if (!hasFocus) {
					clearPass.setVisibility(View.GONE);
				} else {
					if (inputPass.getText().length() > 0) {
						clearPass.setVisibility(View.VISIBLE);
					} else {
						clearPass.setVisibility(View.GONE);
					}
				}
			}
		});
		inputPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (passFocused) {
					if (TextUtils.isEmpty(s)) {
						clearPass.setVisibility(View.GONE);
					} else {
						clearPass.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		findPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FindActivity.class);
				startActivity(intent);
			}
		});
		tvRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterWebActivity.class);
				startActivity(intent);
			}
		});

		netType = NetUtil.getAPNType(context);
		// NetUtil.getAPNType returning -1 is treated as no network; here it only triggers a
		// warning.
		if (netType == -1) {
			toastInCenter("网络好像有点问题");
		}

		// 回填上次登录的账号，记住密码时同时回填密码
		try {

			// When hino is given, only the username is prefilled and the password is left empty.
			String hino = getIntent().getStringExtra("hino");
			if (hino != null && !hino.equals("")) {
				inputUser.setText(hino);
				inputPass.setText("");
				dbHelper.close();
			} else {
				// Scans every row; if several rows carry loginflag "1", the last one read wins.
				// Rows with logintype "1" refill the mobile column, others the username column.
				Cursor ch = dbHelper.query("user");

				Boolean isRemember = null;
				String username = null;
				String password = null;
				try {

					while (ch.moveToNext()) {
						if (ch.getString(ch.getColumnIndex("loginflag")).equals(
								"1")) {
							String logintype = ch.getString(ch.getColumnIndex("logintype"));
							if (logintype.equals("1")) {
								username = ch.getString(ch.getColumnIndex("mobile"));
							}else{
								username = ch.getString(ch.getColumnIndex("username"));
							}
							password = ch.getString(ch.getColumnIndex("password"));
							isRemember = "1".equals(ch.getString(ch.getColumnIndex("is_remember")));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				username = username == null ? "" : username;
				inputUser.setText(username);
				// The password is restored only when is_remember is "1". With no flagged row, the
				// username becomes "" and the remember box is unchecked.
				if(isRemember != null && isRemember){
					password = password == null ? "" : password;
					inputPass.setText(password);
				}
				isRemember = isRemember == null ? false : isRemember;
				checkRemember.setChecked(isRemember);
				dbHelper.close();
			}

		} catch (Exception e) {

		} finally {
			dbHelper.close();
		}

		UserServ.getInstance(context).setStartOrMain(false);

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.app.action.loginerror");
		receiver = new LoginErrorBroadcastReceiver();
		LoginActivity.this.getApplicationContext().registerReceiver(receiver,
				mIntentFilter);

		// The click hides the keyboard, then requires a network, a value accepted by
		// PhoneCheckUtil and a non-empty trimmed password before it starts the permission chain.
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				int netType = NetUtil.getAPNType(context);
				if (netType == -1) {
					toastInCenter("请打开网络连接");
					return;
				}

				String userValue = inputUser.getText().toString().trim();
				String passValue = inputPass.getText().toString().trim();
				if (!PhoneCheckUtil.checkPhoneNumber(userValue)){
					toastInCenter("请输入手机号");
					return;
				} else if (passValue.equals("")) {
					toastInCenter("请填写密码");
					return;
				}
				requestPhonePermission();
			}
		});
		// Runs after the refill above, so returning from password recovery clears a remembered
		// password.
		boolean isFromRegister = getIntent().getBooleanExtra("IsFromFindPassWord", false);
		if (isFromRegister) {
			inputPass.setText("");
		}
	}

	/**
	 * First link of the login chain: granting READ_PHONE_STATE moves on to
	 * requestSDCardPermission, and denial toasts that login is not possible. The Runnable given to
	 * configDeniedDialog asks again with the same request code.
	 */
	private void requestPhonePermission() {
		final PermissionRequest permissionRequest = new PermissionRequest(PERMISSION_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, new Runnable() {
			@Override
			public void run() {
				requestSDCardPermission();
			}
		}, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, "您拒绝读取手机状态，将不能登录", Toast.LENGTH_SHORT).show();
			}
		});
		permissionRequest.configDeniedDialog(this, "权限提醒", "使用过程中需要使用电话的权限，我们需要通过您的许可", null, new Runnable() {
			@Override
			public void run() {
				ActivityCompat.requestPermissions(LoginActivity.this, new String[]{permissionRequest.getPermission()}, permissionRequest.getRequestCode());
			}
		});
		permissionRequest.configNoLongerAskDialog(this, "权限提醒", "因为无法获取使用电话的权限，操作无法正常进行，请开启使用电话的权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);
		requestPermission(permissionRequest);
	}

	/**
	 * Second link of the chain: only once storage is granted does the loading dialog appear and
	 * onLoginRequest send the server check under LOGIN_COMPLETE.
	 */
	private void requestSDCardPermission() {
		final PermissionRequest permissionRequest = new PermissionRequest(PERMISSION_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
			@Override
			public void run() {
				loginDialog = new LoginDialog(LoginActivity.this);
				loginDialog.show();
				onLoginRequest(LOGIN_COMPLETE);
			}
		}, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, "您拒绝读写sd卡,将不能登录", Toast.LENGTH_SHORT).show();
			}
		});
		permissionRequest.configDeniedDialog(this, "权限提醒", "使用过程中需要使用存储权限，我们需要通过您的许可", null, new Runnable() {
			@Override
			public void run() {
				ActivityCompat.requestPermissions(LoginActivity.this, new String[]{permissionRequest.getPermission()}, permissionRequest.getRequestCode());
			}
		});
		permissionRequest.configNoLongerAskDialog(this, "权限提醒", "因为无法获取使用存储权限，操作无法正常进行，请开启存储权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);
		requestPermission(permissionRequest);
	}

	/**
	 * True from the start of each onLogin until a loginerror broadcast arrives.
	 */
	private boolean overtime;

	/**
	 * Reads both fields on the calling thread, then runs the blocking UserServ login and the
	 * version check on a new thread. A successful login with a usable version stores the account
	 * and opens the next screen. "connectionerror" posts code 6, and a version result of "-1"
	 * posts code 7 whatever the login result. Any other outcome posts nothing.
	 */
	private void onLogin() {
		overtime = true;
		final String username = inputUser.getText().toString().trim();
		final String password = inputPass.getText().toString().trim();

		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				DBHelper dbHelper = new DBHelper(getApplicationContext());

				UserServ uServ = UserServ.getInstance(context);
				uServ.setUsername(username);
				uServ.setPassword(password);
				uServ.setContext(LoginActivity.this);
				String userName = UserServ.getUsername();
				Log.e("LoginActivity 登录", userName);
				// Both calls finish before any branch is chosen, so a forced upgrade is detected
				// even when the login itself fails.
				String proRes = uServ.login(UserServ.LoginType.login);
				String vResult = getServerVersionInfo();

				if (proRes.equals("success") && !"-1".equals(vResult)) {
					String mobile = null;
					String logintype = "0";
					// An 11-character input is recorded as a mobile number with logintype "1". Any
					// other length keeps mobile null and logintype "0", which onCreate later uses
					// to pick the column to refill.
					if (username.length() == 11) {
						mobile = username;
						logintype = "1";
					}

					// Stores the roles of MyApplication's selected account before AccountId is
					// read. If getSelect returns null, the exception is caught and AccountId stays
					// null.
					insertRoleInfo();
					//登录账号
					String AccountId = null;
					try {
						AccountId = MyApplication.getInstance().getSelect().getAccountId();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					Log.e("LoginActivity:", "登录线程!");
					MyApplication.getInstance().setIsMainLogin(false);
					// handler has no case for code 4, so this only hides the loading dialog.
					handler.sendEmptyMessage(4);
					try {
						LoginActivity.this.getApplicationContext().unregisterReceiver(
								receiver);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// Keeps one row flagged "1": all flags are cleared, then the account just used
					// is inserted or updated with flag "1", is_remember 1 and the password. When
					// Configure.IS_REMEMBER is false, the other accounts' rows are deleted first.
					try {
						Cursor result = dbHelper
							.querysql("select * from user where " + "username = "
								+ DatabaseUtils.sqlEscapeString(String.valueOf(AccountId)));
						if (result.getCount() == 0) {
							try {
								ContentValues cv = new ContentValues();
								cv.put("loginflag", "0");
								dbHelper.update("user", cv, null, null);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {

								if (!Configure.IS_REMEMBER) {
									dbHelper.del("user", null, null);
								}
								ContentValues cv = new ContentValues();
								cv.put("username", AccountId);
								cv.put("password", password);
								cv.put("loginflag", "1");
								cv.put("is_remember", 1);
								cv.put("mobile", mobile);
								cv.put("logintype", logintype);
								dbHelper.insert("user", cv);
								// FIRST_USER is set only when the account had no stored row.
								GlobalSharedPreferences.getInstance().setBoolPreferences(FIRST_USER, true);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						else {

							try {
								ContentValues cv = new ContentValues();
								cv.put("loginflag", "0");
								dbHelper.update("user", cv, null, null);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (!Configure.IS_REMEMBER) {
									dbHelper.del("user", "username!=?", new String[] { AccountId });
								}
								ContentValues cv = new ContentValues();
								cv.put("password", password);
								cv.put("loginflag", "1");
								cv.put("logintype", logintype);
								cv.put("is_remember", 1);
								dbHelper.update("user", cv, "username=?",
									new String[] { AccountId });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					dbHelper.close();

					loginSuccess = true;
					GlobalSharedPreferences.getInstance().setBoolPreferences(
							"appisLogout", false);
					intent = new Intent();
					intent.putExtra("sessionuser", AccountId);
					try {

						// Configure holds "0" for an unset launch date, and in that case the field
						// default is kept.
						if (!Configure.getLaunchVal("launchSdate", "0").equals(
								"0")) {
							launchSdate = Configure.getLaunchVal("launchSdate",
									"0");
						}

						if (!Configure.getLaunchVal("launchEdate", "0").equals(
								"0")) {
							launchEdate = Configure.getLaunchVal("launchEdate",
									"0");
						}

						Date s_date = stringToDate(launchSdate);
						Date e_date = stringToDate(launchEdate);
						Date t_date = stringToDate(get_data());
						// Both comparisons are strict, so at exactly the start or end time the
						// normal screen is chosen. For example, start 08:00, end 09:00 and now
						// 08:30 opens LaunchActivity.
						boolean is_set = s_date.before(t_date);
						boolean is_has = e_date.after(t_date);

						if (is_set && is_has) {

							startActivity(new Intent(LoginActivity.this,
									LaunchActivity.class));

						} else {

							// The normal path needs both a bound phone and an avatar; missing
							// either sends the user to AvatarEditAcitvity. AccountId travels as
							// sessionuser except on the LaunchActivity path.
							if (UserServ.getInstance(getApplicationContext())
									.isBindPhone()
									&& UserServ
											.getInstance(getApplicationContext())
											.hadAvatar()) {

								if ("1".equals(RoleServ.getInstance().getIsOneType())) {
									intent.setClass(LoginActivity.this, AppMainActivity.class);
								} else {
									intent.setClass(LoginActivity.this, RoleSelectActivity.class);
								}
							} else {
								intent.setClass(LoginActivity.this, AvatarEditAcitvity.class);
							}
							startActivity(intent);
						}
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If date parsing throws, no next screen is started, but this finish still
					// closes the login screen.
					finish();
					Log.i("LoginActivity", "登陆成功！");
				} else if (proRes.equals("connectionerror")
						&& !"-1".equals(vResult)) {
					if (loginDialog != null) {
						loginDialog.dismiss();
					}
					Message msg = handler.obtainMessage();
					msg.what = 6;
					handler.sendMessage(msg);
				} else if ("-1".equals(vResult)) {
					Message msg = handler.obtainMessage();
					msg.what = 7;
					handler.sendMessage(msg);
					loginDialog.dismiss();
				}
			}
		};
		thread.start();
	}

	/**
	 * Clears overtime so handler code 6 stays silent, hides the loading dialog and toasts the
	 * broadcast's reason.
	 */
	private class LoginErrorBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.app.action.loginerror")) {
				overtime = false;
				String reason = intent.getStringExtra("reason");
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
				toastInCenter(reason);
			}
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queuing behind
	 * the previous one.
	 */
	private void toastInCenter(String message) {
		if (toast != null) {
			toast.setText(message);
		} else {
			toast = Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onPause() {
		// When no view has focus, getCurrentFocus returns null; the resulting exception is caught,
		// so super.onPause still runs.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			try {
				if (imm.isActive() && getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen and consumes the key, so the key never reaches
		// BaseActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Formats the current time with formatType, the same pattern stringToDate parses, so onLogin
	 * can compare it with the launch dates.
	 */
	public String get_data() {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Throws ParseException when the text does not match formatType; onLogin's catch absorbs it.
	 */
	public Date stringToDate(String dateString) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatType);
		Date dateValue = dateFormat.parse(dateString);
		return dateValue;
	}

	/**
	 * Looks up the picked name in uList and, only for remembered users, refills the password and
	 * ticks remember. If the name appears more than once, each match is applied in turn and the
	 * last one wins.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("get:", parent.getItemAtPosition(position).toString());
		for (User aU : uList) {
			if (aU.getUserName()
					.equals(parent.getItemAtPosition(position).toString())) {
				if (aU.isRemember()) {
					inputPass.setText(aU.getuserPsw().toString());
					checkRemember.setChecked(true);
				}
			}
		}
	}

	/**
	 * Dismisses the loading dialog so it is not left attached to a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
	}

	/**
	 * info holds the last server version reply, whose download way checkVersion reads.
	 * mDownloadWay comes from the force-update intent.
	 */
	private UpdateInfo info;
	private String mDownloadWay;

	/**
	 * Compares the installed version code with the server reply. Below getMinVersion gives "-1",
	 * from the minimum up to below getVersion gives "1", and at or above getVersion gives "0". For
	 * example, installed 5 with minimum 4 and latest 6 gives "1". If info is null after the
	 * request, "1" is returned. The main and alternate download URLs are saved, with "" stored
	 * when blank.
	 */
	public String getServerVersionInfo() {
		CheckVersionToServer service = new CheckVersionToServer();
		long version = 0;
		try {
			// If reading the installed version fails, the version stays 0, which is below any
			// positive minimum and so forces the upgrade.
			version = GetVersionTools.getAppVersionCode(this);
		} catch (Exception e) {
			version = 0;
			e.printStackTrace();
		}
		String VInfo = "1";
		try {
			info = service.doPost();
			if (info != null) {
					if(!StringUtils.isBlank(info.getUrl())){
						SPUtils.put(MyApplication.getInstance().getApplicationContext(),"YOUXUETONG_APK_URL_DOWNLOAD123456789",info.getUrl());
					}else{
						SPUtils.put(MyApplication.getInstance().getApplicationContext(),"YOUXUETONG_APK_URL_DOWNLOAD123456789","");
					}
					if(!StringUtils.isBlank(info.getAlternateUrl())){
						SPUtils.put(MyApplication.getInstance().getApplicationContext(),"YOUXUETONG_APK_ALTER_URL_DOWNLOAD123456789",info.getAlternateUrl());
					}else{
						SPUtils.put(MyApplication.getInstance().getApplicationContext(),"YOUXUETONG_APK_ALTER_URL_DOWNLOAD123456789","");
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null) {
			return VInfo;
		}
		if (version < Long.parseLong(info.getMinVersion())) {
			VInfo = "-1";
			return VInfo;
		} else if (version >= Long.parseLong(info.getMinVersion())
				&& version < Long.parseLong(info.getVersion())) {
			VInfo = "1";
		} else {
			VInfo = "0";
		}
		return VInfo;
	}

	/**
	 * Only "-1" shows the upgrade dialog, and only once context has been set in onCreate. Download
	 * goes through UpdateDialog when the reply or the force-update intent gives download way "1";
	 * otherwise UpdateService is started.
	 */
	public void checkVersion(String Vinfo) {
		if ("-1".equals(Vinfo) && context !=null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("软件升级").setMessage("您的优学通客户端版本过旧,"
					+"服务器已不再支持，请下载最新客户端")
					.setPositiveButton(
							"立即下载",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// && binds before ||, so mDownloadWay "1" alone is enough even
									// when info is null.
									if (info != null && "1".equals(info.getDownLoadWay())
											|| 	"1".equals(mDownloadWay)) {
										new UpdateDialog(LoginActivity.this).show();
									} else {
										Intent updateIntent = new Intent(
												LoginActivity.this,
												UpdateService.class);
										startService(updateIntent);
									}
								}
							});
			dialog.setNegativeButton("下次再说",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
		}
	}

	// 读取测试账号
	public List<User> getTestUsers() {
		try {
			InputStream user = getResources().openRawResource(R.raw.user);
			ArrayList<User> ius = new ArrayList<User>();
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int n = -1;
			while ((n = user.read(buffer)) != -1) {
				outputStream.write(buffer, 0, n);
			}
			user.close();
			outputStream.close();
			String str = new String(outputStream.toString("utf-8"));
			String[] result = str.split("\n");
			if ((result.length - 1) > 0) {
				User tmpuser = new User();
				String[] dt = result[0].split("\\s+");
				tmpuser.setUserName(dt[0]);
				tmpuser.setuserPsw(dt[1]);
				ius.add(tmpuser);
				System.out.println(result[0]);
				return ius;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uList;
	}

	/**
	 * With more than one role, the account is marked isOneType "0". With exactly one, it is marked
	 * "1" and that role is stored as the current one; with none, neither is set. The whole account
	 * is stored whenever getSelect is not null.
	 */
	private void insertRoleInfo() {
		long Initial = System.currentTimeMillis();
		final Youxuetong myYxt = MyApplication.getInstance().getSelect();
		if (myYxt != null) {
			InsertYouxuetong insertYouxuetong = new InsertYouxuetongImpl(DataBaseYxtUtil.getmCtx());
			if (myYxt.getUserList().size() > 1) {
				myYxt.setIsOneType("0");
			} else if (myYxt.getUserList().size() == 1) {
				myYxt.setIsOneType("1");
				insertYouxuetong.insertCurrentRole(myYxt.getUserList().get(0).getAccountId(),
					myYxt.getUserList().get(0).getIdentity(), myYxt.getUserList().get(0).getId(), myYxt.getUserList().get(0)
						.getUserName(), myYxt.getUserList().get(0).getAdminRole());
			}
			insertYouxuetong.insertYouxuetong(myYxt);
			Log.i("PacketParserUtils", "当前用户所有角色获取成功" + myYxt.getAccountId() + "isOneType"
					+ myYxt.getIsOneType() + myYxt.getUserList().toString());
			long Finished = System.currentTimeMillis();
			System.out.println("插入所有角色时间:" + (Finished - Initial) + "毫秒");
		}
	}

	/**
	 * Clears the stored token, then sends the trimmed mobile and password, escaped with
	 * JSONObject.quote, to userlogin/logincheck. The parser turns the reply into the Bundle keys
	 * that handlerRequestResult reads under what.
	 */
	public void onLoginRequest(int what) {
		MyApplication.getInstance().setToken("");
		String userValue = inputUser.getText().toString().trim();
		String passValue = inputPass.getText().toString().trim();
		String params = "{'mobile':" + JSONObject.quote(userValue) + ",'pwd':" + JSONObject.quote(passValue) + ",'os':'android'}";

		//请求服务器
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener(){

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				String isLogin = jsonObject.getString("isLogin");
				// State is read only when isLogin is "0". Missing optional fields become "",
				// except isEmergency, which defaults to "0" so that a reply without it leads to
				// onLogin.
				String ResultState = "0".equals(isLogin) ? jsonObject.getString("state") : "";
				String remain_state = jsonObject.has("remain_state") ? jsonObject.getString("remain_state") : "";
				String expire_state = jsonObject.has("expire_state") ? jsonObject.getString("expire_state") : "";
				String isUnionHN = jsonObject.has("isUnionHN") ? jsonObject.getString("isUnionHN") : "";
				String isInBlackList = jsonObject.has("isInBlacklist") ? jsonObject.getString("isInBlacklist") : "";
				String isEmergency = jsonObject.has("isEmergency") ? jsonObject.getString("isEmergency") : "0";
				String token = jsonObject.has("token") ? jsonObject.getString("token") : "";
				Bundle bundle= new Bundle();
				bundle.putString("IsLogin", isLogin);
				bundle.putString("State", ResultState);
				bundle.putString("remain_state", remain_state);
				bundle.putString("expire_state", expire_state);
				bundle.putString("isUnionHN", isUnionHN);
				bundle.putString("isInBlacklist", isInBlackList);
				bundle.putString("isEmergency", isEmergency);
				bundle.putString("token", token);
				return bundle;
			}
		};
		RequestUtil.getRequestData(weakRequestHandler,"userlogin/logincheck",params,what,parseJsonInterfaceListener);
	}

	/**
	 * Asks wo/url for a url for the typed mobile. handlerRequestResult opens the Bundle's "url"
	 * value when what is CHINA_UNION_COMPLETE.
	 */
	private void getChinaUnionUrl(int what) {
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putString("url", jsonObject.getString("url"));
				return bundle;
			}
		};
		String userValue = inputUser.getText().toString().trim();
		String params = "{'mobile':'" + userValue + "'}";
		RequestUtil.getRequestData(weakRequestHandler,"wo/url",params,what,parseJsonInterfaceListener);
	}
}
