/*
 * Drives a PullToRefreshLayout that holds a PullListView with synthetic touch drags, and counts
 * how often each listener callback fires. The drag helper sends a down, a midpoint move and an up.
 * The single test chains drags, finish calls and pull-up toggles in a fixed order, and each
 * assertion depends on the state the steps before it left, such as a refresh that has not yet been
 * finished.
 */
package com.xw.repo.refresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pull down refreshes and a pull up loads more, once at a time, and only in the directions the list allows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshLayoutTest {
    /**
     * All three events share the down time t and x = 50. The move comes 50 ms later at the
     * midpoint and the up at 100 ms. For a drag from 100 to 600 the move lands at 350, so the
     * layout sees a steady pull.
     */
    private static void drag(PullToRefreshLayout layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void pullsCallTheListenerOnceAtATime() {
        // The layout needs an Activity context, and setup() runs it through create, start and
        // resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshLayout layout = new PullToRefreshLayout(activity);
        PullListView list = new PullListView(activity);
        layout.addView(list);
        // calls[0] counts onRefresh and calls[1] counts onLoadMore; the anonymous listener can
        // change an array's slots but not a captured local.
        int[] calls = new int[2];
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onRefresh(PullToRefreshLayout l) { calls[0]++; }
            public void onLoadMore(PullToRefreshLayout l) { calls[1]++; }
        });

        drag(layout, 100, 600);
        // The second downward drag comes before refreshFinish, so the count staying at 1 shows a
        // running refresh blocks another.
        drag(layout, 100, 600);
        assertEquals(1, calls[0]);
        // An upward drag while the refresh is still running must not start a load.
        drag(layout, 600, 100);
        assertEquals(0, calls[1]);
        // Ends the refresh. With pull-up then turned off, the next upward drag must still leave
        // the load count at 0.
        layout.refreshFinish(true);
        list.setPullUpEnable(false);
        drag(layout, 600, 100);
        assertEquals(0, calls[1]);
        list.setPullUpEnable(true);
        drag(layout, 600, 100);
        // After the re-enabled upward drag and autoLoad, the load count is exactly 1, so one of
        // them starts no second load.
        layout.autoLoad();
        assertEquals(1, calls[1]);
        layout.loadMoreFinish(true);
        // A 10-pixel drag (120 to 130) after both operations finished leaves the refresh count at
        // 1.
        drag(layout, 120, 130);
        assertEquals(1, calls[0]);
    }
}
