/*
 * Lets the whole layout be dragged vertically by sliding its content with a Scroller, then springs
 * it back when the finger lifts. dispatchTouchEvent passes every event to a GestureDetector first.
 * Its onScroll turns finger movement into halved scroll steps; when the most recently touched
 * child is a ListView, it does so only while that list sits at its top or bottom edge. Each
 * child's touch listener records which child was touched last, and init is retried on every
 * ACTION_DOWN until children exist. ACTION_UP calls onTouchEvent, which notifies the
 * OnDragTouchListener and animates back to offset 0.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.app.listener.OnDragTouchListener;

/**
 * @desp:可以将下面的整个LinearLayout整体向上hua动，
 */
public class DragLayout extends LinearLayout {
    /**
     * Set when a single ACTION_MOVE step exceeds 20 px, and cleared again on each ACTION_DOWN.
     */
    private boolean isdrag = false;
    /**
     * Y of the previous DOWN or MOVE event in this view's coordinates, used to get the per-move
     * delta.
     */
    private float lastY;
    /**
     * Its final position, not the current scroll, is the base for each new scroll, so queued steps
     * add up.
     */
    private Scroller mScroller;
    /**
     * Child that most recently received a touch, set by the listeners from init; onScroll checks
     * whether it is a ListView.
     */
    private View mfirstChildView;

    /**
     * True once init has found children and attached listeners; until then each ACTION_DOWN
     * retries init.
     */
    private boolean isinit = false;

    private OnDragTouchListener onDragTouchListener = null;

    private GestureDetector mGestureDetector;

    public DragLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new CustomGestureListener());
        init();
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new CustomGestureListener());

        init();

    }

    private void init() {
        // Children inflated from XML are added after the constructor runs, so this count can be
        // zero there, and isinit then stays false.
        int childcout = getChildCount();
        if (childcout > 0) {

            for (int i = 0; i < childcout; i++) {
                final View view = getChildAt(i);
                // Each listener only remembers its view as the last touched child and returns
                // false, so the child still handles the event itself.
                view.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (view.equals(mfirstChildView)) {

                        } else {
                            mfirstChildView = view;
                        }
                        return false;
                    }
                });
            }
            isinit = true;
        }
    }

    /**
     * Layout top captured at ACTION_DOWN; during moves a changed top keeps events in this layout.
     */
    private int thistop;

    public void setOnDragTouchListener(OnDragTouchListener onDragTouchListener) {
        this.onDragTouchListener = onDragTouchListener;
    }


    /**
     * Returns true for every event except a forwarded ACTION_MOVE, whose result comes from the
     * children.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float Y = ev.getY();
        int action = ev.getAction();
        // The detector must see every event, DOWN included, to report onScroll for later moves;
        // its result decides below whether a move reaches the children.
        boolean result = mGestureDetector.onTouchEvent(ev);
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                isdrag = false;//不拖动
                thistop = getTop();//根节点的top

                // Retries until children exist, so tracking of the last touched child is in place
                // before the gesture goes on.
                if (!isinit) {

                    init();

                }
                super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves up: lastY 300 and Y 270 give 30, which sets
                // isdrag.
                float deltaY = lastY - Y;
                lastY = Y;

                if (Math.abs(deltaY) > 20) {
                    isdrag = true;

                }
                // A move the detector consumed, or one made after the layout's top changed, stays
                // here and is not passed to children.
                if (result || (getTop() != thistop)) {//需要拖动

                    break;

                } else {

                    // Exceptions thrown while children handle the move are printed, and the event
                    // is reported as handled.
                    try {
                        return super.dispatchTouchEvent(ev);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;


                    }

                }

            case MotionEvent.ACTION_UP:


                // onTouchEvent notifies the listener and starts the spring back to 0 before
                // children see the release.
                onTouchEvent(ev);
                super.dispatchTouchEvent(ev);

                break;
            case MotionEvent.ACTION_CANCEL:

                super.dispatchTouchEvent(ev);
                break;

        }
        return true;

    }

    /**
     * Animates to an absolute offset by measuring from where the scroller will end: final y -40
     * and target 0 give dy 40.
     */
    public void smoothScrollTo(int fx, int fy) {
        int dx = fx - mScroller.getFinalX();
        int dy = fy - mScroller.getFinalY();
        Log.d("DragLayout", "dx=======" + dx + "===dy=====" + dy);
        smoothScrollBy(dx, dy);
    }

    public void smoothScrollBy(int dx, int dy) {

        // Each call restarts a 600 ms animation from the previous target, so a step added
        // mid-animation extends it instead of restarting from the current position.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(),
                dx, dy, 600);
        invalidate();
    }

    /**
     * Called while drawing; applies the scroller's position for this frame and requests another
     * frame until the animation finishes.
     */
    public void computeScroll() {

        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }


    /**
     * Fires the drag listener for every event that reaches here, then springs back to 0 on
     * ACTION_UP; always returns false.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (onDragTouchListener != null) {
            onDragTouchListener.OnTouch();
        }
        boolean shouldInterceptTouchEvent = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                Log.i("draglayout", "onTouchEvent up!!");
                smoothScrollTo(0, 0);
                shouldInterceptTouchEvent = false;//要先拖动，再捕获
                break;
        }
        return shouldInterceptTouchEvent;
    }

    class CustomGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        /**
         * distanceY is the previous Y minus the current Y, so it is positive when dragging up.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            //判断拖动的时候是否到顶
            if (mfirstChildView instanceof ListView) {
                ListView listView = (ListView) mfirstChildView;
                boolean atEdge = false;

                // An empty list counts as being at its edge.
                if (listView.getCount() == 0) {
                    atEdge = true;
                } else {
                    View firstRow = listView.getChildAt(0);
                    // The child index of the last visible row is its adapter position minus the
                    // first visible position.
                    View lastRow = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
                    // Top edge only when item 0 is visible and flush with the list's top; bottom
                    // edge only when the last item's bottom meets the list's height.
                    if (listView.getFirstVisiblePosition() == 0 && firstRow != null && firstRow.getTop() == 0) {
                        atEdge = true;
                    } else if (listView.getLastVisiblePosition() == listView.getCount() - 1 && lastRow != null && lastRow.getBottom() == listView.getHeight()) {
                        atEdge = true;

                    }
                }

                if (atEdge) {
                    // Shifts by half a pixel, halves and truncates: 30 gives 14 and -30 gives -15,
                    // so the layout follows at about half the finger's speed.
                    distanceY = (int) ((distanceY - 0.5) / 2);
                    Log.i("draglistview", (int) distanceY + ".");
                    smoothScrollBy(0, (int) distanceY);
                }
            } else {
                // Any other last-touched child, or none, is dragged without an edge check.
                distanceY = (int) ((distanceY - 0.5) / 2);
                Log.i("draglistview", (int) distanceY + "...");

                smoothScrollBy(0, (int) distanceY);
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

    }

}
