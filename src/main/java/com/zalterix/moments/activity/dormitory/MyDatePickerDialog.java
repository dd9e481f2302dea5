/*
 * An AlertDialog wrapping a spinner-style DatePicker inflated from ms_dialog_date_picker; the
 * constructor sets the starting date and two buttons. Pressing "确定" reads year, month and day from
 * the picker and passes them to OnDateSetListener, and hideMyday can trim the picker to year and
 * month for month picking.
 */
package com.zalterix.moments.activity.dormitory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import com.altavio.youxuetong.R;

/** Date dialog with spinner wheels; "确定" hands the picked date to the listener. */
public class MyDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public interface OnDateSetListener {
		/**
		 * monthOfYear is DatePicker's month, so it counts from 0 (January is 0).
		 */
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mDatePickerStart;
	private final OnDateSetListener mCallBack;

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context);
		mCallBack = callBack;
		// The layout's root must be a DatePicker, or this cast throws ClassCastException.
		mDatePickerStart = (DatePicker) View.inflate(context, R.layout.ms_dialog_date_picker, null);
		// A null change listener means wheel changes are not reported; the date is read only when
		// "确定" is pressed.
		mDatePickerStart.init(year, monthOfYear, dayOfMonth, null);
		setView(mDatePickerStart);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button, or a null listener, does nothing here; AlertDialog still closes the
		// dialog after the click.
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Clearing focus commits a value typed into a spinner's text field, so the date read
			// next matches what is shown.
			mDatePickerStart.clearFocus();
			mCallBack.onDateSet(mDatePickerStart, mDatePickerStart.getYear(), mDatePickerStart.getMonth(), mDatePickerStart.getDayOfMonth());
		}
	}

	/** Hides the day wheel, leaving year and month. */
	public void hideMyday() {
		// Looks up the platform's "day" id inside the picker; if no such view is found, nothing is
		// hidden.
		View day = mDatePickerStart.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}

	/**
	 * Both getters return the same picker.
	 */
	public DatePicker getDatePickerStart() {
		return mDatePickerStart;
	}

	public DatePicker getmDatePickerStart() {
		return mDatePickerStart;
	}
}
