package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A small test done on its page (the form the page posts) shows up in the learning records; its wrong word in the notebook page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class LearningRecordTest {

    /** What the test page's form sends when the student answers and taps 提交. */
    static String postForm(String path, String form) throws Exception {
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
        String page = postForm("ttl/pronounce/question.do", "pid=0&type=1&oid=202&otype=2");
        assertTrue(page.contains("name=\"q601\""));
        String result = postForm("ttl/record/submit.do", "oid=202&title=" + URLEncoder.encode("小测试", "UTF-8")
                + "&q601=" + URLEncoder.encode("苹果", "UTF-8") + "&q602=" + URLEncoder.encode("苹果", "UTF-8"));
        assertTrue(result.contains("得分 50"));

        LearningRecordStuActivity a = Robolectric.buildActivity(LearningRecordStuActivity.class).setup().get();
        ListView list = a.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小测试", ((TextView) row.findViewById(R.id.txt_record_title)).getText().toString());

        String wrong = postForm("ttl/record/wrong.do?roleId=202", "");
        assertTrue(wrong.contains("banana"));
    }
}
