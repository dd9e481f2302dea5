/*
 * show consults hostAlive before showing, and dismiss swallows the IllegalArgumentException that
 * the window manager throws.
 */
package com.gartatra.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/** A wait dialog that is not shown once its screen is finishing, and whose dismiss survives the screen being gone. */
public class SafeProgressDialog extends Dialog {

	public SafeProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Unwraps ContextWrapper layers until an Activity is found; a context with no Activity under
	 * it counts as alive, so the dialog still shows.
	 */
	private boolean hostAlive() {
		Context c = getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return !(c instanceof Activity) || !((Activity) c).isFinishing();
	}

	@Override
	public void show() {
		if (hostAlive()) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// the window went with its screen
		}
	}
}
