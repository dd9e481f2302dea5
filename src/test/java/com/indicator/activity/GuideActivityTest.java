/*
 * Builds the guide screen and expects three pages, three indicator dots, and the first dot
 * selected. Tapping the last dot moves the pager to page 2, whose start button is visible; tapping
 * it finishes the activity with RESULT_OK. A fresh guide left with back ends with RESULT_CANCELED
 * instead.
 */
package com.indicator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.indicator.adapter.Indicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void onlyTheLastPageEndsTheGuideWithOkAndBackCancelsIt() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        Indicator dots = guide.findViewById(R.id.guide_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // The dot click alone must move the pager, so the current item and selected dot are
        // checked right after it.
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).isSelected());
        // The pager's last child is taken as the view of page 2, the page now current.
        View start = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_guide_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());

        // A second guide is built because the first has already finished.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
