/*
 * Logged in as role 101, it reads the composed-paper count on the 选题组卷 screen and posts the
 * compose page's form directly. A freshly built screen must then count exactly one more paper. It
 * then clicks the 名校真题 row and checks the started intent's target class and its Type extra.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.testcompose.TestPaperComposeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.net.URLEncoder;

/** The teacher's 选题组卷: the count of papers the teacher composed grows with a paper composed on the compose page; its rows open the paper lists. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class TopicTestPaperTest {

    /**
     * Each call builds a new screen so that the count is reloaded, then waits for the
     * asynchronously filled text; parseInt throws if that text is not a plain integer.
     */
    private static int composed() throws Exception {
        TopicTestPaperActivity a = Robolectric.buildActivity(TopicTestPaperActivity.class).setup().get();
        TextView count = a.findViewById(R.id.txt_combined_papers_count);
        EnglishSession.waitFor(() -> count.getText().length() > 0);
        return Integer.parseInt(count.getText().toString());
    }

    @Test
    public void composedPaperIsCounted() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        int before = composed();
        // Posting the form directly produces the same server change the compose screen would,
        // without driving that screen.
        LearningRecordTest.postForm("tpcompose/addPaper.do", "roleId=101&title=" + URLEncoder.encode("第一单元小测", "UTF-8") + "&unitId=1");   // the compose page's form
        assertEquals(before + 1, composed());

        TopicTestPaperActivity a = Robolectric.buildActivity(TopicTestPaperActivity.class).setup().get();
        a.findViewById(R.id.ly_elite_school_questions).performClick();     // 名校真题
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TestPaperComposeActivity.class.getName(), open.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing Type extra fails this check instead of passing
        // unnoticed.
        assertEquals(10009, open.getIntExtra("Type", 0));
    }
}
