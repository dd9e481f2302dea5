/*
 * Builds the app's waiting dialog: a SafeProgressDialog with a custom style and layout, sized to
 * 60% of the screen width, showing either the given message or a default request string.
 */
package com.gartatra.util;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.altavio.youxuetong.R;

/**
 * Des: 对话框工厂
 */
public class DialogFactory {

	public static Dialog creatRequestDialog(Context context, String message) {
		Dialog mRequestDialog = new SafeProgressDialog(context,
				R.style.dialog_wait_new);// 自定义了dialog对象，自定义对象，ProgressDialog是系统自带对象
		mRequestDialog.setContentView(R.layout.dialog_layout_new);// 设置ProgressDialog
																// 界面，自定义的XML文件
		WindowManager.LayoutParams lp = mRequestDialog
				.getWindow().getAttributes();
		// The width scales with the screen, so a 1080 px wide screen gives a 648 px wide dialog.
		lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.6);
		TextView messageView = ((TextView) mRequestDialog
				.findViewById(R.id.tvLoad));

		// A null or empty message falls back to the sending_request string resource.
		if (message != null && message.length() != 0) {
			messageView.setText(message);
		} else {
			messageView.setText(R.string.sending_request);
		}

		return mRequestDialog;

	}
}
