/*
 * A PullListView that measures to the full height of all its rows instead of scrolling by itself.
 */
package com.belrador.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.xw.repo.refresh.PullListView;

/** A pull list that takes the height of all its rows, for use inside a scroll view. */
public class NoScrollPullListView extends PullListView {

    public NoScrollPullListView(Context context) {
        super(context);
    }

    public NoScrollPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its size in 30 bits, so MAX_VALUE >> 2 is the largest size that
        // fits. AT_MOST with that size lets the list report the height of every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
