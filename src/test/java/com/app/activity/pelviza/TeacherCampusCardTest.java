/*
 * Builds the teacher's one-card home from the main screen as 101 and the parent's home directly as
 * 201, then compares what the same reportLose tile does for each. The teacher's 平安校园 page must
 * show a total equal to ServicesSession.pupilsOf for classes 11 and 12, along with fixed
 * morning-in and afternoon-out counts. Every start is read only after a wait, because the tiles
 * start their pages asynchronously.
 */
package com.app.activity.pelviza;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.pelviza.ServicesSession;
import com.pelviza.activity.ReportLoseActivity;
import com.pelviza.gates.activity.GatesManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A teacher's one-card page: today's gate statistics of the classes; only a teacher may report a lost card. */
@RunWith(RobolectricTestRunner.class)
public class TeacherCampusCardTest {

    @Test
    public void teacherSeesGateStatisticsAndMayReportLoss() throws Exception {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs("13800000001", "123456", "101")).setup().get();
        PelviZaTeaActivity home = Robolectric.buildActivity(PelviZaTeaActivity.class, StartSession.tapHomeEntry(main, "一卡通")).setup().get();
        // Cleared so that the next started activity read is the 平安校园 page.
        ServicesSession.forgetStarted(home);
        home.findViewById(R.id.subItem0).performClick();                      // 平安校园
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent gates = shadowOf(home).getNextStartedActivity();
        assertEquals(GatesManageActivity.class.getName(), gates.getComponent().getClassName());
        GatesManageActivity manage = Robolectric.buildActivity(GatesManageActivity.class, gates).setup().get();
        TextView total = (TextView) manage.findViewById(R.id.tv_total);
        // The expected total is computed from the store for classes 11 and 12 and compared as
        // text.
        String pupils = String.valueOf(ServicesSession.pupilsOf("11", "12"));
        // contentEquals compares against the CharSequence in the view, which fills asynchronously.
        waitFor(() -> pupils.contentEquals(total.getText()));
        assertEquals(pupils, total.getText().toString());                     // the pupils of the teacher's classes
        assertEquals("2", ((TextView) manage.findViewById(R.id.tv_amIn)).getText().toString());
        assertEquals("1", ((TextView) manage.findViewById(R.id.tv_pmOut)).getText().toString());

        // There is no forgetStarted here: the gates start has already been taken, so the next
        // start read is the report page's.
        home.findViewById(R.id.reportLose).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ReportLoseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parentMayNotReportLoss() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        PelviZaStuActivity home = Robolectric.buildActivity(PelviZaStuActivity.class).setup().get();
        ServicesSession.forgetStarted(home);
        // The same tile as the teacher's; for 201 the outcome is a notice instead of a new page.
        home.findViewById(R.id.reportLose).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null      // the check (pinganTea/cardReportLoss/checkRole) answers no: its notice
                && "暂无挂失权限".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Null means the refused check started no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
