/*
 * Checks which learning records open a detail page. A record posted without a test paper id must
 * show a toast and start nothing. A 练一练 submission made with the pid taken from its question page
 * must open a WebView whose page reports the score. Forms are posted with
 * LearningRecordTest.postForm, the way the test page would send them.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A finished test of the phonics screen (练一练) has a detail page in the learning records; a record with no test paper has none. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class LearningRecordDetailTest {

    @Test
    public void testRecordOpensItsDetail() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        LearningRecordTest.postForm("ttl/record/submit.do", "oid=202&q601=" + URLEncoder.encode("苹果", "UTF-8"));   // no test paper
        String page = LearningRecordTest.postForm("ttl/pronounce/question.do", "pid=1&type=3&oid=202&otype=2");          // 练一练 of letter a
        // The question page carries its paper id in a hidden pid field; the submission must send
        // it back for a detail to exist.
        Matcher pid = Pattern.compile("name=\"pid\" value=\"(\\d+)\"").matcher(page);
        assertTrue(pid.find());
        // Two answers with usedTime 30; the detail page later reports one right, one wrong and 30
        // seconds.
        LearningRecordTest.postForm("ttl/record/submit.do", "pid=" + pid.group(1) + "&oid=202&title=" + URLEncoder.encode("练一练", "UTF-8")
                + "&q601=" + URLEncoder.encode("苹果", "UTF-8") + "&q602=" + URLEncoder.encode("橙子", "UTF-8") + "&usedTime=30");

        LearningRecordStuActivity records = Robolectric.buildActivity(LearningRecordStuActivity.class).setup().get();
        ListView list = records.findViewById(R.id.pullListView);
        // More than one row means both submissions are listed before any row is clicked.
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 1);                                  // the record with no test paper
        assertEquals("该记录为非试卷类作业,不能查看详情", ShadowToast.getTextOfLatestToast());
        // The toast row must not start any activity.
        assertNull(shadowOf(records).getNextStartedActivity());

        list.performItemClick(null, 0, 0);                                  // the newest: 练一练
        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals("练一练", open.getStringExtra("title"));
        LearningRecordStuDetailActivity detail = Robolectric.buildActivity(LearningRecordStuDetailActivity.class, open).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("ttl/record/studyDetail.do?recordId=" + open.getStringExtra("recordId")));
        // The part from "ttl/" on is posted again with an empty body, since postForm adds the base
        // itself.
        String shown = LearningRecordTest.postForm(url.substring(url.indexOf("ttl/")), "");
        // One right out of two gives the score of 50.
        assertTrue(shown, shown.contains("答对 1 题，答错 1 题，得分 50，用时 30 秒"));
    }
}
