/*
 * Builds a wait dialog with the app's wait style, layout and sending-request text, which neither
 * the back key nor an outside touch can close.
 */
package com.app.widget;

import android.content.Context;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.gartatra.util.SafeProgressDialog;

/** The wait dialog shown while logging in or sending; it cannot be cancelled by the user. */
public class LoginDialog extends SafeProgressDialog {

	public LoginDialog(Context context) {
		super(context, R.style.dialog_wait_new);
		setContentView(R.layout.dialog_layout_new);
		((TextView) findViewById(R.id.tvLoad)).setText(R.string.sending_request);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
