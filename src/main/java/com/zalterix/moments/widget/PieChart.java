/*
 * Draws the slices clockwise from twelve o'clock, each slice's angle being its value's share of
 * the total. It labels each slice at half the radius and writes the name below the pie. Setters
 * only store the value and invalidate; everything is recomputed in onDraw.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tortator.bean.PieData;

import java.util.List;

/** Pie of PieData slices (share by value) with each slice's text, and a name under the pie. */
public class PieChart extends View {
	private List<PieData> mData;
	private String mName;
	private boolean animatedFlag = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPieData(List<PieData> data) {
		mData = data;
		invalidate();
	}

	public void setName(String name) {
		mName = name;
		invalidate();
	}

	public void setAnimatedFlag(boolean animatedFlag) {
		this.animatedFlag = animatedFlag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float text = 14 * getResources().getDisplayMetrics().density;
		// Leaves room for two text heights below, plus a 20% margin. Example: width 400, height
		// 428, density 2 gives text 28, and min(400, 372) / 2 × 0.8 = 148.8.
		float r = Math.min(getWidth(), getHeight() - text * 2) / 2f * 0.8f;
		if (mData == null || r <= 0) {
			return;
		}
		float total = 0;
		for (PieData d : mData) {
			total += d.getValue();
		}
		// The centre y is r / 0.8, the unshrunk radius (186 in the example), so the pie sits at
		// the top. An angle of -90 degrees is twelve o'clock.
		float cx = getWidth() / 2f, cy = r / 0.8f, start = -90;
		rect.set(cx - r, cy - r, cx + r, cy + r);
		paint.setTextSize(text);
		paint.setTextAlign(Paint.Align.CENTER);
		for (PieData d : mData) {
			// An all-zero total draws zero-sweep slices instead of dividing by zero.
			float sweep = total == 0 ? 0 : d.getValue() / total * 360;
			paint.setColor(d.getColor());
			canvas.drawArc(rect, start, sweep, true, paint);
			if (d.getValueStr() != null) {
				// The label goes at the slice's middle angle, half the radius out from the centre.
				double mid = Math.toRadians(start + sweep / 2);
				paint.setColor(Color.WHITE);
				canvas.drawText(d.getValueStr(), cx + (float) Math.cos(mid) * r / 2, cy + (float) Math.sin(mid) * r / 2, paint);
			}
			start += sweep;
		}
		if (mName != null) {
			paint.setColor(Color.DKGRAY);
			// The baseline sits 1.5 text heights below the pie's bottom edge; in the example 186 +
			// 148.8 + 42 = 376.8.
			canvas.drawText(mName, cx, cy + r + text * 1.5f, paint);
		}
	}
}
