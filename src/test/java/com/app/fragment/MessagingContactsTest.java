package com.app.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.zalterix.moments.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab (XMPP addressBook) of a teacher and of a parent, as the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class MessagingContactsTest {

    private static List<String> names(Fragment f) {
        List<String> out = new ArrayList<>();
        if (f.getView() == null) return out;
        f.getView().measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        f.getView().layout(0, 0, 1080, 1920);                 // the view pager puts its pages (the lists) in on layout
        ListView list = (ListView) f.getView().findViewById(R.id.lst_contacter);
        ListAdapter a = list == null ? null : MessagingSessions.rows(list);
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof User) out.add(((User) a.getItem(i)).getNick());
        }
        return out;
    }

    private static Fragment show(Fragment f) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void teacherSeesTheStudentsOfHerClass() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        Fragment f = show(new ContactsTeacherFragment());
        MessagingSessions.waitFor(() -> names(f).contains("王小明"));
        assertTrue(names(f) + " list:" + f.getView().findViewById(R.id.lst_contacter) + " db:"
                + new com.altavio.dao.impl.GetGroupsListImpl(com.app.core.MyApplication.getInstance()).getGroupsList(1, 2), names(f).contains("王小明"));
    }

    @Test
    public void parentSeesTheTeacherOfTheClass() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        Fragment f = show(new ContactsStudentFragment());
        MessagingSessions.waitFor(() -> names(f).contains("王芳"));
        assertTrue(names(f).toString(), names(f).contains("王芳"));
    }
}
