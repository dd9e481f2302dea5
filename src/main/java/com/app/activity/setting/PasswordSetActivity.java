/*
 * Changes the login password. The three text fields are checked locally in a fixed order, and the
 * first failure shows a toast and stops. If all checks pass, a non-cancelable progress dialog is
 * shown and ProfilePacketAccesser.updatePassword is called. Its callback dismisses the dialog. On
 * success it clears the fields and stores the new password in the local user table.
 */
package com.app.activity.setting;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.DBHelper;
import com.app.core.UserServ;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

/**
 *	修改密码Activity
 *	填入老密码和新密码，点击对号修改
 */
public class PasswordSetActivity extends BaseActivity {

	/**
	 * Created in onCreate and made non-cancelable, so the user cannot close it while waiting. It
	 * is dismissed in the update callback and again in onDestroy.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);
		// myId is sent with the server request, while the username read from DBHelper later picks
		// which local row gets updated.
		final String myId = UserServ.getUsername();
		//输入框
		final EditText etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		final EditText etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		final EditText etReNewPassword = (EditText) findViewById(R.id.etReNewPassword);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在处理中，请稍后...");
		mProgressDialog.setCancelable(false);
		
		//顶部按钮条
		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改密码，发送请求
				
				//1. 检查输入是否正确
				//老密码、新密码不能为空
				String oldPassword =  etOldPassword.getText().toString();
				if (StringUtils.isEmpty(oldPassword)) {
					Toast.makeText(PasswordSetActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				final String newPassword =  etNewPassword.getText().toString();
				if (StringUtils.isEmpty(newPassword)) {
					Toast.makeText(PasswordSetActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				// Length is counted in characters: "abc12" (5) is rejected and "abc123" (6)
				// passes.
				if(newPassword.length()<6)
				{
					Toast.makeText(PasswordSetActivity.this, "新密码至少要6个字符", Toast.LENGTH_SHORT).show();
					return;
				}
				String reNewPassword =  etReNewPassword.getText().toString();
				if (StringUtils.isEmpty(reNewPassword)) {
					Toast.makeText(PasswordSetActivity.this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				if(!reNewPassword.equals(newPassword))
				{
					Toast.makeText(PasswordSetActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//旧密码必须与目前系统保存的密码一致
				DBHelper db = new DBHelper(PasswordSetActivity.this);
				Bundle userInfo = db.getLoginUser();
				final String username = userInfo.getString("username");
				String pwd = userInfo.getString("password");
				db.close();
				if (!oldPassword.equals(pwd)) {
					Toast.makeText(PasswordSetActivity.this, "旧密码不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//新旧密码不能一样
				if (newPassword.equals(oldPassword)) {
					Toast.makeText(PasswordSetActivity.this, "新旧密码不能一样", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mProgressDialog != null) {
					mProgressDialog.show();}
				ProfilePacketAccesser.updatePassword(myId, oldPassword, newPassword, new ProfilePacketAccesser.OnUpdateListener() {

					@Override
					public void onComplete(boolean isFail, Bundle data) {
						System.out.println("----------------------1----------------------------");

						if (mProgressDialog != null) {
							mProgressDialog.dismiss();}
						
						//请求失败
						if (isFail) {
							Toast.makeText(PasswordSetActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
						//请求成功
						else {
							//输入内容全部清空
							etOldPassword.setText("");
							etNewPassword.setText("");
							etReNewPassword.setText("");
							
							Toast.makeText(PasswordSetActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							
							//DB中修改密码
							DBHelper db = new DBHelper(PasswordSetActivity.this);
							try{
								ContentValues cv = new ContentValues();
								cv.put("password", newPassword);
								// The local row is updated only after a successful reply, so the
								// next change on this screen checks the old password against the
								// new one.
								db.update("user", cv, "username = ?", new String[]{username});
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								db.close();
							}
						}
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from staying attached to a destroyed window while a
		// request is still pending.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}
}
