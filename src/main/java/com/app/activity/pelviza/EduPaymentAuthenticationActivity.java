/*
 * Verifies the user with an SMS code before a payment, notice or homework action, chosen by the
 * "type" extra. The get-code button requests a code; on success it is disabled while a background
 * thread counts down 60 seconds through handler, which re-enables it at zero. The confirm button
 * sends a six-character code. The server's answer arrives in handlerRequestResult, which on
 * success sets a result code matching the type and finishes. Both requests take their endpoint and
 * payload from type, and the phone number comes from the local user table.
 */
package com.app.activity.pelviza;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.DBHelper;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import org.json.JSONObject;

/**
 * 类功能描述：教育缴费===验证码验证页面
 * 
 */
public class EduPaymentAuthenticationActivity extends BaseActivity {
	private Button btnObtainCode;
	private Button btnSure;
	private TextView txtPhoneNo;
	private EditText edtAuthCode;
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * These are values for the "type" extra. They share numbers with the request ids below but are
	 * only ever compared against type.
	 */
	public static final int VALIDATE_EDUPAYMENT = 1;
	public static final int VALIDATE_NOTICE = 2;
	public static final int VALIDATE_HOMEWORK = 3;
	/**
	 * Request ids passed to RequestUtil and matched against msg.what in handlerRequestResult.
	 */
	private static final int GET_VERIFICATION_CODE = 1;
	private static final int CHECK_VERIFICATION_CODE = 2;
	private int type;
	public static final int RESULT_OK = 10006;
	public static final int RESULT_OK_HOMEWORK= 10008;
	public static final int RESULT_OK_NOTICE = 10007;

	/**
	 * The enabled look of the get-code button: a light fill with a thin grey border.
	 */
	Drawable initDrawable = SelectorUtil.getDrawable(
			DisplayUtil.dip2px(2),
			Color.parseColor("#f7f7f7"),
			DisplayUtil.dip2px(0.5f),
			Color.parseColor("#cacaca"));
	
	
	/**
	 * The disabled look: the same fill and radius with no border, set while the countdown runs.
	 */
	Drawable drawable = SelectorUtil.getDrawable(
			DisplayUtil.dip2px(2),
			Color.parseColor("#f7f7f7"),
			0,
			Color.parseColor("#f7f7f7"));

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case GET_VERIFICATION_CODE:
			Bundle bundle = msg.getData();
			Toast.makeText(this, bundle.getString("state"), Toast.LENGTH_SHORT).show();
			// The server's state text is shown whatever the outcome; only a "success" result
			// starts the countdown.
			if (bundle.getString("result").equals("success")) {
				btnObtainCode.setBackgroundDrawable(drawable);
				btnObtainCode.setTextColor(getResources().getColor(
						R.color.edu_payment_auth_hint_text));
				btnObtainCode.setEnabled(false);
				// The starting count is shown at once, and the thread's first message arrives a
				// second later carrying 59.
				btnObtainCode.setText("60S" + "后重试");
				new timeThread().start();
			}
			break;
		case CHECK_VERIFICATION_CODE:
			Bundle bundle1 = msg.getData();
			if (bundle1.getString("result").equals("success")) {
				// Each type sets its own code: payment 10006, homework 10008, notice 10007.
				if(type == VALIDATE_EDUPAYMENT){
					setResult(RESULT_OK);
				}else if(type == VALIDATE_HOMEWORK){
					setResult(RESULT_OK_HOMEWORK);
				}else if(type == VALIDATE_NOTICE){
					setResult(RESULT_OK_NOTICE);
				}
				finish();
			} else {
				// On a failed check the screen stays open and the server's state text is shown.
				Toast.makeText(this, bundle1.getString("state"), Toast.LENGTH_SHORT).show();
			}
			break;
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_payment_authentication);
		initView();
		initData();
	}

	public void initView() {
		TopNavigationBar mBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		mBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnObtainCode = (Button) findViewById(R.id.btn_obtain_code);
		btnObtainCode.setBackgroundDrawable(initDrawable);
		btnObtainCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerificationCode(GET_VERIFICATION_CODE);
			}
		});

		btnSure = (Button) findViewById(R.id.btn_sure);
		
		btnSure.setBackgroundDrawable(SelectorUtil.createSelector(this,
				R.color.green_alphabet_normal,
				R.color.green_alphabet_pressed,
				DisplayUtil.dip2px(4)));
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only a code of exactly six characters is sent; empty input and other lengths get
				// different prompts.
				if (edtAuthCode.getText().toString().length() == 6) {
					checkVerificationCode(CHECK_VERIFICATION_CODE);
				} else {
					if (edtAuthCode.getText().toString().length() == 0) {
						Toast.makeText(EduPaymentAuthenticationActivity.this,
								"请输入验证码", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EduPaymentAuthenticationActivity.this,
								"请输入正确的验证码", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		txtPhoneNo = (TextView) findViewById(R.id.txt_phone_no);
		txtPhoneNo.setText(getPhoneNo());
		edtAuthCode = (EditText) findViewById(R.id.edt_auth_code);		
	}

	public void initData() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			// type defaults to 0 when the extra is missing, and with 0 neither request method
			// sends anything.
			type = bundle.getInt("type",0);
		}
	}
	//获取手机号信息
	public String getPhoneNo(){
		// Scans every row of the user table and keeps the mobile of the last row whose loginflag
		// and logintype are both "1". It returns null when no row matches.
		DBHelper helper = new DBHelper(this);
		Cursor cursor = helper.query("user");
		String phoneNo = null ;
		while( cursor.moveToNext()){
			if(cursor.getString(cursor.getColumnIndex("loginflag")).equals("1") && cursor.getString(cursor.getColumnIndex("logintype")).equals("1")){
				phoneNo=cursor.getString(cursor.getColumnIndex("mobile"));
			}
		}
		return phoneNo;
	}

	public void getVerificationCode(int requestId) {
    	String url = null;
    	String postData = null;
    	RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener(){

			@Override
			public Bundle onParse(JSONObject object)
					throws Exception {
				Bundle bundle = new Bundle();
				bundle.putString("state",
						object.getString("state"));
				bundle.putString("result",
						object.getString("result"));
				return bundle;
			}
    		
    	};
    	// Payment asks the business endpoint with the role id and type, while homework and notice
    	// ask the function-validate endpoint with the phone number.
    	if(type == VALIDATE_EDUPAYMENT){
    		url = "business/item/getVerificationCode";
    		postData = "{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"'}";
        	RequestUtil
    				.getRequestWithErrorData(weakRequestHandler,
    						url,postData, requestId, parseJsonInterfaceListener);
    	}else if(type == VALIDATE_HOMEWORK || type == VALIDATE_NOTICE){
    		url = "functionValidate/getVerificationCode";
    		postData = "{'mobile':'"+getPhoneNo()+"'}";
        	RequestUtil
    				.getRequestWithErrorData(weakRequestHandler,
    						url,postData, requestId, parseJsonInterfaceListener);
    	}
	}

	/**
	 * Created with the activity on the main thread, so the countdown thread can update the button
	 * through it. msg.what carries the seconds left.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At zero the button gets back its enabled look, its colour and its label.
			if (msg.what == 0) {
				btnObtainCode.setBackgroundDrawable(initDrawable);
				btnObtainCode.setEnabled(true);
				btnObtainCode.setTextColor(getResources().getColor(
						R.color.eng_txt_gray));
				btnObtainCode.setText("获取验证码");
			} else {
				btnObtainCode.setText(msg.what + "S" + "后重试");
			}
		};
	};

	// 发送验证码，获取你输入的验证码是否和我生成的一致
	public void checkVerificationCode(int requestId) {
    	String url = null;
    	String postData = null;
    	RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener(){

			@Override
			public Bundle onParse(JSONObject object)
					throws Exception {
				Bundle bundle = new Bundle();
				bundle.putString("state",
						object.getString("state"));
				bundle.putString("result",
						object.getString("result"));
				return bundle;
			}
    		
    	};
	
    	// Payment checks the mobile and code at the business endpoint. Notice and homework check
    	// at the function-validate endpoint with role data, using moduleNumber 1 for notice and 2
    	// for homework.
    	if(type == VALIDATE_EDUPAYMENT){
    		url = "business/item/checkVerificationCode";
    		postData = "{'mobile':'"+getPhoneNo()+"','validateCode':'"+edtAuthCode.getText().toString()+"'}";
        	RequestUtil
    				.getRequestWithErrorData(weakRequestHandler,
    						url,postData, requestId,parseJsonInterfaceListener);
    	}else if(type == VALIDATE_NOTICE){
    		url = "functionValidate/checkVerificationCode";
    		postData = "{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','mobile':'"+getPhoneNo()+"','moduleNumber':'1','validateCode':'"+edtAuthCode.getText().toString()+"'}";
        	RequestUtil
    				.getRequestWithErrorData(weakRequestHandler,
    						url,postData, requestId,parseJsonInterfaceListener);
    	}else if(type == VALIDATE_HOMEWORK){
    		url = "functionValidate/checkVerificationCode";
    		postData = "{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','mobile':'"+getPhoneNo()+"','moduleNumber':'2','validateCode':'"+edtAuthCode.getText().toString()+"'}";
        	RequestUtil
    				.getRequestWithErrorData(weakRequestHandler,
    						url,postData, requestId,parseJsonInterfaceListener);
    	}
	}

	/**
	 * Counts from 60 down to 0, one step per second, and each step posts the remaining seconds.
	 * The last message therefore carries 0 and unlocks the button.
	 */
	class timeThread extends Thread {
		@Override
		public void run() {
			int time = 60;
			while (time > 0) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time--;
				Message msg = new Message();
				msg.what = time;
				handler.sendMessage(msg);
			}
		}
	}
}
