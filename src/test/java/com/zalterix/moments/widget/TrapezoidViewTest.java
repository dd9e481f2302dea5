/*
 * Builds a TrapezoidView on the Robolectric application context, runs one measure pass and checks
 * the size it reports.
 */
package com.zalterix.moments.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trapezoid background measures itself square, from the height it is given. */
@RunWith(RobolectricTestRunner.class)
public class TrapezoidViewTest {
    @Test
    public void measuresFromTheGivenHeight() {
        TrapezoidView view = new TrapezoidView(RuntimeEnvironment.getApplication());
        // Only the height is fixed, at 100, while the width is merely capped at 1080. The expected
        // 141 is 141.42 as a whole number.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(141, view.getMeasuredWidth());      // 100 / cos 45°
        assertEquals(141, view.getMeasuredHeight());
    }
}
