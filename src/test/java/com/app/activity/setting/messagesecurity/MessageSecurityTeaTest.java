package com.app.activity.setting.messagesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.activity.StartSession;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The teacher's gate records: the grade labels come from the teacher's classes, the list from the pupils' records, a name narrows it. */
@RunWith(RobolectricTestRunner.class)
public class MessageSecurityTeaTest {

    @Test
    public void recordsOfTheClassesAndByName() throws Exception {
        StartSession.loginAs("13800000001", "123456", "101");
        MessageSecurityTeaActivity tea = Robolectric.buildActivity(MessageSecurityTeaActivity.class).setup().get();
        GridView grades = tea.findViewById(R.id.grid_view_select_grade);
        StartSession.await(() -> grades.getAdapter().getCount() > 0 ? grades : null);
        assertEquals("一年级", grades.getAdapter().getItem(0));
        ListView list = tea.findViewById(R.id.pullListView);
        StartSession.await(() -> names(list).contains("王小明") && names(list).contains("李小红") ? list : null);
        assertTrue(names(list).contains("李小红"));

        ((EditText) tea.findViewById(R.id.edt_select_name)).setText("李小红");
        tea.findViewById(R.id.txt_query).performClick();
        StartSession.await(() -> !names(list).contains("王小明") ? list : null);
        assertTrue(names(list).contains("李小红"));
        assertTrue(!names(list).contains("王小明"));
    }

    private static List<String> names(ListView list) {
        List<String> n = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof MessageSecurity) n.add(((MessageSecurity) a.getItem(i)).getName());
        }
        return n;
    }
}
