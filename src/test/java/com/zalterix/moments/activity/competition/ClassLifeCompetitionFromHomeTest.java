package com.zalterix.moments.activity.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.activity.chat.MessagingSessions;
import com.app.widget.TopNavigationBar;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.tortator.competition.CompetitionDoActivity;
import com.tortator.competition.WebAppInterface;
import com.zalterix.moments.ClassLifeSession;
import com.zalterix.moments.activity.web.CommonAppInterface;
import com.zalterix.moments.activity.web.CompetitionDetailDoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Competitions from the home menu's 活动: a parent takes part in stage competition 731 (我要参加, its stages, a stage's answers), a teacher
 * opens the class ranking of 733 (results only: isShow 0, isShowClassRank 1), and a parent opens the praise ranking and
 * praise scores of praise competition 734 (type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeCompetitionFromHomeTest {
    private static final String P = "com.zalterix.moments.activity.competition.";

    @Test
    public void parentTakesPartAndSeesTheStages() throws Exception {
        CompetitionDetailDoActivity detail = detail("13800000002", "202", 731);
        TopNavigationBar bar = detail.findViewById(R.id.topNavigationBar);
        assertEquals("我要参加", bar.getRightButton().getText().toString());
        bar.getRightButton().performClick();
        MessagingSessions.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent mine = shadowOf(detail).getNextStartedActivity();
        assertEquals(CompetitionStudentActivity.class.getName(), mine.getComponent().getClassName());
        CompetitionStudentActivity stages = Robolectric.buildActivity(CompetitionStudentActivity.class, mine).setup().get();
        ListView rows = stages.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> MessagingSessions.rows(rows) != null && MessagingSessions.rows(rows).getCount() == 2);
        ScheduleStuBean first = (ScheduleStuBean) MessagingSessions.rows(rows).getItem(0);
        assertEquals("自我介绍", first.getTitle());
        assertEquals(90.0, first.getScore(), 0.01);

        ServicesSession.forgetStarted(stages);
        rows.performItemClick(null, 0, 0);                                         // the stage: its test page
        MessagingSessions.waitFor(() -> shadowOf(stages).peekNextStartedActivity() != null);
        CompetitionDoActivity page = Robolectric.buildActivity(CompetitionDoActivity.class, shadowOf(stages).getNextStartedActivity()).setup().get();
        WebAppInterface bridge = (WebAppInterface) shadowOf(ClassLifeCompetitionDetailTest.first(page.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("Android");
        JSONObject paper = new JSONObject(bridge.getCompetitionContent());        // what competition_stu.html shows, and its form's answers
        StringBuilder form = new StringBuilder("stageId=" + paper.getString("stageId") + "&roleId=" + bridge.getRoleId());
        for (int i = 0; i < paper.getJSONArray("questions").length(); i++) {
            JSONObject q = paper.getJSONArray("questions").getJSONObject(i);
            assertTrue(q.toString(), q.getJSONArray("options").length() > 1);      // several options to choose from
            form.append("&q").append(q.getString("id")).append('=').append(URLEncoder.encode(q.getString("answer"), "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(bridge.getBaseUrl() + "/activity/submitEngActTestTopic.do").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        assertTrue(new String(post.getInputStream().readAllBytes(), "UTF-8").contains("提交成功，得分 100"));
        assertTrue(ClassLifeSession.storeHas("\"activityId\":\"731\",\"stageId\":\"73111\",\"roleId\":\"202\",\"score\":100"));
    }

    @Test
    public void teacherOpensTheClassRankingOfAResultsOnlyCompetition() throws Exception {
        CompetitionDetailDoActivity detail = detail("13800000001", "101", 733);
        TopNavigationBar bar = detail.findViewById(R.id.topNavigationBar);
        bar.getRightImageButton().performClick();                                  // the "+" menu: 活动成绩, 我要参加
        ListView menu = ClassLifeCompetitionDetailTest.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals("活动成绩", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClassRankActivity.class.getName(), open.getComponent().getClassName());
        ClassRankActivity rank = Robolectric.buildActivity(ClassRankActivity.class, open).setup().get();
        ListView ranked = rank.findViewById(R.id.pullListView);
        String name = name("201");
        MessagingSessions.waitFor(() -> ClassLifeCompetitionDetailTest.score(ranked, name) >= 0);
        assertEquals(96, ClassLifeCompetitionDetailTest.score(ranked, name));                                     // class 11's pupil in 百题口算
    }

    @Test
    public void parentSeesThePraiseRankingAndScores() throws Exception {
        CompetitionDetailDoActivity detail = detail("13800000002", "202", 734);
        CommonAppInterface bridge = (CommonAppInterface) shadowOf(ClassLifeCompetitionDetailTest.first(detail.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("Android");
        assertEquals("1", bridge.getType());                                       // the page shows 点赞排行榜 and 我的点赞积分

        bridge.getContentDo(P + "MomentsHonorRollActivity");
        ShadowLooper.idleMainLooper();
        MomentsHonorRollActivity roll = Robolectric.buildActivity(MomentsHonorRollActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView ranked = roll.findViewById(R.id.pullListView);
        String mine = name("202"), other = name("201");
        MessagingSessions.waitFor(() -> ClassLifeCompetitionDetailTest.score(ranked, mine) >= 0);
        assertEquals(12, ClassLifeCompetitionDetailTest.score(ranked, other));
        assertEquals(7, ClassLifeCompetitionDetailTest.score(ranked, mine));

        bridge.getContentDo(P + "CompetitionPraiseScoreActivity");
        ShadowLooper.idleMainLooper();
        CompetitionPraiseScoreActivity points = Robolectric.buildActivity(CompetitionPraiseScoreActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        MessagingSessions.waitFor(() -> Screens.textOf(points).contains("分"));
        assertTrue(Screens.textOf(points), Screens.textOf(points).contains("7分\n2名"));   // the parent's own praise points and rank
    }

    /** Logs in through the login screen, taps the home menu's 活动 and the competition's row; its detail page. */
    private static CompetitionDetailDoActivity detail(String phone, String roleId, int id) throws Exception {
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs(phone, "123456", roleId)).setup().get();
        Intent open = StartSession.tapHomeEntry(home, "活动");
        assertEquals(CompetitionActivity.class.getName(), open.getComponent().getClassName());
        CompetitionActivity list = Robolectric.buildActivity(CompetitionActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> ClassLifeCompetitionDetailTest.position(rows, id) >= 0);
        rows.performItemClick(null, ClassLifeCompetitionDetailTest.position(rows, id) + rows.getHeaderViewsCount(), 0);
        MessagingSessions.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CompetitionDetailDoActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(CompetitionDetailDoActivity.class, detail).setup().get();
    }

    private static String name(String roleId) throws Exception {
        return ClassLifeSession.find(ClassLifeSession.store().getJSONArray("roles"), "roleId", roleId).getString("name");
    }
}
