/*
 * Drives the student's practice list under Robolectric with a paused looper: a student logs in,
 * the compose activity opens with a type extra, the test waits until the list shows a real paper,
 * and then it clicks the first row. The captured intent is checked. In the first test it is also
 * built into the paper-doing activity, whose WebView URL and bar title must match the extras the
 * list put on the intent.
 */
package com.tortator.testcompose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.app.activity.chat.MessagingSessions;
import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.testpaper.TestPaperStuDoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The student's comprehensive and lesson practices list the school's papers of their kind; a paper opens on its page to be done. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class StudentPaperTest {

    @Test
    public void openPaperToDo() throws Exception {
        // Role id 202 is the value that the paper URL must later carry as roleId.
        EnglishSession.login("13800000002", "123456", "202");
        Intent open = new Intent().putExtra("Type", 10008);            // as the English home screen opens 综合练习
        TestPaperComposeActivity a = Robolectric.buildActivity(TestPaperComposeActivity.class, open).setup().get();
        // The list fills asynchronously, so the first row is polled instead of being read right
        // after setup.
        EnglishSession.waitFor(() -> {
            ListView l = a.findViewById(R.id.pullListView);
            return l != null && MessagingSessions.firstRow(l) != null;   // a paper, not the "no data" row
        });
        ListView list = a.findViewById(R.id.pullListView);
        // Clicking position 0 with a null view goes straight to the list's item click listener,
        // and the started intent is read from the shadow rather than launched.
        list.performItemClick(null, 0, 0);
        Intent doIt = shadowOf(a).getNextStartedActivity();
        assertEquals(TestPaperStuDoActivity.class.getName(), doIt.getComponent().getClassName());
        // The lntp extra must reappear as the lntp query value of the page URL.
        assertEquals("1", doIt.getStringExtra("lntp"));
        String title = doIt.getStringExtra("TopicTitle");
        // The doing activity is built from the captured intent, so it reads the same extras. The
        // URL check concatenates TopicId into the query whatever type it was stored as.
        TestPaperStuDoActivity paper = Robolectric.buildActivity(TestPaperStuDoActivity.class, doIt).setup().get();
        String url = shadowOf((WebView) paper.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("ttl/test/testPaper.do?topicId=" + doIt.getExtras().get("TopicId") + "&roleId=202&roleType=2&lntp=1"));
        // The bar title must equal the TopicTitle the list passed.
        assertEquals(title, ((com.app.widget.TopNavigationBar) paper.findViewById(R.id.topNavigationBar)).getTitleTextView().getText().toString());
    }

    @Test
    public void lessonPracticeListsLessonPaper() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        Intent open = new Intent().putExtra("Type", 10007);            // as the English tests screen opens 限时练习 (课时练习)
        TestPaperComposeActivity a = Robolectric.buildActivity(TestPaperComposeActivity.class, open).setup().get();
        EnglishSession.waitFor(() -> {
            ListView l = a.findViewById(R.id.pullListView);
            return l != null && MessagingSessions.firstRow(l) != null;
        });
        ((ListView) a.findViewById(R.id.pullListView)).performItemClick(null, 0, 0);
        Intent doIt = shadowOf(a).getNextStartedActivity();
        // String.valueOf accepts TopicId whether the list stored it as an int or a string; this
        // test also fixes the first lesson paper's id and title.
        assertEquals("801", String.valueOf(doIt.getExtras().get("TopicId")));
        assertEquals("Unit 1 课时练习", doIt.getStringExtra("TopicTitle"));
    }
}
