/*
 * Follows competition 731 as entrant 201: the list marks it as attended and its row opens the
 * detail page. The stage list then shows the seeded score. As teacher 101, the class ranking shows
 * the same score, and sending a praise from it stores a notice naming the top-ranked pupil. The
 * other tests check that a praise count of 12 is refused with a toast, and that a teacher with no
 * classes can pull to refresh the empty ranking twice with its title unchanged. Screens built here
 * for a later step are made from hand-made intents rather than from the page's entries.
 */
package com.zalterix.moments.activity.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.web.CompetitionDetailDoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Competition 731 (seed): the entrant finds it and sees the stages with the score; the teacher ranks the class and praises it. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeCompetitionTest {
    @Test
    public void entrantSeesScoresAndTeacherPraisesTheClassRanking() throws Exception {
        // Logs in as pupil 201, whose seeded stage score is 85.
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "201");
        CompetitionActivity list = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> position(rows, 731) >= 0);
        int pos = position(rows, 731);
        CompetitionActivityBean bean = (CompetitionActivityBean) MessagingSessions.rows(rows).getItem(pos);
        // isAttend on the bean shows the list already marks this pupil as an entrant of 731.
        assertTrue(bean.isAttend());
        // The row is clicked at the adapter index plus the header count, because performItemClick
        // counts headers.
        rows.performItemClick(null, pos + rows.getHeaderViewsCount(), 0);
        MessagingSessions.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent detail = shadowOf(list).getNextStartedActivity();
        // Only the target class of the detail intent is checked; the stage list below is built
        // from an intent made by hand.
        assertEquals(CompetitionDetailDoActivity.class.getName(), detail.getComponent().getClassName());

        // The stage list is given the bean's id as an int extra under "Id".
        Intent mine = new Intent(list, CompetitionStudentActivity.class).putExtra("Id", bean.getId());
        CompetitionStudentActivity stages = Robolectric.buildActivity(CompetitionStudentActivity.class, mine).setup().get();
        ListView stageRows = (ListView) stages.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> MessagingSessions.rows(stageRows) != null && MessagingSessions.rows(stageRows).getCount() == 2);
        ScheduleStuBean first = (ScheduleStuBean) MessagingSessions.rows(stageRows).getItem(0);
        assertEquals("自我介绍", first.getTitle());
        assertEquals(85.0, first.getScore(), 0.01);

        // The session switches to teacher 101 while the pupil's screens stay alive; later loads
        // use the new login.
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        // Opens the ranking with the competition id and its display name, as extras under "Id" and
        // "Name".
        Intent rankIntent = new Intent(list, ClassRankActivity.class).putExtra("Id", 731).putExtra("Name", "英语口语大赛");
        ClassRankActivity rank = Robolectric.buildActivity(ClassRankActivity.class, rankIntent).setup().get();
        ListView ranked = (ListView) rank.findViewById(R.id.pullListView);
        String name = com.zalterix.moments.ClassLifeSession.find(com.zalterix.moments.ClassLifeSession.store().getJSONArray("roles"), "roleId", "201").getString("name");
        // The ranking loads asynchronously, so the test waits for the pupil's row, found by the
        // pupil's stored name.
        MessagingSessions.waitFor(() -> ranked(ranked, name) != null);
        assertEquals(85, ranked(ranked, name).getScore());

        // The praise button starts the send screen, which is checked for a non-null intent before
        // it is built.
        rank.findViewById(R.id.img_send_honor).performClick();
        Intent praiseIntent = shadowOf(rank).getNextStartedActivity();
        assertNotNull(praiseIntent);
        SendPraiseActivity praise = Robolectric.buildActivity(SendPraiseActivity.class, praiseIntent).setup().get();
        ((TopNavigationBar) praise.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        // Row 0 is the class's highest-ranked pupil, whose name starts the stored praise content.
        String top = ((HonorRollBean) MessagingSessions.rows(ranked).getItem(0)).getName();   // the praise names the class's best
        // The store is written asynchronously after the send, so the test polls for a praise
        // record whose content starts with the top name.
        MessagingSessions.waitFor(() -> storeHas("\"title\":\"表扬\",\"tags\":\"表扬\",\"content\":\"" + top));
        assertTrue(storeHas("\"title\":\"表扬\",\"tags\":\"表扬\",\"content\":\"" + top));
    }

    @Test
    public void aPraiseOfMoreThanTenIsNotSent() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        Intent rankIntent = new Intent(RuntimeEnvironment.getApplication(), ClassRankActivity.class).putExtra("Id", 731).putExtra("Name", "英语口语大赛");
        ClassRankActivity rank = Robolectric.buildActivity(ClassRankActivity.class, rankIntent).setup().get();
        ListView ranked = (ListView) rank.findViewById(R.id.pullListView);
        String name = com.zalterix.moments.ClassLifeSession.find(com.zalterix.moments.ClassLifeSession.store().getJSONArray("roles"), "roleId", "201").getString("name");
        MessagingSessions.waitFor(() -> ranked(ranked, name) != null);
        rank.findViewById(R.id.img_send_honor).performClick();
        SendPraiseActivity praise = Robolectric.buildActivity(SendPraiseActivity.class, shadowOf(rank).getNextStartedActivity()).setup().get();
        ((EditText) praise.findViewById(R.id.edt_num)).setText("12");                // the text still praises the prefilled top
        ((TopNavigationBar) praise.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        // Only the start of the toast, "请输入1-", is checked, and the full toast text is the failure
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("请输入1-"));   // refused, not sent
    }

    @Test
    public void aTeacherWithoutClassesPullsTheClassRanking() throws Exception {
        // Teacher 102 belongs to no class, so the ranking has nothing to list.
        com.zalterix.moments.ClassLifeSession.login("13800000006", "123456", "102");
        Intent rankIntent = new Intent(RuntimeEnvironment.getApplication(), ClassRankActivity.class).putExtra("Id", 731).putExtra("Name", "英语口语大赛");
        ClassRankActivity rank = Robolectric.buildActivity(ClassRankActivity.class, rankIntent).setup().get();
        TopNavigationBar bar = (TopNavigationBar) rank.findViewById(R.id.topNavigationBar);
        // The title becomes clickable once the class list has been answered, and here that list is
        // empty.
        MessagingSessions.waitFor(() -> bar.getTitleTextView().hasOnClickListeners());   // its (empty) class list came
        PullToRefreshLayout layout = (PullToRefreshLayout) rank.findViewById(R.id.pullToRefreshLayout);
        // Two pull-downs each start a refresh with no class selected, and the screen must survive
        // both.
        pull(layout, 100, 600);                                                        // refresh: nothing to rank, no crash
        pull(layout, 100, 600);
        // The title stays at the default "班级" because no class is ever picked.
        assertEquals("班级", bar.getTitleTextView().getText().toString());
    }

    /**
     * Sends a down, move and up gesture at x=50, 50 ms apart. The move sits halfway, so a pull
     * from 100 to 600 passes through 350.
     */
    private static void pull(PullToRefreshLayout layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /**
     * Returns the first HonorRollBean whose name matches, or null while the adapter is missing or
     * the row has not come yet.
     */
    private static HonorRollBean ranked(ListView list, String name) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof HonorRollBean && name.equals(((HonorRollBean) rows.getItem(i)).getName())) return (HonorRollBean) rows.getItem(i);
        return null;
    }

    /**
     * Adapter index of competition id, or -1; it does not include header views.
     */
    private static int position(ListView list, int id) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof CompetitionActivityBean && ((CompetitionActivityBean) rows.getItem(i)).getId() == id) return i;
        return -1;
    }

    static boolean storeHas(String text) {
        try {
            return StandIn.get("/standin/store").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
