/*
 * Draws a fixed-size ring chart of a swiped-in count against a total. The count "progress/max" is
 * centred, with a caption above it and a detail link below it, and a green arc runs clockwise from
 * the top in proportion to progress. config sets the maximum and animates the "progress" property
 * through ObjectAnimator, which calls setProgress on each frame. setProgress invalidates the view,
 * so onDraw repaints the text and arc with every intermediate value.
 */
package com.pelviza.dormitory.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.util.DisplayUtil;

public class SwingCardStatisticsProgressBar extends View {

	private Paint mPaint = new Paint();
	private int mProgress;
	private int mMaxProgress;

	public SwingCardStatisticsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The software layer lets the shadow set with setShadowLayer render on the arc, which
		// hardware rendering does not draw on many Android versions.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public SwingCardStatisticsProgressBar(Context context) {
		this(context, null);
	}

	public SwingCardStatisticsProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always 195dp square whatever the parent
		// allows.
		setMeasuredDimension(DisplayUtil.dip2px(195), DisplayUtil.dip2px(195));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.reset();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(DisplayUtil.dip2px(20));
		mPaint.setColor(Color.parseColor("#333333"));
		mPaint.setFakeBoldText(true);
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		float mainRowHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
		// The main row's height is centred vertically, so startY is its bottom edge and
		// subtracting the descent below gives the text baseline.
		float startY = getMeasuredHeight() / 2 + mainRowHeight / 2;
		canvas.drawText(mProgress + "/" + mMaxProgress,
				getMeasuredWidth() / 2, startY - Math.abs(metrics.descent), mPaint);
		mPaint.setTextSize(DisplayUtil.dip2px(10));
		mPaint.setFakeBoldText(false);
		canvas.drawText("刷进  /  总人数",
				getMeasuredWidth() / 2,
				startY - mainRowHeight - DisplayUtil.dip2px(2) - Math.abs(mPaint.getFontMetrics().descent), mPaint);
		mPaint.setTextSize(DisplayUtil.dip2px(15));
		mPaint.setColor(Color.parseColor("#88cc3f"));
		metrics = mPaint.getFontMetrics();
		mainRowHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
		// The detail link row starts 7dp below the main row, and startY moves to that row's
		// bottom.
		startY = startY + DisplayUtil.dip2px(7) + mainRowHeight;
		canvas.drawText("刷卡明细 >",
				getMeasuredWidth() / 2, startY - Math.abs(mPaint.getFontMetrics().descent), mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		int width = DisplayUtil.dip2px(25); // 背景边框和进度条边框的宽度
		int radius = DisplayUtil.dip2px(5); // 进度条的阴影宽度
		mPaint.setStrokeWidth(width);
		// The oval is inset by half the stroke plus the shadow radius, about 17.5dp on each side,
		// so the 25dp stroke and its 5dp shadow stay inside the view.
		RectF oval = new RectF(width / 2 + radius, width / 2 + radius,
				getMeasuredWidth() - width / 2 - radius, getMeasuredHeight() - width / 2 - radius);
		// 背景边框
		mPaint.setColor(Color.parseColor("#f5f5f5"));
		canvas.drawOval(oval, mPaint);
		// 进度条边框 阴影
		mPaint.setShadowLayer(radius, 0, 0, Color.parseColor("#999999"));
		int angle = 0;
		// Integer maths, e.g. 3 of 8 gives 3*360/8 = 135 degrees. A maximum of 0 leaves the angle
		// at 0 instead of dividing by zero.
		if (mMaxProgress != 0) angle = mProgress * 360 / mMaxProgress;
		mPaint.setColor(Color.parseColor("#88cc3f"));
		// Starting at -90 degrees begins the arc at twelve o'clock and sweeps clockwise.
		canvas.drawArc(oval, -90, angle, false, mPaint);
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void config(int maxProgress, int progress) {
		mMaxProgress = maxProgress;
		// The animation starts from the progress currently shown, so a later call continues from
		// the last value instead of from zero.
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", mProgress, progress);
		// The duration grows with the filled share, from 500ms up to 1500ms, e.g. 3 of 8 gives
		// 500+375 = 875ms.
		if (maxProgress != 0) animator.setDuration(500 + 1000 * progress / maxProgress);
		else animator.setDuration(500);
		animator.start();
	}

}
