/*
 * Draws a single coloured bar, one cell wide, whose position tracks the ViewPager. Scroll
 * callbacks store the page and the fractional offset, and onDraw turns them into a pixel position.
 * config must supply a positive item count before anything is drawn.
 */
package com.pelviza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.app.util.DisplayUtil;

/**
 * @describe 一卡通底部指示器
 */
public class SchoolConsumeIndicatorLine extends View implements ViewPager.OnPageChangeListener {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * While this is zero, onDraw returns before painting anything.
     */
    private int mSubItemCount = 0;
    private int mCurrentItemPosition = 0;
    /**
     * The fraction, from 0 to 1, of the way to the next page, as reported by onPageScrolled.
     */
    private float mCurrentPositionOffset = 0f;

    public SchoolConsumeIndicatorLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SchoolConsumeIndicatorLine(Context context) {
        this(context, null);
    }

    public SchoolConsumeIndicatorLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cellWidth = 0;
        if (mSubItemCount > 0) {
            // Uses integer division, so 320 px over 3 items gives 106 px cells and leaves 2 px at
            // the right edge.
            cellWidth = getMeasuredWidth() / mSubItemCount;
        } else {
            return;
        }

        int padding = DisplayUtil.dip2px(0f);
        // The bar starts at the page index times the cell width, plus the scrolled fraction of a
        // cell. With 100 px cells, position 1 and offset 0.5, it starts at 150 plus padding, and
        // padding is taken off both ends of the width.
        int x = (int) (mCurrentItemPosition * cellWidth + padding + cellWidth * mCurrentPositionOffset);
        canvas.drawRect(new RectF(x, 0, x + cellWidth - 2 * padding, getMeasuredHeight()), mPaint);
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each call redraws at the new position, so the bar slides along with the scroll instead
        // of jumping.
        mCurrentItemPosition = position;
        mCurrentPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Does not invalidate. The indicator calls setViewPager right after this, and that call
     * requests the redraw.
     */
    public void config(int color, int subItemCount) {
        mPaint.setColor(color);
        mSubItemCount = subItemCount;
    }

    /**
     * 监听ViewPager的页面滚动
     *
     * @param viewPager viewPager
     */
    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    /**
     * 手动点击切换子项
     *
     * @param index index
     */
    public void onPageChangeByIndicator(int index) {
        // The offset is cleared so the bar sits exactly on the tapped cell.
        mCurrentItemPosition = index;
        mCurrentPositionOffset = 0f;
        invalidate();
    }
}
