/*
 * Draws a textured quadrilateral inside a square view whose side grows from the height spec.
 * onMeasure turns the height into a larger square size. onDraw fills a path with a repeating
 * bitmap texture, and its slanted bottom edge is lower on the right than on the left.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;

/**
 * @ClassName: TrapezoidView.class
 * @Description:空白背景的梯纹
 */

public class TrapezoidView extends ImageView {
	private Drawable mBackground;

	public TrapezoidView(Context context) {
		this(context, null);
	}

	public TrapezoidView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrapezoidView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The desired size is height / cos(45°), about 1.414 × height; for example, a height spec of
	 * 100 px gives 141. A spec in EXACTLY mode keeps its own size, while AT_MOST caps the result
	 * at the spec size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 取宽高中的大的，以保证最小是45度角的菱形
		int desired = (int) (MeasureSpec.getSize(heightMeasureSpec) / Math.cos(Math.PI / 4));

		// The desired size is derived from the size part of the height spec;
		// resolveSizeAndState then caps it by each spec's mode.
		int width = resolveSizeAndState(desired, widthMeasureSpec, 0);
		int height = resolveSizeAndState(desired, heightMeasureSpec, 0);
		// Taking the larger of the two resolved values makes the view square, so the path's width
		// and height come out equal.
		int size = Math.max(width, height);

		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Once a shader is set, the fill takes its colours from the bitmap, not from the white
		// colour.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getContext().getResources().getColor(android.R.color.white));

		Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.en_icon_training_camp_bg_up);
		BitmapShader bitShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		paint.setShader(bitShader);

		Path path = new Path();
		path.moveTo(0, 0);
		// The left edge stops 33 dp above the bottom and the right edge stops 5 dp above it. This
		// gives a bottom edge that slopes down 28 dp from left to right.
		path.lineTo(0, getHeight() - DisplayUtil.dip2px(33f));
		path.lineTo(getWidth(), getHeight() - DisplayUtil.dip2px(5f));
		path.lineTo(getWidth(), 0);
		path.close();

		canvas.drawPath(path, paint);
	}

}
