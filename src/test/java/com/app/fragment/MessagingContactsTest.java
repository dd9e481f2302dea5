/*
 * Shows ContactsTeacherFragment or ContactsStudentFragment in a bare host activity after a
 * MessagingSessions login as a teacher or a parent. It then reads what the tab produced from three
 * places: the contact list views, the head-teacher classes in HeadMasterDB and the invite list in
 * UserNeedInvitedDB. Contacts arrive in the background, so each check first polls with
 * MessagingSessions.waitFor and then asserts, printing what it collected on failure. names forces
 * a measure and layout so the view pager builds its pages before collect walks the view tree.
 */
package com.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.StandIn;
import com.zalterix.moments.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab (XMPP addressBook) of a teacher and of a parent, as the main screen shows it, with the people still to invite. */
@RunWith(RobolectricTestRunner.class)
public class MessagingContactsTest {

    /** Names in the contact lists (the students' and the teachers' page each have one). */
    private static List<String> names(Fragment f) {
        // When the fragment has no view yet the result is empty, so polling callers simply see
        // nothing found.
        List<String> out = new ArrayList<>();
        if (f.getView() == null) return out;
        // Exact 1080 by 1920 specs give the whole tree a real size, so the pager lays out its list
        // pages.
        f.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        f.getView().layout(0, 0, 1080, 1920);                 // the view pager puts its pages (the lists) in on layout
        collect(f.getView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A list with the contacts id is read through the adapter MessagingSessions.rows gives,
        // not through its child views; every other view, lists included, is searched recursively.
        if (v instanceof ListView && v.getId() == R.id.lst_contacter) {
            ListAdapter a = MessagingSessions.rows((ListView) v);
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // Only User items give a name; items of any other type are skipped.
                if (a.getItem(i) instanceof User) out.add(((User) a.getItem(i)).getNick());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static Fragment show(Fragment f) {
        // Each call builds its own plain Activity as host, and commitNow attaches the fragment
        // synchronously, so its view exists when this returns.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void teacherSeesTheStudentsOfHerClass() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        // n is the nanosecond clock modulo 10^8, so each run adds a pupil with a new name and
        // phone number.
        long n = System.nanoTime() % 100000000L;
        String pupil = "通讯录" + n % 100000;                          // a pupil of her first class (11), added as AddStuActivity does
        // The phone is 137 plus n padded to eight digits: n = 12345678 gives 112345678, then
        // "12345678", then 13712345678; n = 42 keeps its zeros as "00000042".
        StandIn.post("student/saveStudent", "{'roleId':'101','classId':'11','name':'" + pupil + "','phoneNumber':'137" + (100000000L + n + "").substring(1) + "'}");
        Fragment f = show(new ContactsTeacherFragment());
        MessagingSessions.waitFor(() -> names(f).contains(pupil));
        assertTrue(names(f).toString(), names(f).contains(pupil));
        // After the contacts, the classes she is head teacher of (classInfo) are kept: her class 11.
        MessagingSessions.waitFor(() -> headOf().contains("11"));
        assertTrue(headOf().toString(), headOf().contains("11"));
    }

    /**
     * Lists the class ids of every HeadMaster row kept in HeadMasterDB, which the fragment fills
     * after loading contacts.
     */
    private static List<String> headOf() {
        List<String> ids = new ArrayList<>();
        for (com.app.bean.HeadMaster h : new com.altavio.dao.util.HeadMasterDB(com.app.core.MyApplication.getInstance()).getHeadMasterClass()) ids.add(h.getClassId());
        return ids;
    }

    @Test
    public void teacherSeesTheDepartmentsTeachers() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        ContactsTeacherFragment f = (ContactsTeacherFragment) show(new ContactsTeacherFragment());
        MessagingSessions.waitFor(() -> names(f).contains("刘洋"));             // the teachers' page: her department's colleague
        assertTrue(names(f).toString(), names(f).contains("刘洋"));
        // Compares the department names of getListDepart; exactly one entry is expected.
        assertEquals("[语文教研组]", departments(f.getListDepart()).toString());   // 我的部门: hers only, not 教务处
        f.getView().findViewById(R.id.rl_chatroom).performClick();               // 群聊: a new group may take whole departments
        // The click must start an activity whose extras hold GroupClassDepart, a serializable list
        // of ItemClass whose class names are the departments offered.
        android.content.Intent chats = org.robolectric.Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
        List<String> offered = new ArrayList<>();
        for (Object d : (List<?>) chats.getExtras().getSerializable("GroupClassDepart")) offered.add(((com.zalterix.moments.entity.ItemClass) d).getClassName());
        assertEquals("[语文教研组]", offered.toString());
    }

    /**
     * A null list gives an empty result, which prints as "[]" in the comparison.
     */
    private static List<String> departments(List<com.app.bean.GradeClass> list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (com.app.bean.GradeClass d : list) out.add(d.getGradeClass());
        return out;
    }

    @Test
    public void parentIsOfferedTheClassmatesNeverLoggedIn() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        show(new ContactsStudentFragment());
        MessagingSessions.waitFor(() -> invited().contains("陈小雨"));            // the seed's pupil of class 12 whose account never logged in
        // The condition also requires that a classmate who has logged in is absent from the invite
        // list.
        assertTrue(invited().toString(), invited().contains("陈小雨") && !invited().contains("李小红"));
    }

    /** Classmates the contacts tab has kept to invite (its database, the list 邀请 shows). */
    private static List<String> invited() {
        List<String> out = new ArrayList<>();
        // Reads the invites stored for the parent's role id used in the login, with the other two
        // arguments fixed.
        for (com.zalterix.moments.entity.ItemInvite i : new com.altavio.dao.util.UserNeedInvitedDB(com.app.core.MyApplication.getInstance()).getUserInvites("88888888", "202", "2"))
            out.add(i.getReceiver());
        return out;
    }

    @Test
    public void parentSeesTheTeacherOfTheClass() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        Fragment f = show(new ContactsStudentFragment());
        // Same poll-then-assert pattern as above, for the teacher of the parent's class on the
        // parent's tab.
        MessagingSessions.waitFor(() -> names(f).contains("王芳"));
        assertTrue(names(f).toString(), names(f).contains("王芳"));
    }
}
