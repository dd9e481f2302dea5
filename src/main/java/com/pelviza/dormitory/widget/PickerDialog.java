/*
 * A dialog with a title, a scrolling picker over the given strings and a confirm button that
 * reports the chosen position to a listener. The constructor only stores its arguments, and
 * onCreate loads the values into the picker and preselects the starting index. On confirm, onClick
 * reads the picker's current value, passes it to the listener and closes. Closing the dialog any
 * other way calls no listener.
 */
package com.pelviza.dormitory.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.widget.NumberPickerView;

public class PickerDialog extends Dialog implements View.OnClickListener {

	private NumberPickerView mPicker;

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	private String mTitle;
	private String[] mData;
	private int mIndex;
	private OnItemSelectedListener mListener;

	public PickerDialog(Context context, String title, String[] data, int index,
			OnItemSelectedListener listener) {
		super(context, R.style.PromptDialog);
		mTitle = title;
		mData = data;
		mIndex = index;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_picker);
		findViewById(R.id.ll_frame).setBackgroundDrawable(SelectorUtil.getDrawable(
				DisplayUtil.dip2px(5), Color.WHITE, 0, Color.WHITE));
		((TextView)findViewById(R.id.tv_title)).setText(mTitle);
		TextView sureBtn = findViewById(R.id.tv_sure);
		mPicker = findViewById(R.id.picker);
		// The values must be loaded before the starting index is set, because the index is a
		// position within those values.
		mPicker.refreshByNewDisplayedValues(mData);
		mPicker.setValue(mIndex);
		sureBtn.setBackgroundDrawable(SelectorUtil.createSelector(getContext(),
				R.color.green_main_new, R.color.green_main_new_pressed, DisplayUtil.dip2px(5)));
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_sure) {
			int index = mPicker.getValue();
			// The listener is called without a null check, so one must always be passed in; it
			// runs before the dialog is dismissed.
			mListener.onItemSelected(index);
			dismiss();
		}
	}

}
