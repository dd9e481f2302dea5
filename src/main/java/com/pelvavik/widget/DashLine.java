package com.pelvavik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.view.View;

import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;

/**
 * 虚线
 */
public class DashLine extends View {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    private Paint mPaint;
    private int orientation;

    /**
     * Orientation must be ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL; any other value draws
     * nothing.
     */
    public DashLine(Context context, int orientation) {
        super(context);

        this.orientation = orientation;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.divider_gray));
        float[] intervals = {DisplayUtil.dip2px(2), DisplayUtil.dip2px(2)};
        PathEffect effect = new DashPathEffect(intervals, 0);
        mPaint.setPathEffect(effect);
        // Dash effects are drawn in software, so this view is taken off hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);// 可能使用了PathEffect, 关闭硬件加速
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (orientation == ORIENTATION_HORIZONTAL) {
            // Stroke width equals the view's thickness and the line runs through its centre, so
            // the dash fills the whole height.
            mPaint.setStrokeWidth(getMeasuredHeight());
            canvas.drawLine(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, mPaint);

        } else if (orientation == ORIENTATION_VERTICAL) {
            mPaint.setStrokeWidth(getMeasuredWidth());
            canvas.drawLine(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2, getMeasuredHeight(), mPaint);
        }
    }
}
