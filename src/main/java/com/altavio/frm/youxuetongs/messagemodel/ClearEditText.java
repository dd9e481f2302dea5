/*
 * Keeps the right compound drawable in step with the text: the field listens to its own changes
 * and shows the mark only when non-empty, and a touch released over that drawable's strip sets the
 * text to empty. Left, top and bottom drawables are always kept as they are.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.altavio.youxuetong.R;

/**
 * An EditText that shows a clear mark at its right end while it holds text; touching the mark
 * empties the field.
 */
public class ClearEditText extends EditText implements TextWatcher {
	private Drawable clear;

	public ClearEditText(Context context) { this(context, null); }

	public ClearEditText(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.editTextStyle); }

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable, so a drawableRight given in XML is reused; the default
		// image applies only when none is set.
		clear = getCompoundDrawables()[2];
		if (clear == null) clear = getResources().getDrawable(R.drawable.search_clear);
		// Bounds are needed because setCompoundDrawables, unlike its intrinsic-bounds variant,
		// draws with the drawable's own bounds.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		showClear(false);
		addTextChangedListener(this);
	}

	private void showClear(boolean show) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit test on the right padding strip: with width 400, paddingRight 10 and
		// totalPaddingRight 60, a release at x between 340 and 390 clears.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { showClear(s.length() > 0); }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void afterTextChanged(Editable s) { }
}
