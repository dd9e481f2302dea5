/*
 * Submits small tests by posting the forms their pages would send, then checks the app's record
 * list, the wrong-word page and deletion. The submissions and the list share one store, so a
 * record posted here appears in LearningRecordStuActivity after its load, newest first. postForm
 * is also used by LearningRecordDetailTest in this package.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.testsupport.StandIn;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A small test done on its page (the form the page posts) shows up in the learning records, its wrong word in the notebook page; a record deleted from the list leaves the store. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class LearningRecordTest {

    /** What the test page's form sends when the student answers and taps 提交. */
    static String postForm(String path, String form) throws Exception {
        // The path is appended to a fixed base, and the request is always a POST, even with an
        // empty form.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/mobileservice/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void finishedTestIsListed() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        String page = postForm("ttl/pronounce/question.do", "pid=0&type=1&oid=202&otype=2");     // the alphabet's 小测试
        // The page must contain the question field the form below answers.
        assertTrue(page.contains("name=\"qAa\""));
        // Two answers are sent; the result page must report a score of 50.
        String result = postForm("ttl/record/submit.do", "oid=202&title=" + URLEncoder.encode("小测试", "UTF-8")
                + "&q601=" + URLEncoder.encode("苹果", "UTF-8") + "&q602=" + URLEncoder.encode("苹果", "UTF-8"));
        assertTrue(result.contains("得分 50"));

        LearningRecordStuActivity a = Robolectric.buildActivity(LearningRecordStuActivity.class).setup().get();
        ListView list = a.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);                    // newest first
        assertEquals("小测试", ((TextView) row.findViewById(R.id.txt_record_title)).getText().toString());

        // The role id goes in the query and the body is empty; the wrong word from the submission
        // must appear.
        String wrong = postForm("ttl/record/wrong.do?roleId=202", "");
        assertTrue(wrong.contains("banana"));
    }

    @Test
    public void recordIsDeleted() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        // The nanoTime suffix keeps the title unique, so the store check below cannot match a
        // record from another test.
        String title = "删除测试" + System.nanoTime();
        postForm("ttl/record/submit.do", "oid=202&title=" + URLEncoder.encode(title, "UTF-8") + "&q601=" + URLEncoder.encode("苹果", "UTF-8"));
        LearningRecordStuActivity a = Robolectric.buildActivity(LearningRecordStuActivity.class).setup().get();
        ListView list = a.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int before = list.getAdapter().getCount();
        View row = list.getAdapter().getView(0, null, list);                    // newest first: this one
        assertEquals(title, ((TextView) row.findViewById(R.id.txt_record_title)).getText().toString());
        // Deleting first asks for confirmation in an AlertDialog.
        row.findViewById(R.id.txt_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Button ok = ask.getButton(DialogInterface.BUTTON_POSITIVE);
        // Takes the positive button unless its text is not 确定; otherwise the negative button is
        // used as the confirm button.
        if (!"确定".contentEquals(ok.getText())) ok = ask.getButton(DialogInterface.BUTTON_NEGATIVE);
        ok.performClick();
        // The list reloads after the delete, so the test waits for the count to drop by one.
        EnglishSession.waitFor(() -> list.getAdapter().getCount() == before - 1);
        assertEquals(before - 1, list.getAdapter().getCount());
        // The record must also be gone from the store itself, not just from the list.
        assertFalse(StandIn.get("/standin/store").contains(title));
    }
}
