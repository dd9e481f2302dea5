/*
 * Walks the head-teacher flow from MyClassActivity's class list into StuManageActivity's pupil
 * grid: a rename that must pass the 2-5 Chinese-character check, and a removal behind a
 * confirmation dialog. Each test resets the store with fresh, adds a pupil to class 11 and logs in
 * as role 101, in that order, before building any activity. The intent captured from the class
 * click is what builds StuManageActivity. position and pupil scan an adapter for a class or pupil
 * id and return -1 when it is absent, which the waits treat as not loaded yet; name reads a
 * pupil's name back from the store's roles array.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My class: the head teacher of class 11 opens it from the class list and renames a new pupil (names must be 2-5 Chinese characters). */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeMyClassTest {
    @Test
    public void headTeacherRenamesAPupil() throws Exception {
        com.zalterix.moments.ClassLifeSession.fresh();
        // newPupil returns an array, and element 1 is the role id that the grid lookups and the
        // store lookups below match on.
        String pupilId = com.zalterix.moments.ClassLifeSession.newPupil("11", "郑小北")[1];
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        MyClassActivity classes = Robolectric.buildActivity(MyClassActivity.class).setup().get();
        ListView list = (ListView) classes.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> position(list, 11) >= 0);
        // The header count is added to the row index that position found: with one header view and
        // class 11 at row 0, the click goes to list position 1.
        list.performItemClick(null, position(list, 11) + list.getHeaderViewsCount(), 0);
        // The started intent is only captured, not launched; it carries the chosen class under
        // MyClass and builds StuManageActivity next.
        Intent open = shadowOf(classes).getNextStartedActivity();
        assertEquals(11, ((MyClass) open.getSerializableExtra("MyClass")).getId());

        StuManageActivity manage = Robolectric.buildActivity(StuManageActivity.class, open).setup().get();
        GridView grid = (GridView) manage.findViewById(R.id.grid_view_stu);
        MessagingSessions.waitFor(() -> pupil(grid, pupilId) >= 0);
        assertEquals("郑小北", ((Student) grid.getAdapter().getItem(pupil(grid, pupilId))).getFullname());
        grid.performItemClick(null, pupil(grid, pupilId), 0);
        // Tapping the pupil opens an action dialog, and the item is picked by its text 编辑; the
        // edit dialog then becomes the latest dialog.
        com.zalterix.moments.ClassLifeSession.click(ShadowDialog.getLatestDialog(), "编辑");
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = (EditText) edit.findViewById(R.id.edt_name);
        // Latin letters fail the 2-5 Chinese-character rule, so confirming only shows the toast
        // and leaves the stored name alone.
        name.setText("Tom");
        edit.findViewById(R.id.confirm_btn).performClick();
        assertEquals("姓名限制为2-5个汉字", ShadowToast.getTextOfLatestToast());
        // Three Chinese characters fall inside the 2-5 range, so this confirm is accepted and the
        // store is updated.
        name.setText("王晓明");
        edit.findViewById(R.id.confirm_btn).performClick();
        MessagingSessions.waitFor(() -> "王晓明".equals(name(pupilId)));
        assertEquals("王晓明", name(pupilId));
    }

    @Test
    public void headTeacherTakesAPupilOutOfTheClass() throws Exception {
        com.zalterix.moments.ClassLifeSession.fresh();
        String pupilId = com.zalterix.moments.ClassLifeSession.newPupil("11", "冯小南")[1];
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        MyClassActivity classes = Robolectric.buildActivity(MyClassActivity.class).setup().get();
        ListView list = (ListView) classes.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> position(list, 11) >= 0);
        list.performItemClick(null, position(list, 11) + list.getHeaderViewsCount(), 0);
        StuManageActivity manage = Robolectric.buildActivity(StuManageActivity.class, shadowOf(classes).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) manage.findViewById(R.id.grid_view_stu);
        MessagingSessions.waitFor(() -> pupil(grid, pupilId) >= 0);
        grid.performItemClick(null, pupil(grid, pupilId), 0);
        com.zalterix.moments.ClassLifeSession.click(ShadowDialog.getLatestDialog(), "删除");
        android.app.AlertDialog sure = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation message embeds the pupil's full name given to newPupil.
        assertEquals("您确认删除冯小南同学么？", shadowOf(sure).getMessage().toString());
        sure.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        MessagingSessions.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The same grid reference is checked, so its adapter must have dropped the pupil after the
        // toast.
        assertEquals(-1, pupil(grid, pupilId));
        // The role record is still found but its classIds is empty, so taking a pupil out detaches
        // it from the class and keeps the role.
        assertEquals("[]", com.zalterix.moments.ClassLifeSession.find(com.zalterix.moments.ClassLifeSession.store().getJSONArray("roles"), "roleId", pupilId)
                .getJSONArray("classIds").toString());
    }

    /**
     * Returns the adapter row of the class with this id, or -1; a null adapter ends the loop at
     * once and rows that are not MyClass are skipped.
     */
    private static int position(ListView list, int classId) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof MyClass && ((MyClass) rows.getItem(i)).getId() == classId) return i;
        return -1;
    }

    /**
     * Pupil ids are strings and are compared with equals against Student.getId; -1 when the grid
     * has no adapter yet or no such pupil.
     */
    private static int pupil(GridView grid, String roleId) {
        ListAdapter a = grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i) instanceof Student && roleId.equals(((Student) a.getItem(i)).getId())) return i;
        return -1;
    }

    /**
     * The JSON lookups throw checked exceptions, which are rethrown as AssertionError so that name
     * can be called inside the waitFor lambda.
     */
    private static String name(String roleId) {
        try {
            return com.zalterix.moments.ClassLifeSession.find(com.zalterix.moments.ClassLifeSession.store().getJSONArray("roles"), "roleId", roleId).getString("name");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
