/*
 * Wraps a platform AlertDialog with chained setters. The button listeners are stored and only
 * attached in show(), because AlertDialog creates its Button views when it is first shown.
 */
package com.example.materialdialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * The app's dialog module: title, message or a custom view, and up to two buttons whose
 * View.OnClickListener runs on a tap (the listener dismisses the dialog itself). Set up with the
 * chained setters, then show().
 */
public class MaterialDialog {
	/**
	 * Created at construction, so every setter can act on it directly.
	 */
	private final AlertDialog mDialog;
	private View.OnClickListener mPositive, mNegative;

	public MaterialDialog(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
	}

	public MaterialDialog setTitle(CharSequence title) {
		mDialog.setTitle(title);
		return this;
	}

	public MaterialDialog setMessage(CharSequence message) {
		mDialog.setMessage(message);
		return this;
	}

	public MaterialDialog setView(View view) {
		mDialog.setView(view);
		return this;
	}

	public MaterialDialog setBackgroundResource(int resId) {
		if (mDialog.getWindow() != null) {
			mDialog.getWindow().setBackgroundDrawableResource(resId);
		}
		return this;
	}

	public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		mPositive = listener;
		// A null DialogInterface listener still makes AlertDialog add the button. The stored View
		// listener is attached to the Button itself in show().
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
		return this;
	}

	public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		mNegative = listener;
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
		return this;
	}

	public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mDialog.setOnDismissListener(listener);
		return this;
	}

	public void show() {
		mDialog.show();
		// getButton returns null until the dialog is shown, so binding must follow show(). A
		// button that was never set up stays null and is skipped.
		bind(DialogInterface.BUTTON_POSITIVE, mPositive);
		bind(DialogInterface.BUTTON_NEGATIVE, mNegative);
	}

	/** The buttons keep the dialog open; their listener decides. */
	private void bind(int which, final View.OnClickListener listener) {
		Button b = mDialog.getButton(which);
		if (b != null) {
			// This view listener replaces the one AlertDialog installed, which would otherwise
			// dismiss the dialog. With a null listener, a tap does nothing at all.
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
