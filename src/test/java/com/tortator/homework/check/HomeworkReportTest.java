/*
 * A paper homework is assigned to two classes, and a pupil of the first class submits it with one
 * wrong answer. The test checks that the statistics screen names that class and that the server
 * report for that class shows the score and the wrong question, but not the other class's pupils.
 * It then checks that the error page's bridge call opens the question's explanation. A second test
 * records every MediaPlayer created while the statistics screen is open and checks that all of
 * them are released when it is destroyed.
 */
package com.tortator.homework.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.toserver.EnglishRequestToServer;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * A paper homework to a class, done by its student with one wrong answer: the teacher's report of that class gives
 * the score and the wrong question, whose explanation the report's page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeworkReportTest {

    @Test
    public void classReportShowsScoreAndWrongQuestion() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        EnglishRequestToServer server = new EnglishRequestToServer();
        // Assigning paper 801 to classes 11 and 12 gives a second class whose pupils the first
        // class's report must leave out.
        server.doPost("ttl/homework/add", "jsonInfo", "{'operatorId':'101','operatorType':'1','msg':'试卷报告','deadline':'2030-01-01 00:00:00','schedule':'',"
                + "'classIds':'11,12','groupIds':'','studentIds':'','wordReadIds':'','wordEToEIds':'','wordCToEIds':'','lessonReadIds':'','lessonRecitalIds':'',"
                + "'phraseDictationIds':'','paperIds':'801'}");
        // Found as teacher 101 for class 11. Entry 0 is the homework just added, which the
        // description check confirms.
        JSONObject hw = new JSONObject(server.doPost("ttl/homework/find", "jsonInfo",
                "{'classId':'11','operatorId':'101','operatorType':'1','pageSize':'10','lastCount':'0','groupId':'','isSchedule':'0'}")).getJSONArray("homeworks").getJSONObject(0);
        assertEquals("试卷报告", hw.getString("description"));
        // Only the named pupil of class 11 submits. Three answers with one wrong must score 66.
        JSONArray submitters = new JSONObject(server.doPost("ttl/homework/queryHomeWorkDetail", "jsonInfo", "{'workId':'" + hw.getString("homeworkId") + "'}")).getJSONArray("submitterList");
        for (int i = 0; i < submitters.length(); i++)
            if ("王小明".equals(submitters.getJSONObject(i).getString("name")))        // the paper page's form: orange answered wrong
                assertTrue(EnglishSession.fetch("https://api.example/mobileservice/ttl/homework/submit.do", "sid=" + submitters.getJSONObject(i).getString("id") + "&q601=apple&q602=banana&q603=lemon").contains("得分 66"));

        // Holds only the id and type of the found homework, the fields the statistics screen reads
        // from its "homework" extra.
        HomeworkBean bean = new HomeworkBean();              // as the submitters screen's 统计 hands it on
        bean.setHomeworkId(hw.getString("homeworkId"));
        bean.setType(hw.getInt("type"));
        HomeWorkStatisticsActivity stats = Robolectric.buildActivity(HomeWorkStatisticsActivity.class, new Intent().putExtra("homework", bean)).setup().get();
        TextView cls = stats.findViewById(R.id.imgBtnTopBarRight);
        EnglishSession.waitFor(() -> cls.getText().length() > 0);
        // The title shows the first class, whose report is fetched below.
        assertEquals("一年级1班", cls.getText().toString());

        // The first class's wId from queryClassAndGroup is what the screen posts for its report
        // page. Fetching the report with it checks the content the screen would show.
        String wid = new JSONObject(server.doPost("ttl/homework/queryClassAndGroup", "jsonInfo", "{'wid':'" + bean.getHomeworkId() + "'}"))
                .getJSONArray("classes").getJSONObject(0).getString("wId");          // what the screen posts for its first class
        String report = EnglishSession.fetch("https://short.homework-portal.example/mobileservice/ttl/homework/teacher/report.do", "wid=" + wid);
        // The wrong question must appear as a link that calls getQlbExplain('603') through the
        // page's Android bridge.
        assertTrue(report, report.contains("王小明：得分 66") && report.contains("Android.getQlbExplain('603')"));
        assertFalse(report, report.contains("李小红"));                           // the other class's pupil

        // Page 1 of the statistics pager is the error fragment. Its bridge is called directly, as
        // the report's link would call it.
        HomeWorkStatisticsErrorFragment errors = (HomeWorkStatisticsErrorFragment) ((MyFragmentPagerAdapter) ((ViewPager) stats.findViewById(R.id.vPager)).getAdapter()).getItem(1);
        ((HomeWorkStatisticsErrorFragment.WebAppInterface) shadowOf((WebView) errors.getView().findViewById(R.id.webview)).getJavascriptInterface("Android")).getQlbExplain("603");
        // The explanation screen is started through the fragment's host, so the Intent is read
        // from the activity's shadow.
        Intent explain = shadowOf(stats).getNextStartedActivity();
        assertEquals("603", explain.getStringExtra("qlbid"));
        Robolectric.buildActivity(QuestionExplainActivity.class, explain).setup();                  // opens on the explanation
        // The explanation for question 603 is headed with its right answer.
        assertTrue(EnglishSession.fetch("https://short.app-host.example/mobileservice/ttl/homework/camp/school/explain.do", "qlbId=603").contains("<h3>orange</h3>"));
    }

    @Test
    public void leavingTheReportReleasesItsPlayers() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        // The listener records every MediaPlayer created from here on, including those the report
        // pages create.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        HomeworkBean bean = new HomeworkBean();
        bean.setHomeworkId("1");
        bean.setType(1);
        org.robolectric.android.controller.ActivityController<HomeWorkStatisticsActivity> screen =
                Robolectric.buildActivity(HomeWorkStatisticsActivity.class, new Intent().putExtra("homework", bean)).setup();
        EnglishSession.waitFor(() -> !players.isEmpty());                                // each report page's player for calls
        // Without at least one player, the END check below would pass on an empty list.
        assertFalse(players.isEmpty());
        screen.pause().stop().destroy();
        for (android.media.MediaPlayer p : players)
            assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }
}
