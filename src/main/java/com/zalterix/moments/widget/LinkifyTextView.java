/*
 * Lets the base TextView handle every touch, so span clicks still run. It then claims the event
 * only when the touch lands on a ClickableSpan, so other touches reach the parent.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/** TextView with clickable spans that lets touches outside a span fall through to its parent. */
public class LinkifyTextView extends TextView {
	public LinkifyTextView(Context context) {
		super(context);
	}

	public LinkifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called first and its result ignored, so span clicks fire while the return value is
		// decided below.
		super.onTouchEvent(event);
		if (!(getText() instanceof Spanned) || getLayout() == null) {
			return false;
		}
		// Turns view coordinates into layout coordinates by removing the padding and adding the
		// scroll.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = getLayout().getLineForVertical(y);
		int off = getLayout().getOffsetForHorizontal(line, x);
		// True only when a ClickableSpan covers the touched character offset; false hands the
		// event back to the parent.
		return ((Spanned) getText()).getSpans(off, off, ClickableSpan.class).length > 0;
	}
}
