// Stand-in for the xw.repo PullListView: a ListView that tells PullToRefreshLayout whether it may be pulled down
// (showing its top) or up (showing its end); each direction can be switched off.
package com.xw.repo.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullListView extends ListView {
    private boolean pullDownEnable = true, pullUpEnable = true;

    public PullListView(Context context) { super(context); }

    public PullListView(Context context, AttributeSet attrs) { super(context, attrs); }

    public PullListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public boolean canPullDown() {
        if (!isPullDownEnable()) return false;
        View first = getChildAt(0);
        return getCount() == 0 || first == null || getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
    }

    public boolean canPullUp() {
        if (!isPullUpEnable()) return false;
        View last = getChildAt(getChildCount() - 1);
        return getCount() == 0 || last == null || getLastVisiblePosition() == getCount() - 1 && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    public boolean isPullDownEnable() { return pullDownEnable; }
    public void setPullDownEnable(boolean pullDownEnable) { this.pullDownEnable = pullDownEnable; }
    public boolean isPullUpEnable() { return pullUpEnable; }
    public void setPullUpEnable(boolean pullUpEnable) { this.pullUpEnable = pullUpEnable; }
}
