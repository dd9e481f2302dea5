/*
 * Shows a dialog that lists phone numbers, one tappable row per entry, and dials the tapped number
 * before closing. onCreate builds the rows into the container from the list passed to the
 * constructor and stores each raw number in its row's tag. onClick reads that tag back and hands
 * it to the dialer. The list is read only when the dialog's content is first built.
 */
package com.pelviza.dormitory.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.finalteam.toolsfinal.DeviceUtils;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class ChooseLinkerDialog extends Dialog implements View.OnClickListener {

	private List<String> mMobileList;

	public ChooseLinkerDialog(Context context, List<String> mMobileList) {
		super(context, R.style.PromptDialog);
		this.mMobileList = mMobileList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_linker);
		findViewById(R.id.ll_frame).setBackgroundDrawable(SelectorUtil.getDrawable(
				DisplayUtil.dip2px(5), Color.WHITE, 0, Color.WHITE));
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout container = findViewById(R.id.ll_container);
		// A 1dp divider with 10dp side margins goes before every row except the first, so n
		// numbers give n-1 dividers.
		for (int i = 0; i < mMobileList.size(); i++) {
			if (i != 0) {
				View line = new View(getContext());
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(1));
				((LinearLayout.LayoutParams)params).setMargins(
						DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10), 0);
				line.setLayoutParams(params);
				line.setBackgroundColor(ContextCompat.getColor(getContext(),
						R.color.gray_text_light_light));
				container.addView(line);
			}
			TextView textView = new TextView(getContext());
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(50));
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text_deep));
			String mobile = mMobileList.get(i);
			// The tag keeps the unformatted number that onClick dials, so the hyphens added for
			// display never reach the dialer.
			textView.setTag(mobile);
			// Only 11-character numbers get text, split 3-4-4, e.g. 12345678901 shows as
			// 123-4567-8901. A row of any other length stays blank but is still tappable.
			if (mobile.length() == 11) {
				textView.setText(mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7));
			}
			textView.setBackgroundDrawable(SelectorUtil.createSelector(getContext(),
					R.color.transparent, R.color.edu_payment_account_press_bg, DisplayUtil.dip2px(5)));
			textView.setOnClickListener(this);
			container.addView(textView);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the generated rows use this listener, since the close icon has its own, so any
		// TextView reaching here carries a number tag.
		if (v instanceof TextView) {
			String mobile = (String) v.getTag();
			DeviceUtils.callDial(getContext(), mobile);
			dismiss();
		}
	}

}
