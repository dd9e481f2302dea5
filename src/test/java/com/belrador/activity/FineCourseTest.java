/*
 * As role 201, a paid course (702) shows 购买课程, its click starts OrderByMobilePayActivity, and no
 * claim row appears in the store. A free course (701) shows its introduction page and is claimed
 * for the role when txt_getCourse is clicked. A second test checks VipHelper's price rules as pure
 * functions.
 */
package com.belrador.activity;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.belrador.util.VipHelper;
import com.pelviza.ServicesSession;
import com.tortator.EnglishSession;
import com.tortator.englishorder.OrderByMobilePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fine courses: a paid course leads to the order screen (nothing is bought), a free one shows its introduction page and is claimed for the role. */
@RunWith(RobolectricTestRunner.class)
public class FineCourseTest {

    private static CourseDetailActivity open(String groupId) {
        return FineCourseOrderTest.detail(groupId);
    }

    @Test
    public void paidCourseGoesToOrderFreeCourseIsClaimed() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CourseDetailActivity paid = open("702");
        TextView action = (TextView) paid.findViewById(R.id.txt_getCourse);
        waitFor(() -> "购买课程".contentEquals(action.getText()));
        assertEquals("购买课程", action.getText().toString());
        action.performClick();
        Intent order = shadowOf(paid).getNextStartedActivity();
        assertEquals(OrderByMobilePayActivity.class.getName(), order.getComponent().getClassName());
        // A claim row has groupId followed by lessonId "0", so this fragment not being present
        // means nothing was claimed.
        assertFalse(storeHas("\"groupId\":\"702\",\"lessonId\":\"0\""));

        CourseDetailActivity free = open("701");
        TextView get = (TextView) free.findViewById(R.id.txt_getCourse);
        waitFor(() -> get.getText().length() > 0);
        ((android.view.ViewGroup) free.findViewById(R.id.pageTabView)).getChildAt(0).performClick();   // the 介绍 tab
        WebView intro = free.findViewById(R.id.webview);
        waitFor(() -> shadowOf(intro).getLastLoadedUrl() != null);
        // The shadow only records the loaded URL, so the page's text is fetched from that URL and
        // searched there.
        assertTrue(EnglishSession.fetch(shadowOf(intro).getLastLoadedUrl(), null).contains("字母与发音的对应规律"));
        get.performClick();
        // The claim row carries roleType "2" for this role.
        waitFor(() -> storeHas("\"roleId\":\"201\",\"roleType\":\"2\",\"groupId\":\"701\",\"lessonId\":\"0\""));
        assertTrue(storeHas("\"roleId\":\"201\",\"roleType\":\"2\",\"groupId\":\"701\",\"lessonId\":\"0\""));
    }

    @Test
    public void vipPriceOnlyForVipsAndFreeOnlyAtZero() {
        // Only ("1","0") is free here. A first value of "0", or a second value that is not zero,
        // gives false.
        assertTrue(VipHelper.isFree("1", "0"));
        assertFalse(VipHelper.isFree("0", "0"));
        assertFalse(VipHelper.isFree("1", "6.9"));
        // useVip holds for "1" with these prices and fails when the first value is "0".
        assertTrue(VipHelper.useVip("1", "0", "6.9", "8.9"));
        assertFalse(VipHelper.useVip("0", "0", "6.9", "8.9"));
        assertFalse(VipHelper.showVip("1", "1", "0", "0"));
    }
}
