/*
 * Checks dormitory swipe records from two sides. As pupil 201, the month list's first day must be
 * today, with its first swipe at 21:05:00. As teacher 101, the day view must mark the pupil as
 * recorded within the window stored for school 1. The second test opens the manager's setting
 * screen, waits for the grade and class spinners, confirms the default choice, and follows the
 * intent it starts to the same pupil's row. Names and the window are read from the store, not
 * written in, so the checks follow the seed's current values.
 */
package com.zalterix.moments.activity.dormitory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dormitory swipes (seed: pupil 201 of class 11 swiped in tonight): the pupil's month and the class teacher's day view. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeDormitoryTest {
    @Test
    public void pupilSeesTonightsSwipeAndTeacherSeesWhoIsIn() throws Exception {
        // Today in the device's default time zone, as "yyyy-MM-dd", which must match the server's
        // date strings.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "201");
        DormitoryStuActivity mine = Robolectric.buildActivity(DormitoryStuActivity.class).setup().get();
        ListView days = (ListView) mine.findViewById(R.id.pullListView);
        // Polls until row 0 is a StuBean, which also covers an adapter that is still null or
        // empty.
        MessagingSessions.waitFor(() -> first(days) instanceof StuBean);
        StuBean day = (StuBean) first(days);
        assertTrue(day.getDateTime().startsWith(today));
        // The day's first swipe must be the seeded 21:05:00 on today's date.
        assertEquals(today + " 21:05:00", day.getListDate().get(0).getDatetime());

        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        // isManager goes in as the String "0", so the view is opened as the class teacher's view.
        Intent open = new Intent(MyApplication.getInstance(), DormitoryTeaViewActivity.class).putExtra("isManager", "0");
        DormitoryTeaViewActivity tea = Robolectric.buildActivity(DormitoryTeaViewActivity.class, open).setup().get();
        ListView pupils = (ListView) tea.findViewById(R.id.pullListView);
        String name = name201();
        MessagingSessions.waitFor(() -> row(pupils, name) != null);
        // isRecord on the row shows the pupil has a swipe for the day.
        assertTrue(row(pupils, name).isRecord());
        org.json.JSONObject window = com.zalterix.moments.ClassLifeSession.find(com.zalterix.moments.ClassLifeSession.store().getJSONArray("schools"), "id", "1").getJSONObject("dormitory");
        // getRecordBetween must join the school's from and to with a hyphen; for example, "21:00"
        // and "22:00" give "21:00-22:00".
        assertEquals(window.getString("from") + "-" + window.getString("to"), row(pupils, name).getRecordBetween());   // the school's window for coming back
    }

    @Test
    public void dormitoryManagerPicksGradeAndClass() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        // Both flags are Strings; "1" for isManager opens the grade and class pickers.
        Intent open = new Intent(MyApplication.getInstance(), DormitorySettingActivity.class).putExtra("isManager", "1").putExtra("isOpen", "1");
        DormitorySettingActivity setting = Robolectric.buildActivity(DormitorySettingActivity.class, open).setup().get();
        android.widget.Spinner grades = (android.widget.Spinner) setting.findViewById(R.id.spinner_grade);
        MessagingSessions.waitFor(() -> grades.getAdapter() != null && grades.getAdapter().getCount() > 0);
        assertEquals("一年级", grades.getAdapter().getItem(0));
        // The class spinner fills only after grades load, and the test waits for its two classes
        // before it confirms.
        MessagingSessions.waitFor(() -> ((android.widget.Spinner) setting.findViewById(R.id.spinner_class)).getAdapter().getCount() == 2);
        // Confirming with the default choices starts the teacher view for the first grade's class.
        setting.findViewById(R.id.txt_confirm).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(setting).getNextStartedActivity();
        // classId is passed as an int extra, and 11 is the class of pupil 201.
        assertEquals(11, next.getIntExtra("classId", 0));
        // The manager flag is passed on, still as the String "1".
        assertEquals("1", next.getStringExtra("isManager"));
        DormitoryTeaViewActivity tea = Robolectric.buildActivity(DormitoryTeaViewActivity.class, next).setup().get();
        ListView pupils = (ListView) tea.findViewById(R.id.pullListView);
        String name = name201();
        MessagingSessions.waitFor(() -> row(pupils, name) != null);
        assertEquals(name, row(pupils, name).getName());
    }

    /** The pupil's row of the teacher's view. */
    private static TeaViewBean row(ListView list, String name) {
        // Returns the first TeaViewBean with that name, or null until it is loaded.
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof TeaViewBean && name.equals(((TeaViewBean) rows.getItem(i)).getName())) return (TeaViewBean) rows.getItem(i);
        return null;
    }

    /** The present name of pupil 201 (of the seed) in the store. */
    private static String name201() throws Exception {
        return com.zalterix.moments.ClassLifeSession.find(com.zalterix.moments.ClassLifeSession.store().getJSONArray("roles"), "roleId", "201").getString("name");
    }

    private static Object first(ListView list) {
        ListAdapter rows = MessagingSessions.rows(list);
        // Null both before the adapter exists and while it is empty.
        return rows == null || rows.getCount() == 0 ? null : rows.getItem(0);
    }
}
