/*
 * Walks a teacher through the gate screens in the order the app links them: manage page,
 * afternoon-leavers detail, search by name, and one pupil's records. Each next screen is built
 * from the intent the previous click started, so extras pass along unchanged. Every check first
 * waits for the asynchronous load, then asserts on the full visible text gathered by
 * Screens.textOf.
 */
package com.pelviza.gates;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.chat.MessagingSessions;
import com.altavio.youxuetong.R;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.pelviza.dormitory.bean.DormitoryStudent;
import com.pelviza.gates.activity.GatesDetailActivity;
import com.pelviza.gates.activity.GatesManageActivity;
import com.pelviza.gates.activity.GatesSearchActivity;
import com.pelviza.gates.activity.GatesStudentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A teacher's gate page: who left in the afternoon, then a pupil found by name and that pupil's records of today. */
@RunWith(RobolectricTestRunner.class)
public class GatesTeacherTest {

    @Test
    public void teacherListsLeaversAndFindsAPupilsRecords() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        GatesManageActivity manage = Robolectric.buildActivity(GatesManageActivity.class).setup().get();
        ServicesSession.forgetStarted(manage);
        TextView pmOut = (TextView) manage.findViewById(R.id.tv_pmOut);
        // The afternoon-out count must read "1" before clicking through, so the detail list is
        // compared against a loaded summary.
        waitFor(() -> "1".contentEquals(pmOut.getText()));
        manage.findViewById(R.id.ll_pmOut).performClick();                   // 下午离校
        Intent detailIntent = shadowOf(manage).getNextStartedActivity();
        assertEquals(GatesDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // Building from the captured intent keeps whatever filter extras the manage page set for
        // the afternoon leavers.
        GatesDetailActivity detail = Robolectric.buildActivity(GatesDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> Screens.textOf(detail).contains("王小明"));
        // Passing the full screen text as the message shows what was listed when the check fails;
        // only the afternoon leaver may appear.
        assertTrue(Screens.textOf(detail), Screens.textOf(detail).contains("王小明") && !Screens.textOf(detail).contains("李小红"));

        manage.findViewById(R.id.iv_search).performClick();
        GatesSearchActivity search = Robolectric.buildActivity(GatesSearchActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        EditText input = (EditText) search.findViewById(R.id.et_input);
        input.setText("小明");
        // The search is fired through the keyboard's search action, the only trigger this test
        // uses.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_list);
        waitFor(() -> MessagingSessions.firstRow(found) != null);   // not the "no data" row
        // Exactly one match: a name search for 小明 must not return other pupils.
        assertEquals(1, ServicesSession.rows(found).getCount());
        assertEquals("王小明", ((DormitoryStudent) ServicesSession.rows(found).getItem(0)).getName());
        // Adding the header count makes the click land on the first data row rather than on a
        // header.
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        Intent records = shadowOf(search).getNextStartedActivity();
        assertEquals(GatesStudentActivity.class.getName(), records.getComponent().getClassName());
        GatesStudentActivity pupil = Robolectric.buildActivity(GatesStudentActivity.class, records).setup().get();
        // Waits for the later time of the two, then checks that both the morning and the afternoon
        // entries are shown.
        waitFor(() -> Screens.textOf(pupil).contains("16:40"));
        assertTrue(Screens.textOf(pupil), Screens.textOf(pupil).contains("07:35") && Screens.textOf(pupil).contains("16:40"));
    }
}
