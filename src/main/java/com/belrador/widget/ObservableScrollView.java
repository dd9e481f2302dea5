/*
 * Passes every scroll change to an optional listener. It calls a second listener whenever the
 * visible bottom reaches the end of the first child's content.
 */
package com.belrador.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports its scrolling and when its content's bottom comes into view. */
public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    public interface ScrollToBottomListener {
        void onScrollToBottom();
    }

    private ScrollListener mScrollListener;
    private ScrollToBottomListener mScrollToBottomListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    public void setScrollToBottomListener(ScrollToBottomListener listener) {
        mScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
        if (mScrollToBottomListener != null && getChildCount() > 0
                && y + getHeight() >= getChildAt(0).getHeight()) {
            mScrollToBottomListener.onScrollToBottom();
        }
    }
}
