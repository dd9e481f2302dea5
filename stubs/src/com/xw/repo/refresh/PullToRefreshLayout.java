// Stand-in for the xw.repo PullToRefreshLayout: holds the content (a PullListView, or any scrolling view) and calls
// onRefresh when it is pulled down from its top, onLoadMore when pulled up at its end (or on autoLoad()); the content
// follows the finger while pulled. One refresh or load runs at a time, until refreshFinish/loadMoreFinish.
package com.xw.repo.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PullToRefreshLayout extends RelativeLayout {
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private int state = IDLE;
    private OnRefreshListener listener;
    private float downY;
    private boolean canDown, canUp;

    public PullToRefreshLayout(Context context) { super(context); }

    public PullToRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setOnRefreshListener(OnRefreshListener listener) { this.listener = listener; }

    /** Ends the refresh (success or not); the layout takes pulls again. */
    public void refreshFinish(boolean success) { if (state == REFRESHING) state = IDLE; }

    public void loadMoreFinish(boolean success) { if (state == LOADING) state = IDLE; }

    /** Starts loading more as if the content had been pulled up. */
    public void autoLoad() { start(LOADING); }

    private void start(int what) {
        if (state != IDLE) return;
        state = what;
        if (listener == null) return;
        if (what == REFRESHING) listener.onRefresh(this);
        else listener.onLoadMore(this);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i) instanceof PullListView) return getChildAt(i);
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View c = content();
        float slop = 48 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                canDown = c == null || (c instanceof PullListView ? ((PullListView) c).canPullDown() : !c.canScrollVertically(-1));
                canUp = c == null || (c instanceof PullListView ? ((PullListView) c).canPullUp() : !c.canScrollVertically(1));
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (c != null && state == IDLE && isEnabled() && (dy > 0 && canDown || dy < 0 && canUp)) c.setTranslationY(dy / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (c != null) c.setTranslationY(0);
                float d = ev.getY() - downY;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && isEnabled()) {
                    if (d > slop && canDown) start(REFRESHING);
                    else if (d < -slop && canUp) start(LOADING);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
