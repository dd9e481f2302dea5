/*
 * Covers changing class. The first test makes a new pupil in class 12 and types a short phone to
 * get the validation toast. It then types the teacher's full phone and picks entry 1 of the
 * popup's class list. The second test starts the confirm screen directly with class id 11, as a
 * scan would. Both then read the role's classIds from the store. The third taps the bar's scan
 * button and feeds back a scan result whose class id contains a d, expecting that id to be passed
 * on unchanged.
 */
package com.zalterix.moments.activity.resetGradeClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Change class: a pupil of class 12 types the teacher's phone, picks class 11 of the teacher's two classes and is moved. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeChangeClassTest {
    @Test
    public void pupilPicksOneOfTheTeachersClasses() throws Exception {
        com.zalterix.moments.ClassLifeSession.fresh();
        // newPupil's result is used as phone at index 0 and roleId at index 1.
        String[] pupil = com.zalterix.moments.ClassLifeSession.newPupil("12", "孙小溪");
        com.zalterix.moments.ClassLifeSession.login(pupil[0], "123456", pupil[1]);
        ResetGradeClassActivity change = Robolectric.buildActivity(ResetGradeClassActivity.class).setup().get();
        EditText phone = (EditText) change.findViewById(R.id.edt_phone);
        // A seven-digit number is rejected at once; the toast is checked without any wait.
        phone.setText("1380000");
        change.findViewById(R.id.tv_start).performClick();
        assertEquals("请输入正确的手机号或班级码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        change.findViewById(R.id.tv_start).performClick();
        // The class popup only appears after the teacher's classes load, so the test polls for a
        // popup window.
        MessagingSessions.waitFor(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pick = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView classes = list(pick.getContentView());
        // Entry 1 is the other class. After the click the store must list only class 11 for the
        // role, so the move replaces class 12 instead of adding to it.
        assertEquals("一年级1班", classes.getAdapter().getItem(1));
        classes.performItemClick(null, 1, 1);
        MessagingSessions.waitFor(() -> "调班成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("调班成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"11\"]", classes(pupil[1]));
    }

    @Test
    public void scannedClassCardShowsTheClassAndJoinsIt() throws Exception {
        com.zalterix.moments.ClassLifeSession.fresh();
        String[] pupil = com.zalterix.moments.ClassLifeSession.newPupil("12", "钱小川");
        com.zalterix.moments.ClassLifeSession.login(pupil[0], "123456", pupil[1]);
        android.content.Intent scanned = new android.content.Intent(com.app.core.MyApplication.getInstance(), ResetGradeClassSureActivity.class)
                .putExtra("classId", "11");                                  // what the scan of class 11's card yields
        ResetGradeClassSureActivity sure = Robolectric.buildActivity(ResetGradeClassSureActivity.class, scanned).setup().get();
        android.widget.TextView name = (android.widget.TextView) sure.findViewById(R.id.txt_class_name);
        // The class name arrives from a load keyed on the classId extra, hence the wait before the
        // school name is read.
        MessagingSessions.waitFor(() -> "一年级1班".contentEquals(name.getText()));
        assertEquals("阳光实验小学", ((android.widget.TextView) sure.findViewById(R.id.txt_school_name)).getText().toString());
        com.zalterix.moments.ClassLifeSession.click(sure.getWindow().getDecorView(), "确认加入");
        MessagingSessions.waitFor(() -> "调班成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"11\"]", classes(pupil[1]));
    }

    /** A scanned change-class card passes its whole class id on, also one that holds a "d". */
    @Test
    public void scannedClassIdWithADIsPassedWhole() throws Exception {
        com.zalterix.moments.ClassLifeSession.fresh();
        com.zalterix.moments.ClassLifeSession.login("13800000002", "123456", "202");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ResetGradeClassActivity change = Robolectric.buildActivity(ResetGradeClassActivity.class).setup().get();
        ((com.app.widget.TopNavigationBar) change.findViewById(R.id.topNavigationBar)).getRightImageButton().performClick();
        android.content.Intent scan = org.robolectric.Shadows.shadowOf(change).getNextStartedActivity();
        // The scan activity is not run; its result is injected with the scanned URL in the result
        // extra.
        org.robolectric.Shadows.shadowOf(change).receiveResult(scan, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("result", "https://short.school.example/mobileservice/student/changebegin.do?classId=5d0e"));
        // The next started activity must carry the class id taken from the URL's query, 5d0e in
        // full, with nothing cut at the d.
        assertEquals("5d0e", org.robolectric.Shadows.shadowOf(change).getNextStartedActivity().getStringExtra("classId"));
    }

    /**
     * Returns the role's classIds as JSON text, so the comparisons with ["11"] require an array of
     * strings.
     */
    private static String classes(String roleId) throws Exception {
        return com.zalterix.moments.ClassLifeSession.find(com.zalterix.moments.ClassLifeSession.store().getJSONArray("roles"), "roleId", roleId).getJSONArray("classIds").toString();
    }

    /**
     * Searches depth-first and returns the first ListView in child order, or null when the tree
     * has none.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
