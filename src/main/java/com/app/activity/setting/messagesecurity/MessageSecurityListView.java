/*
 * Adds a pull-to-refresh header row and a tap-to-load footer row to a ListView and drives both
 * from flags. Touches are inspected in dispatchTouchEvent before the list sees them. A drag that
 * starts with the header row visible grows the header's top padding, and releasing past the
 * threshold sets refreshing and calls onRefresh. The caller ends a refresh with stopRefresh or
 * finishRefreshing, and ends a load with stopLoadMore. No further refresh or load starts until
 * then.
 */
package com.app.activity.setting.messagesecurity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * List with a pull-down header and a "load more" footer. Pulled down from its top (while refreshing is enabled), the
 * header shows and, released far enough, asks the listener to refresh, showing the last refresh time kept under the
 * screen's key; a tap on the footer asks for the next page while loading is enabled. The header is a row of its own,
 * so the rows start at position 1, as the screens' item clicks read them.
 */
public class MessageSecurityListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    /**
     * This threshold is compared with half the finger travel, so the drag must exceed 120 pixels
     * to trigger a refresh.
     */
    private static final int PULL_TO_REFRESH = 60;

    private final TextView footer, headerHint, headerTime;
    private final LinearLayout header;
    private IXListViewListener listener;
    private boolean pullLoad, loading, pullRefresh = true, refreshing;
    /**
     * Raw Y of the touch that started a pull, or -1 when no pull is being tracked.
     */
    private float downY = -1;

    public MessageSecurityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerTime = new TextView(context);
        header.addView(headerHint);
        header.addView(headerTime);
        showHeader(-1);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setText("查看更多");
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The loading flag blocks repeated taps until stopLoadMore clears it.
                if (pullLoad && !loading && listener != null) {
                    loading = true;
                    footer.setText("正在加载...");
                    listener.onLoadMore();
                }
            }
        });
        // Both rows are added as non-selectable, and the header takes position 0.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
    }

    /** Shows the header pulled down by the given distance (0 while refreshing), or hides it (-1). */
    private void showHeader(float pulled) {
        headerHint.setVisibility(pulled < 0 ? GONE : VISIBLE);
        // The time line stays hidden until a refresh time has been set.
        headerTime.setVisibility(pulled < 0 || headerTime.length() == 0 ? GONE : VISIBLE);
        header.setPadding(0, pulled < 0 ? 0 : (int) pulled, 0, pulled < 0 ? 0 : 16);
        headerHint.setText(refreshing ? "正在刷新..." : pulled > PULL_TO_REFRESH ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pullRefresh && !refreshing && listener != null) {
            // This is half the drag since the down touch. For example, a down at 300 moved to 450
            // gives 75, which passes 60, so release refreshes. A move to 400 gives 50, which only
            // shows 下拉刷新.
            float pulled = downY < 0 ? 0 : (ev.getRawY() - downY) / 2;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull is tracked only when the header row is the first visible row at the
                    // moment the touch goes down.
                    downY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging upward past the starting point hides the header again.
                    showHeader(pulled > 0 ? pulled : -1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    // The flag is set before onRefresh runs, so later touches skip this whole
                    // block until stopRefresh clears it.
                    refreshing = pulled > PULL_TO_REFRESH;
                    showHeader(refreshing ? 0 : -1);
                    if (refreshing) {
                        listener.onRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
        // The event always continues to the list, so scrolling and taps work as usual.
        return super.dispatchTouchEvent(ev);
    }

    public void setXListViewListener(IXListViewListener listener) { this.listener = listener; }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        showHeader(-1);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    private SharedPreferences refreshTimes() {
        return getContext().getSharedPreferences("refresh_time", Context.MODE_PRIVATE);
    }

    /** Shows the time of the last refresh kept under key (a user's screen). */
    public void setRefreshTime(String key) {
        String time = refreshTimes().getString(key, "");
        headerTime.setText(time.isEmpty() ? "" : "上次更新：" + time);
    }

    /** Keeps now as the last refresh time under key and closes the header. */
    public void finishRefreshing(String key) {
        // Saved with apply, so the write completes in the background. This text is what
        // setRefreshTime shows later.
        refreshTimes().edit().putString(key, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())).apply();
        stopRefresh();
    }
}
