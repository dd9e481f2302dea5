/*
 * A ViewPager that, on every touch event, asks its parent not to intercept the gesture, then tells
 * an optional listener when a finger goes down or comes up, before the normal paging handling
 * runs.
 */
package com.app.widget.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that keeps its parent from intercepting touches and reports
 * down/up events to a listener.
 */
public class LoopViewPager extends ViewPager {

    private OnDispatchTouchEventListener mOnDispatchTouchEventListener;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This is sent for every event, not only the down, so an enclosing scrolling view cannot
        // take over a drag partway through.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnDispatchTouchEventListener != null) {
                    mOnDispatchTouchEventListener.onActionDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mOnDispatchTouchEventListener != null) {
                    mOnDispatchTouchEventListener.onActionUp();
                }
                break;
        }
        // The listener is called first, and the event still reaches the pager, so a callback
        // cannot consume it.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener onDispatchTouchEventListener){
        this.mOnDispatchTouchEventListener = onDispatchTouchEventListener;
    }

    /**
     * This interface is package-private, so only classes in this package can implement it.
     */
    interface OnDispatchTouchEventListener {
        void onActionDown();
        void onActionUp();
    }


}
