/*
 * Checks that buying course 702 makes an order but does not hand over the course. Role 202 taps
 * the buy button, picks rl_ali on the order screen and submits. A regex then finds the unpaid
 * order in the store and captures its outTradeNo. Until markPaid flips that order, the detail
 * still offers 购买课程 and 我的课程 lacks the course; afterwards ll_getCourse is gone and the course is
 * listed. detail is shared by the other test classes.
 */
package com.belrador.activity;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.belrador.bean.Dicts;
import com.belrador.bean.ModuleData;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.tortator.englishorder.OrderByMobilePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buying a course makes an unpaid order: the course stays to be bought and out of 我的课程 until the order is paid. */
@RunWith(RobolectricTestRunner.class)
public class FineCourseOrderTest {

    /** The course's detail as the course centre opens it for a role that is no VIP. */
    static CourseDetailActivity detail(String groupId) {
        // Returns right after setup, before the course has loaded, so callers wait for the text
        // they need.
        ModuleData data = new ModuleData();
        data.isVip = "0";
        Intent intent = new Intent(MyApplication.getInstance(), CourseDetailActivity.class).putExtra("INTENT_EXTRA_GROUP_ID", groupId).putExtra("INTENT_EXTRA_MODULE_DATA", data);
        return Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
    }

    private static String myCourses() throws Exception {
        ModuleData data = new ModuleData();
        data.isVip = "0";
        // myCourses opens the centre, moves to 我的课程, then waits for that page's mNeedRefresh flag
        // to turn false. It waits on the flag and not on text because callers may check that a
        // course is absent, and missing text cannot show that loading has finished.
        Intent intent = new Intent(MyApplication.getInstance(), CourseCenterActivity.class)
                .putExtra("INTENT_EXTRA_DICTS", new Dicts(StandIn.get("/mobileservice/lessongroup/getDicts.do"))).putExtra("INTENT_EXTRA_MODULE_DATA", data);
        CourseCenterActivity centre = Robolectric.buildActivity(CourseCenterActivity.class, intent).setup().get();
        centre.findViewById(R.id.txt_myCourse).performClick();
        java.lang.reflect.Field pages = CourseCenterActivity.class.getDeclaredField("mPageList"), loading = com.belrador.page.coursecenter.CourseCenterBasePage.class.getDeclaredField("mNeedRefresh");
        pages.setAccessible(true);
        loading.setAccessible(true);
        Object mine = ((java.util.List<?>) pages.get(centre)).get(0);
        // An IllegalAccessException counts as not loaded yet, so the poll keeps going.
        waitFor(() -> { try { return !loading.getBoolean(mine); } catch (IllegalAccessException e) { return false; } });   // the list has come
        return Screens.textOf(centre);
    }

    @Test
    public void boughtCourseStaysUnpaidUntilTheOrderIsPaid() throws Exception {
        ServicesSession.login("13800000002", "123456", "202");
        CourseDetailActivity course = detail("702");
        TextView action = (TextView) course.findViewById(R.id.txt_getCourse);
        // The button reads 购买课程 only after the course has loaded as a paid one.
        waitFor(() -> "购买课程".contentEquals(action.getText()));
        // Clears earlier started activities, so the intent read next is the order screen.
        ServicesSession.forgetStarted(course);
        action.performClick();
        Intent buy = shadowOf(course).getNextStartedActivity();
        OrderByMobilePayActivity order = Robolectric.buildActivity(OrderByMobilePayActivity.class, buy).setup().get();
        order.findViewById(R.id.rl_ali).performClick();
        order.findViewById(R.id.btn_order).performClick();
        // One object has to hold role 202, productId 5, payStatus "0" and course 702 together.
        // [^}]* stops the match from crossing into another object, and group 1 is the outTradeNo.
        java.util.regex.Pattern made = java.util.regex.Pattern.compile("\"outTradeNo\":\"(\\d+)\",\"roleId\":\"202\",\"roleType\":\"2\",\"productId\":\"5\",[^}]*\"payStatus\":\"0\"[^}]*\"excLessonGroupId\":\"702\"");
        waitFor(() -> { try { return made.matcher(StandIn.get("/standin/store")).find(); } catch (Exception e) { return false; } });
        // The matcher is run again after the wait, so group(1) can be read for markPaid.
        java.util.regex.Matcher no = made.matcher(StandIn.get("/standin/store"));
        assertTrue(no.find());

        CourseDetailActivity unpaid = detail("702");
        waitFor(() -> "购买课程".contentEquals(((TextView) unpaid.findViewById(R.id.txt_getCourse)).getText()));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.ll_getCourse).getVisibility());
        assertFalse(myCourses().contains("小学数学思维训练"));

        ServicesSession.markPaid(no.group(1));
        // A fresh detail, so the paid state comes from a new load and not from the screen built
        // while the order was unpaid.
        CourseDetailActivity paid = detail("702");
        waitFor(() -> Screens.textOf(paid).contains("小学数学思维训练") && paid.findViewById(R.id.ll_getCourse).getVisibility() == View.GONE);
        assertEquals(View.GONE, paid.findViewById(R.id.ll_getCourse).getVisibility());
        assertTrue(myCourses().contains("小学数学思维训练"));
    }
}
