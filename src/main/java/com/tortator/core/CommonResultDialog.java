/*
 * Builds its whole view in the constructor as a vertical LinearLayout that holds the centred
 * message above an OK text, and a click on that text dismisses the dialog.
 */
package com.tortator.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A small dialog with a title, a message and an OK button that closes it. */
public class CommonResultDialog extends Dialog {

	public CommonResultDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding is 16 density-independent pixels, so with density 2.0 this gives 16 * 2.0 = 32
		// px and spacing looks alike across screens; the int cast drops any fraction.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(context);
		text.setText(message);
		text.setGravity(Gravity.CENTER);
		TextView ok = new TextView(context);
		ok.setText("确定");
		ok.setGravity(Gravity.CENTER);
		ok.setPadding(pad, pad, pad, 0);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(text);
		layout.addView(ok);
		setContentView(layout);
	}
}
