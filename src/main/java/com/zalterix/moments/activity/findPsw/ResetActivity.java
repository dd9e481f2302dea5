/*
 * Lets a user set a new password for the phone number passed in the "Mobile" extra. Tapping the
 * send view validates the two fields, then a worker thread posts the password and number through
 * ResetToServlet and hands the reply string to a main-thread Handler. The Handler shows a progress
 * dialog on WAIT_RESPONSE. On RESULT_RESPONSE it dismisses the dialog, reduces the JSON to
 * "result,text", and either opens LoginActivity or toasts the server text. Clear icons beside each
 * field follow focus and content, and the confirm field's icon reacts to text changes only while
 * isFocused is true.
 */
package com.zalterix.moments.activity.findPsw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.findpassword.ResetToServlet;
import com.app.activity.LoginActivity;
import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetActivity extends BaseActivity implements View.OnClickListener
{

	private EditText inputPass;//输入密码
	private EditText inputPassConfirm;//确认输入密码的输入框
	private TextView tvSend;//发送
	private ImageView clearPsw;//清除密码输入框内容
	private ImageView clearPswConfirm;//清除确认输入的密码	
	/**
	 * Mirrors the confirm field's focus; it is set in that field's focus listener and read by its
	 * text watcher.
	 */
	private boolean isFocused;
	
	/**
	 * Handler codes: WAIT_RESPONSE is sent before the request, and RESULT_RESPONSE is sent after
	 * it with the reply string in obj.
	 */
	private static final int WAIT_RESPONSE = 0;
	private static final int RESULT_RESPONSE = 1;
    private static final int SEND_NAME=2;
	private String phoneNumber;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_psw_reset);
		
		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ResetActivity.this.finish();
			}
		});
		// initView binds the views and listeners before initData reads the phone number from the
		// launching intent.
		initView();
		initData();

	}
	
	
//初始化视图
	private void initView()
	{
		inputPass=(EditText)findViewById(R.id.edt_psw);
		inputPassConfirm=(EditText)findViewById(R.id.edt_psw_confirm);	
		clearPsw=(ImageView)findViewById(R.id.img_psw_clear);
		clearPswConfirm=(ImageView)findViewById(R.id.img_psw_confirm_clear);
		
		tvSend = (TextView) findViewById(R.id.tv_send);

		tvSend.setOnClickListener(this);
		
		
		
		clearPsw.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				inputPass.setText("");
			}
		});
		
		clearPswConfirm.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				inputPassConfirm.setText("");
			}
		});
		
		// The clear icon shows only while the field is focused and non-empty; losing focus always
		// hides it.
		inputPass.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
				{
					clearPsw.setVisibility(View.GONE);
				}else {
					if(inputPass.getText().length()>0)
					{
						clearPsw.setVisibility(View.VISIBLE);
					}else {
						clearPsw.setVisibility(View.GONE);
					}	
				}
			}
		});
		
		inputPass.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Runs on every edit, including setText("") from the clear icon, which hides the
				// icon again.
				if(TextUtils.isEmpty(s))
				{
					clearPsw.setVisibility(View.GONE);
				}
				else
				{
					clearPsw.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});

		inputPassConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
                // Stored before the visibility check so the text watcher below knows whether this
                // field currently has focus.
                isFocused=hasFocus;
				if(!hasFocus)
				{
					clearPswConfirm.setVisibility(View.GONE);
				}else {
					if(inputPassConfirm.getText().length()>0)
					{
						clearPswConfirm.setVisibility(View.VISIBLE);
					}
					else {
						clearPswConfirm.setVisibility(View.GONE);
					}
				}
			}
		});
		inputPassConfirm.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
                //直接设置密码的时候，不会出现叉号
                if(isFocused)
                {
                	if(TextUtils.isEmpty(s))
                	{
                		clearPswConfirm.setVisibility(View.GONE);
                	}else {
                		clearPswConfirm.setVisibility(View.VISIBLE);
                	}
                }			
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
		
	}
	private void initData()
	{
		//获取手机号
		phoneNumber=getIntent().getStringExtra("Mobile");
	}


	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.tv_send:				
			// Both values are trimmed, so surrounding spaces count toward neither the length
			// limits nor the equality check.
			String password = inputPass.getText().toString().trim();
			String passwordconfirm=inputPassConfirm.getText().toString().trim();
              
//	长度判断

			if (password.length() <= 0)
			{
				Toast toast=Toast.makeText(getApplicationContext(), "请输入密码",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}
			// The trimmed length must be 6 to 10 and contain no double quote, so "abc12" (5
			// characters) is rejected; only these rules are checked, not the letters-or-digits
			// wording of the toast.
			if (password.length() < 6||password.length() > 10||password.contains("\""))
			{
				Toast toast=Toast.makeText(getApplicationContext(), "密码要求为(6-10)位数字或字母",
						Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}
			
			if (passwordconfirm.length() <= 0)
			{
				Toast toast=Toast.makeText(getApplicationContext(), "请再次输入密码",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}
			// Compared after trimming, so "secret1 " and "secret1" count as equal.
			if (!password.equals(passwordconfirm))
			{

				Toast toast=Toast.makeText(getApplicationContext(), "两次输入的密码不相同",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 200);
				toast.show();
				return;
			}
			// The request runs off the main thread, and the UI is touched only through handler
			// messages.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Message message = new Message();
					message.what = WAIT_RESPONSE;
					handler.sendMessage(message);

					ResetToServlet reg = new ResetToServlet();
					// Re-reads and trims the field rather than using password; the reply reaches
					// handleMessage as msg.obj.
					String res = reg.doPost(inputPass.getText().toString().trim(),
							phoneNumber);

					Message message1 = new Message();
					message1.what = RESULT_RESPONSE;
					message1.obj = res;
					handler.sendMessage(message1);
				}
			});

			thread.start();
			break;

		default:
			break;
		}

	}

	// 消息处理Handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		// The Handler is created as a field on the main thread, so worker messages are handled on
		// the UI thread in send order: the dialog is shown, then dismissed with the reply.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case WAIT_RESPONSE:
				RequestUtil.showDialog(ResetActivity.this, "正在提交...");
				break;
			case RESULT_RESPONSE:
				RequestUtil.disDialog();
				String str = msg.obj.toString();
				// A reply that is not valid JSON ends with a generic network toast and no
				// navigation.
				if (!JudgeJson.isValidJson(str))
				{
					Toast.makeText(getApplicationContext(), "服务器或网络异常",
							Toast.LENGTH_SHORT).show();
					return;
				} 
				else
				{							
					String result = getJsonToString(str);
					// 第一项为结果，第二项为结果描述
					String[] pass = result.split(",", 2);
					
					String ret = pass[0];
					String text = pass[1];
					// On success LoginActivity is opened with IsFromFindPassWord set to true; any
					// ret other than success, error or exception is silently ignored.
					if ("success".equals(ret))
					{
						
							Toast.makeText(getApplicationContext(),"密码修改成功",Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							intent.setClass(ResetActivity.this, LoginActivity.class);
							intent.putExtra("IsFromFindPassWord", true);
							startActivity(intent);
					}
					else if ("error".equals(ret) || "exception".equals(ret))
					{
						
							Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
					}

				}
				break;
			default:
				break;
			}
		}

	};
	private String getJsonToString(String msg)
	{
		try
		{
			JSONObject obj = new JSONObject(msg);
			// getString throws JSONException when result or text is missing, which also leads to
			// the "," return.
			String result = obj.getString("result");
			String text = obj.getString("text");
			Log.i("ResetActivity:", result+text);
			return result + "," + text;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return ",";
		}
	
	}

	
}
