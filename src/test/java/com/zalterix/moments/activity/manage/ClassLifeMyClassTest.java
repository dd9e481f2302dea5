package com.zalterix.moments.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.bean.Student;
import com.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My class: the head teacher of class 11 opens it from the class list and renames a pupil (names must be 2-5 Chinese characters). */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeMyClassTest {
    @org.junit.After
    public void restoreName() throws Exception {   // the seed pupil keeps the name the other tests expect
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1/mobileservice/student/edit.do").openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("jsonInfo=" + java.net.URLEncoder.encode("{'teacherId':'101','studentId':'201','name':'王小明'}", "UTF-8")).getBytes("UTF-8"));
        }
        c.getInputStream().close();
    }

    @Test
    public void headTeacherRenamesAPupil() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        MyClassActivity classes = Robolectric.buildActivity(MyClassActivity.class).setup().get();
        ListView list = (ListView) classes.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> position(list, 11) >= 0);
        list.performItemClick(null, position(list, 11) + list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(classes).getNextStartedActivity();
        assertEquals(11, ((MyClass) open.getSerializableExtra("MyClass")).getId());

        StuManageActivity manage = Robolectric.buildActivity(StuManageActivity.class, open).setup().get();
        GridView grid = (GridView) manage.findViewById(R.id.grid_view_stu);
        MessagingSessions.waitFor(() -> pupil(grid, "王小明") >= 0);
        grid.performItemClick(null, pupil(grid, "王小明"), 0);
        com.zalterix.moments.ClassLifeSession.click(ShadowDialog.getLatestDialog(), "编辑");
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = (EditText) edit.findViewById(R.id.edt_name);
        name.setText("Tom");
        edit.findViewById(R.id.confirm_btn).performClick();
        assertEquals("姓名限制为2-5个汉字", ShadowToast.getTextOfLatestToast());
        name.setText("王晓明");
        edit.findViewById(R.id.confirm_btn).performClick();
        MessagingSessions.waitFor(() -> storeHas("\"roleId\":\"201\",\"roleType\":\"2\",\"accountId\":\"10001\",\"name\":\"王晓明\""));
        assertTrue(storeHas("\"roleId\":\"201\",\"roleType\":\"2\",\"accountId\":\"10001\",\"name\":\"王晓明\""));
    }

    private static int position(ListView list, int classId) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof MyClass && ((MyClass) rows.getItem(i)).getId() == classId) return i;
        return -1;
    }

    private static int pupil(GridView grid, String name) {
        ListAdapter a = grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i) instanceof Student && name.equals(((Student) a.getItem(i)).getFullname())) return i;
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
