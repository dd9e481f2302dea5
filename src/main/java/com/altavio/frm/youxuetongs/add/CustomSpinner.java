/*
 * A Spinner that only forwards the code and XML constructors, adding no behaviour, so layouts can
 * declare it by class name.
 */
package com.altavio.frm.youxuetongs.add;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** The grade picker of the add-student form. */
public class CustomSpinner extends Spinner {
	public CustomSpinner(Context context) { super(context); }

	public CustomSpinner(Context context, AttributeSet attrs) { super(context, attrs); }
}
