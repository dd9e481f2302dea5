/*
 * Hides the soft keyboard when a touch starts outside the text field that has focus. Every event
 * still goes on to the normal dispatch.
 */
package com.zalterix.moments.activity;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.core.BaseActivity;

/** BaseActivity that hides the soft keyboard when a touch lands outside the focused text field, then calls afterHide. */
public class BaseHideSoftWareActivity extends BaseActivity {
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first touch of a gesture is checked, so a drag that begins inside the field and
		// moves out keeps the keyboard up.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect r = new Rect();
				// The global visible rect is in screen coordinates, matching getRawX and getRawY.
				v.getGlobalVisibleRect(r);
				if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					// afterHide runs even when no InputMethodManager was found.
					afterHide();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Called after a touch outside the focused text field has hidden the keyboard. */
	public void afterHide() {
	}
}
