/*
 * An AlertDialog with a title, a message and two buttons that forwards the click to a
 * ConfirmListerner set after construction. "确定" calls onConfirm and any other button calls
 * onCancel.
 */
package com.zalterix.moments.activity.manage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

/** Confirm dialog with a title and message; "确定" and "取消" go to the listener and close it. */
public class StuManageDialogConfirm extends AlertDialog implements DialogInterface.OnClickListener {
	private MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner;

	public StuManageDialogConfirm(Context context, String title, String msg) {
		super(context);
		setTitle(title);
		setMessage(msg);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	public void setConfirmListerner(MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner) {
		this.confirmListerner = confirmListerner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener set, a click does nothing here and only closes the dialog.
		if (confirmListerner == null) {
			return;
		}
		if (which == BUTTON_POSITIVE) {
			confirmListerner.onConfirm();
		} else {
			confirmListerner.onCancel();
		}
	}
}
