/*
 * Checks the province and city wheels of the area screen opened with the "reg" extra. Confirming
 * from the top bar returns the province and city the wheels show, and leaving with the back button
 * before the wheels fill shows no popup afterwards. The private wheel and popup fields are read
 * through field by reflection, and shown takes the text of a wheel's current item from its
 * adapter.
 */
package com.app.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.activity.StartSession;
import com.app.testsupport.Session;
import com.app.widget.TopNavigationBar;
import com.app.widget.timeweel.weel.widget.WheelView;
import com.altavio.youxuetong.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The province and city wheels of the area screen, opened with the "reg" extra (no stored area is read). */
@RunWith(RobolectricTestRunner.class)
public class AreaEditNewActivityTest {

    /** Confirmed without scrolling, the area returned is the one the wheels show. */
    @Test
    public void confirmWithoutScrollingReturnsWhatTheWheelsShow() throws Exception {
        Session.login("13800000002", "123456", "202");
        AreaEditNewActivity area = Robolectric.buildActivity(AreaEditNewActivity.class,
                new Intent().putExtra("reg", "reg")).setup().get();
        WheelView province = field(area, "province"), city = field(area, "city");
        // The city adapter is set some time after setup, so the test waits for it before reading
        // the wheels.
        assertNotNull(StartSession.await(() -> city.getViewAdapter()));
        // Read before the confirm, so the result can be compared with the wheels' untouched
        // positions.
        String shownProvince = shown(province), shownCity = shown(city);
        ((TopNavigationBar) area.findViewById(R.id.editarea_topbar)).getRightButton().performClick();
        Intent result = shadowOf(area).getResultIntent();
        assertEquals(shownProvince, result.getStringExtra("province"));
        assertEquals(shownCity, result.getStringExtra("city"));
    }

    /** Left with the back button before the wheels are ready, the screen shows no popup afterwards. */
    @Test
    public void leavingBeforeThePopupShowsNoPopup() throws Exception {
        AreaEditNewActivity area = Robolectric.buildActivity(AreaEditNewActivity.class,
                new Intent().putExtra("reg", "reg")).setup().get();
        ((TopNavigationBar) area.findViewById(R.id.editarea_topbar)).getLeftButton().performClick();
        WheelView city = field(area, "city");
        assertNotNull(StartSession.await(() -> city.getViewAdapter()));
        // Advancing past 300 ms means a popup scheduled with that delay would already have shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));   // past the popup's 300 ms delay
        PopupWindow popup = field(area, "popupWindow");
        assertFalse(popup.isShowing());
    }

    private static String shown(WheelView wheel) {
        // getItem with a null convertView and parent builds a fresh TextView for the wheel's
        // current index.
        return ((TextView) wheel.getViewAdapter().getItem(wheel.getCurrentItem(), null, null)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at fields declared on AreaEditNewActivity itself, and
        // setAccessible lifts the private access check.
        Field f = AreaEditNewActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
