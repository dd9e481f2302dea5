/*
 * Drives AddStuActivity's add button through a logged-in session. An empty name and a non-Chinese
 * name are each refused with a toast, a valid name and phone are saved, and adding the same
 * student again is refused while the screen stays open. Each later press first waits out the
 * button's lock.
 */
package com.altavio.frm.youxuetongs.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The head teacher adds a student from the contacts tab (no ClassId extra: the teacher's own class). */
@RunWith(RobolectricTestRunner.class)
public class MessagingAddStudentTest {
    @Test
    public void formChecksThenSavesIntoTheClass() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        AddStuActivity a = Robolectric.buildActivity(AddStuActivity.class).setup().get();
        EditText name = (EditText) a.findViewById(R.id.edt_name), phone = (EditText) a.findViewById(R.id.edt_phone);

        // With both fields empty, the name check answers first.
        a.findViewById(R.id.txt_add).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        name.setText("Tom");
        // A Latin name fails the name rule, so it gets a different toast from the empty case.
        a.findViewById(R.id.txt_add).performClick();
        assertEquals("姓名限制为2-5个汉字", ShadowToast.getTextOfLatestToast());

        name.setText("赵小刚");
        phone.setText("13800000099");
        Thread.sleep(2100);                     // a second press within 2 s is refused
        a.findViewById(R.id.txt_add).performClick();
        // Saving goes through a request, so the test polls until the success toast appears.
        MessagingSessions.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A successful add clears the name field for the next entry.
        assertEquals("", name.getText().toString());
        String store = StandIn.get("/standin/store");
        // The saved record carries school 1 and class 11; with no ClassId extra, the class comes
        // from the session.
        assertTrue(store.contains("\"name\":\"赵小刚\",\"schoolId\":\"1\",\"classIds\":[\"11\"]"));

        name.setText("赵小刚");
        phone.setText("13800000099");
        // Same wait again before the duplicate attempt.
        Thread.sleep(2100);
        a.findViewById(R.id.txt_add).performClick();
        MessagingSessions.waitFor(() -> "该学生已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该学生已存在", ShadowToast.getTextOfLatestToast());
        // A refused duplicate leaves the activity open.
        assertFalse(a.isFinishing());
    }
}
