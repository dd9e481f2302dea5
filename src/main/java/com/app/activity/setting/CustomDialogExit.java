/*
 * Confirmation dialog for logging out, built from a caller-supplied layout that must contain
 * confirm_btn and cancel_btn. Cancel just closes it. Confirm sends a logout query with the user's
 * id over the chat connection and logs out locally. It then sets the appisLogout and refresh
 * preferences to true and finishes the main and settings activities.
 */
package com.app.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.app.activity.AppMainActivity;
import com.app.core.CommonIQ;
import com.app.core.GlobalSharedPreferences;
import com.app.core.UserServ;
import com.altavio.youxuetong.R;

import org.jivesoftware.smack.packet.IQ;

public class CustomDialogExit extends Dialog implements
		View.OnClickListener {
	Context context;
	public static final int TOAST_TIME = 1000;
	private Button cancelBtn,confirmBtn;
	int layoutRes;// 布局文件

	public CustomDialogExit(Context context) {
		super(context);
		this.context = context;
	}

	public CustomDialogExit(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
	}

	public CustomDialogExit(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		
		confirmBtn.setTextColor(Color.argb(255, 0x1e, 0x90, 0xff));
		cancelBtn.setTextColor(Color.argb(255, 0x1e, 0x90, 0xff));
	
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	
	}

	/**
	 * 取消时关闭对话框，确认时发送登出请求并退出
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.cancel_btn:
			cancel();
			break;
		
		case R.id.confirm_btn:
			// The request is a GET IQ whose uid element carries the current username, addressed to
			// the chat domain, with the user's full address as sender.
			IQ logout=new CommonIQ("<query xmlns=\"com:youxuetong:logout\"><uid>"+UserServ.getUsername()+"</uid></query>");
			logout.setType(IQ.Type.GET);
			logout.setTo("chat.example");
			logout.setFrom(UserServ.getUsername()+"@chat.example");
			UserServ.getInstance(context).sendPacket(logout);
			UserServ.getInstance(context).logout();			
			GlobalSharedPreferences.getInstance().setBoolPreferences("appisLogout", true);
			GlobalSharedPreferences.getInstance().setBoolPreferences("refresh", true);
			// Both activities are reached through static references, so both must have been
			// created before this dialog is confirmed.
			AppMainActivity.instance.finish();
			SettingNewActivity.intance.getActivity().finish();
			break;	
		}
	}
}
