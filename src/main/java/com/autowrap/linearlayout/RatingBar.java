/*
 * Builds five star TextViews and shows a rating by filling the first ones; a click on a star calls
 * setStar with its position.
 */
package com.autowrap.linearlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Five stars; a click on a star (while clickable) sets the rating to that star. */
public class RatingBar extends LinearLayout {
	private static final int COUNT = 5;
	private float starStep;
	private boolean clickable = true;

	public RatingBar(Context context) {
		this(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < COUNT; i++) {
			TextView star = new TextView(context);
			star.setTextSize(24);
			star.setGravity(Gravity.CENTER);
			final int value = i + 1;
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored after setClickable(false).
					if (clickable) setStar(value);
				}
			});
			addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		setStar(0);
	}

	@Override
	public void setClickable(boolean clickable) {
		// Only the flag read by the star clicks changes; the view's own clickable state is left as
		// it is.
		this.clickable = clickable;
	}

	public void setStar(float star) {
		// Clamped to 0..5 and kept as given, so 3.5 fills four stars, since star index 3 is below
		// 3.5.
		starStep = Math.max(0, Math.min(COUNT, star));
		for (int i = 0; i < COUNT; i++) {
			TextView v = (TextView) getChildAt(i);
			v.setText(i < starStep ? "\u2605" : "\u2606");
			v.setTextColor(i < starStep ? Color.rgb(0xff, 0xb4, 0x00) : Color.GRAY);
		}
	}

	public float getStarStep() {
		return starStep;
	}
}
