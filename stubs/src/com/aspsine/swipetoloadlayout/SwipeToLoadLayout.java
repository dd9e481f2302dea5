// Stand-in for the SwipeToLoadLayout container: holds the list (id swipe_target, or the first child) and calls the
// refresh listener on a pull down from its top, the load-more listener on a pull up at its end, or when the app sets
// refreshing/loading true; each stays in progress until set false.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true, loadMoreEnabled = true, refreshing, loadingMore;
    private float downY;

    public SwipeToLoadLayout(Context context) { super(context); }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnRefreshListener(OnRefreshListener l) { refreshListener = l; }
    public void setOnLoadMoreListener(OnLoadMoreListener l) { loadMoreListener = l; }
    public void setRefreshEnabled(boolean b) { refreshEnabled = b; }
    public void setLoadMoreEnabled(boolean b) { loadMoreEnabled = b; }
    public boolean isRefreshing() { return refreshing; }
    public boolean isLoadingMore() { return loadingMore; }

    public void setRefreshing(boolean b) {
        boolean start = b && !refreshing && !loadingMore && refreshEnabled;
        refreshing = b && (refreshing || start);
        if (start && refreshListener != null) refreshListener.onRefresh();
    }

    public void setLoadingMore(boolean b) {
        boolean start = b && !loadingMore && !refreshing && loadMoreEnabled;
        loadingMore = b && (loadingMore || start);
        if (start && loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    private View target() {
        int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
        View t = id == 0 ? null : findViewById(id);
        return t != null ? t : getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY, slop = 48 * getResources().getDisplayMetrics().density;
            View t = target();
            if (dy > slop && (t == null || !t.canScrollVertically(-1))) setRefreshing(true);
            else if (dy < -slop && (t == null || !t.canScrollVertically(1))) setLoadingMore(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
