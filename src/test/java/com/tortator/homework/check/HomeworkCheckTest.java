/*
 * An end-to-end check of the English dictation homework. The teacher adds it through the server
 * API, and the student's copy is found and submitted through a plain HTTP form post. The test then
 * walks the teacher's screens: the published tab opens the submitters screen, and its 统计 button
 * opens the statistics screen. Each screen is built from the Intent the previous one started, and
 * waitFor covers the data each loads in the background. A second test checks that playing audio on
 * the check page registers one phone-state receiver and that destroying the page removes it.
 */
package com.tortator.homework.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.toserver.EnglishRequestToServer;
import com.zalterix.moments.activity.homework.HomeWorkPublishedFragmentActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A student hands in a dictation; the teacher's English homework tab opens its submitters (one done) and its statistics by class. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeworkCheckTest {

    @Test
    public void teacherChecksDictation() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        EnglishRequestToServer server = new EnglishRequestToServer();
        // Words 601 and 602 go in wordEToEIds, and every other id list is empty, so the dictation
        // asks exactly these two words. The class id is 11.
        assertEquals("success", new JSONObject(server.doPost("ttl/homework/add", "jsonInfo",
                "{'operatorId':'101','operatorType':'1','msg':'检查听写','deadline':'2030-01-01 00:00:00','schedule':'','classIds':'11',"
                        + "'groupIds':'','studentIds':'','wordReadIds':'','wordEToEIds':'601,602','wordCToEIds':'','lessonReadIds':'',"
                        + "'lessonRecitalIds':'','phraseDictationIds':'','paperIds':''}")).getString("result"));
        // Queried with operator 201 and type 2, the first homework is the one just added. Its
        // hwstuId names that pupil's copy, and the form posts it as sid.
        String hwstu = new JSONObject(server.doPost("ttl/homework/find", "jsonInfo", "{'operatorId':'201','operatorType':'2','pageSize':'10','lastCount':'0'}"))
                .getJSONArray("homeworks").getJSONObject(0).getString("hwstuId");
        // The form goes straight to the submit endpoint over HttpURLConnection rather than through
        // the app's request helper, the way the web page itself would post it.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/mobileservice/ttl/homework/submit.do").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("sid=" + hwstu + "&q601=apple&q602=banana").getBytes("UTF-8"));      // the student's dictation page form
        }
        // Both words answered as asked, so the page reports a full score of 100.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("得分 100"));

        HomeWorkPublishedFragmentActivity tab = Robolectric.buildActivity(HomeWorkPublishedFragmentActivity.class, new Intent().putExtra("Right", 1)).setup().get();
        ViewPager pager = tab.findViewById(R.id.vPager);
        // Page 1 of the pager holds the published-homework list. Its fragment's view already
        // exists because setup laid the pager out.
        ListView list = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Building row 0 through the adapter gives a clickable row without waiting for the
        // ListView to lay it out.
        View row = list.getAdapter().getView(0, null, list);                   // newest first
        row.findViewById(104).performClick();
        // The click starts the submitters screen, carrying a HomeworkBean under HomeWorkId. This
        // dictation is expected to have type 3.
        Intent open = shadowOf(tab).getNextStartedActivity();
        HomeworkBean hw = (HomeworkBean) open.getExtras().getSerializable("HomeWorkId");
        assertEquals(3, hw.getType());

        HomeWorkSubmitterFragmentActivity submitters = Robolectric.buildActivity(HomeWorkSubmitterFragmentActivity.class, open).setup().get();
        TextView done = submitters.findViewById(R.id.txt_completecount);
        // The completed count comes from the server, so the test waits until the text is set.
        EnglishSession.waitFor(() -> done.getText().length() > 0);
        assertEquals("完成人数:1人", done.getText().toString());

        submitters.findViewById(R.id.btnTopBarRight).performClick();            // 统计
        // Built from the Intent 统计 started, so the statistics screen gets the same homework
        // extras.
        HomeWorkStatisticsActivity stats = Robolectric.buildActivity(HomeWorkStatisticsActivity.class, shadowOf(submitters).getNextStartedActivity()).setup().get();
        TextView cls = stats.findViewById(R.id.imgBtnTopBarRight);
        // The top-right view shows the class name once the classes are loaded.
        EnglishSession.waitFor(() -> cls.getText().length() > 0);
        assertTrue(cls.getText().length() > 0);
    }

    @Test
    public void firstAudioReplacesThePhoneReceiver() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        Intent call = new Intent("android.intent.action.PHONE_STATE");
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // Counting first keeps receivers registered elsewhere in the app from affecting the check.
        int before = app.getReceiversForIntent(call).size();
        org.robolectric.android.controller.ActivityController<CheckTestActivity> screen = Robolectric.buildActivity(CheckTestActivity.class,
                new Intent().putExtra("HomeWorkId", "1").putExtra("HomeWorkStudentId", "1")).setup();
        android.webkit.WebView web = screen.get().findViewById(R.id.webview);
        ((CheckTestActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).playAudio("https://files.example/a.mp3");
        assertEquals(before + 1, app.getReceiversForIntent(call).size());        // one receiver listens to calls, not two
        screen.pause().stop().destroy();
        // Destroying the screen must unregister it, bringing the count back to where it started.
        assertEquals(before, app.getReceiversForIntent(call).size());
    }
}
