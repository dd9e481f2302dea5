/*
 * Clips the image to an oval filling the view, which is a circle when the view is square; with
 * rounding off, it draws as a plain ImageView.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view that shows its picture in a circle unless told not to (setDrawRound(false)). */
public class RoundImageView extends ImageView {
	private boolean drawRound = true;
	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawRound(boolean drawRound) {
		this.drawRound = drawRound;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero-sized view has no oval to clip to, so it draws unclipped.
		if (!drawRound || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addOval(bounds, Path.Direction.CW);
		// Saving and restoring confines the clip to this picture, leaving later drawing on the
		// canvas unclipped.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
