/*
 * Shows a title and message given to the constructor in the given theme and layout; the views are
 * bound in onCreate, which runs when the dialog is first shown.
 */
package com.altavio.frm.youxuetongs.add;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavio.youxuetong.R;

/** A result message with a title and one confirm button that closes it; layoutId holds the views. */
public class AddResultDialog extends Dialog {
	private final int layoutId;
	private final String title, message;

	public AddResultDialog(Context context, int theme, int layoutId, String title, String message) {
		super(context, theme);
		this.layoutId = layoutId;
		this.title = title;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise find
		// nothing; it must contain all three ids used.
		setContentView(layoutId);
		((TextView) findViewById(R.id.txt_result_title)).setText(title);
		((TextView) findViewById(R.id.txt_result_message)).setText(message);
		findViewById(R.id.btn_result_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
