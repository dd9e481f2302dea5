/*
 * Checks that an admin teacher's rights reach the receiver picker. A listener on the Volley
 * request queue sets a flag once the teacher/role/check request finishes. Only then is the send
 * row clicked and the picker intent's isAdmin extra checked. ChooseReceiverActivity is then built
 * from that same intent and polled until the department group shows up with its first teacher.
 */
package com.zalterix.moments.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.altavio.youxuetong.R;
import com.app.activity.StartSession;
import com.app.bean.GradeClass;
import com.app.core.MyApplication;
import com.app.testsupport.Session;
import com.zalterix.moments.server.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The school's admin teacher (seed 101, adminRole "1") publishing a notice is offered the admin's receivers: the school's departments and their teachers. */
@RunWith(RobolectricTestRunner.class)
public class AdminReceiversTest {

    @Test
    public void adminTeacherChoosesAmongTheSchoolsDepartments() throws Exception {
        Session.login("13800000001", "123456", "101");
        boolean[] rights = {false};                                   // the screen shows nothing of the rights: wait for their reply itself
        VolleySingleton.getVolleySingleton(MyApplication.getInstance()).getRequestQueue()
                .addRequestFinishedListener(r -> rights[0] |= r.getUrl().contains("teacher/role/check"));
        PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class).setup().get();
        // The click waits for the flag, so the picker intent is built only after the rights reply
        // has been handled.
        Session.waitFor(() -> rights[0]);
        publish.findViewById(R.id.rl_send).performClick();
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals("1", picker.getStringExtra("isAdmin"));

        ChooseReceiverActivity choose = Robolectric.buildActivity(ChooseReceiverActivity.class, picker).setup().get();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.tv_receiver_title).getVisibility());
        ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.ex_listview);
        // The lambda returns null until the adapter holds the department group, and also while the
        // adapter is still absent. assertNotNull below then reports a missing department.
        GradeClass department = StartSession.await(() -> {
            ExpandableListAdapter a = list.getExpandableListAdapter();
            for (int i = 0; a != null && i < a.getGroupCount(); i++)
                if ("语文教研组".equals(((GradeClass) a.getGroup(i)).getGradeClass())) return (GradeClass) a.getGroup(i);
            return null;
        });
        assertNotNull("the school's department is offered", department);
        assertEquals("王芳", department.getListStu().get(0).getFullname());
    }
}
