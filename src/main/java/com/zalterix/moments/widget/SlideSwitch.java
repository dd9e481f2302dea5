/*
 * A click toggles the switch unless slideable is false, redraws it, and then tells the listener
 * the new state. setState changes the state without notifying anyone. The switch draws itself as a
 * pill-shaped track with a round knob.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** On/off switch: a click flips it (when slideable) and tells the listener open or close. */
public class SlideSwitch extends View implements View.OnClickListener {
	public interface SlideListener {
		void open();

		void close();
	}

	private boolean isOpen;
	private boolean slideable = true;
	private SlideListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is its own click listener; a later setOnClickListener call would replace the
		// toggle.
		setOnClickListener(this);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setSlideable(boolean slideable) {
		this.slideable = slideable;
	}

	/**
	 * Does not call the listener, so code can restore a saved state silently.
	 */
	public void setState(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public void onClick(View v) {
		if (!slideable) {
			return;
		}
		setState(!isOpen);
		if (listener != null) {
			// isOpen already holds the new state here, so open() follows a switch to on.
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 50 × 28 dp; resolveSize keeps that unless the parent gives an exact or smaller
		// size.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(isOpen ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
		// A corner radius of h / 2 turns the track into a pill, green when open and grey when
		// closed.
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is h / 2 - 2 px; for w 100 and h 56 its centre is at x 72 when open and
		// x 28 when closed.
		canvas.drawCircle(isOpen ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}
}
