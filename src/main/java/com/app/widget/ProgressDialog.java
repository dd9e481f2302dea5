/*
 * A loading dialog that can only be made through createProgressDialog, because every constructor
 * is private. The factory applies the loading style and content layout, and the caller shows and
 * dismisses it.
 */
package com.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.altavio.youxuetong.R;

public class ProgressDialog extends Dialog {
	private ProgressDialog(Context context) {
		super(context);
	}

	private ProgressDialog(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private ProgressDialog(Context context, int defStyle) {
		super(context, defStyle);
	}

	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context, R.style.loadingdialog);
		// Not cancelable, so the back key does not close it; only dismiss does.
		progressDialog.setCancelable(false);
		progressDialog.setContentView(R.layout.progressdialog_loading);
		return progressDialog;
	}
}
