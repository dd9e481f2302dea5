package com.pelvavik.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.util.DisplayUtil;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private int mDividerWidth = 1;

    /**
     * A width of zero or less falls back to one pixel, so the stroke never has zero width.
     */
    public DividerGridItemDecoration(float dividerWidthDp, boolean hasPathEffect) {
        if (dividerWidthDp > 0) {
            mDividerWidth = DisplayUtil.dip2px(dividerWidthDp);
        } else {
            mDividerWidth = 1;
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#dddddd"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDividerWidth);

        if (hasPathEffect) {
            // Dashes are 3dp long with 1dp gaps.
            float[] intervals = {DisplayUtil.dip2px(3), DisplayUtil.dip2px(1)};
            PathEffect effect = new DashPathEffect(intervals, 0);
            mPaint.setPathEffect(effect);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets use the adapter's full item count, as does the bottom divider draw pass.
        int itemPosition = parent.getChildLayoutPosition(view);
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        // 最后一行不留底部，最后一列不留右边
        boolean lastRaw = isLastRaw(itemPosition, spanCount, childCount);
        // Only right and bottom offsets are reserved, so a divider sits after every item except at
        // the last column and row.
        outRect.set(0, 0, isLastColumn(itemPosition, spanCount) ? 0 : mDividerWidth, lastRaw ? 0 : mDividerWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // This switches the whole RecyclerView to software rendering on every draw pass, so the
        // dash effect can render.
        parent.setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);// 可能使用了PathEffect, 关闭硬件加速
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The extra divider width carries the bottom line across the gap to the right, so the
            // lines meet at the corners.
            final int right = child.getRight() + params.rightMargin + mDividerWidth;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerWidth;

            // The grid position comes from the child's layout position, not its child index.
            int itemPosition = parent.getChildLayoutPosition(child);
            int spanCount = getSpanCount(parent);
            int childCount2 = parent.getAdapter().getItemCount();

            if (!isLastRaw(itemPosition, spanCount, childCount2)) {// 如果是最后一行，则不需要绘制底部
                // The line is drawn through the middle of the offset strip, which fits a stroke
                // centred on that line.
                c.drawLine(left, top + (bottom - top) / 2, right, top + (bottom - top) / 2, mPaint);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerWidth;

            int itemPosition = i;
            int spanCount = getSpanCount(parent);

            if (!isLastColumn(itemPosition, spanCount)) {// 如果是最后一列，则不需要绘制右边
                c.drawLine(left + (right - left) / 2, top, left + (right - left) / 2, bottom, mPaint);
            }
        }
    }

    /**
     * Throws ClassCastException unless the layout manager is a GridLayoutManager.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        return ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
    }

    private boolean isLastColumn(int itemPosition, int spanCount) {
        // Example with 3 spans: positions 2, 5 and 8 are last in their column.
        return (itemPosition + 1) % spanCount == 0;
    }

    /**
     * The last row holds the final full span, or the remainder when the count is uneven. Example:
     * 7 items and 3 spans give a remainder of 1, so only position 6 is in the last row.
     */
    private boolean isLastRaw(int itemPosition, int spanCount, int childCount) {

        int mod = childCount % spanCount;
        if (mod == 0) {
            if (itemPosition >= childCount - spanCount) {
                return true;
            }
        } else {
            if (itemPosition >= childCount - mod) {
                return true;
            }
        }
        return false;
    }

}
