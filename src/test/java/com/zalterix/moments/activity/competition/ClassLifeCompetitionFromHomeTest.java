/*
 * Walks competition screens reached from the home menu's 活动 entry. detail logs in through the
 * login screen, taps 活动 and the competition's row, and returns the built detail activity that
 * every test starts from. For 734, praiseScores and praise each log in again, as entrant 202 and
 * teacher 101 in turn. The order of their calls therefore decides which role the next screen runs
 * under. Row lookup and the view-tree search come from ClassLifeCompetitionDetailTest's static
 * helpers.
 */
package com.zalterix.moments.activity.competition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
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
import com.zalterix.moments.activity.moments.ClassMomentsActivity;
import com.zalterix.moments.activity.moments.SendMomentsActivity;
import com.zalterix.moments.activity.web.CommonAppInterface;
import com.zalterix.moments.activity.web.CompetitionDetailDoActivity;
import com.zalterix.moments.entity.ItemMomentsEntity;
import com.zalterix.moments.widget.MyGridView;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Competitions from the home menu's 活动: a parent takes part in stage competition 731 (我要参加, its stages, a stage's answers), a teacher
 * opens the class ranking of 733 (results only: isShow 0, isShowClassRank 1), and in praise competition 734 (type 1) a
 * teacher's praise on an entrant's moment, and its taking back, move the entrant's praise ranking and praise scores.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeCompetitionFromHomeTest {
    /**
     * Same prefix as in ClassLifeCompetitionDetailTest, joined to the screen names passed to
     * getContentDo.
     */
    private static final String P = "com.zalterix.moments.activity.competition.";

    @Test
    public void parentTakesPartAndSeesTheStages() throws Exception {
        CompetitionDetailDoActivity detail = detail("13800000002", "202", 731);
        TopNavigationBar bar = detail.findViewById(R.id.topNavigationBar);
        // For parent 202 on 731, the right button reads 我要参加, and its click starts
        // CompetitionStudentActivity.
        assertEquals("我要参加", bar.getRightButton().getText().toString());
        bar.getRightButton().performClick();
        MessagingSessions.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent mine = shadowOf(detail).getNextStartedActivity();
        assertEquals(CompetitionStudentActivity.class.getName(), mine.getComponent().getClassName());
        CompetitionStudentActivity stages = Robolectric.buildActivity(CompetitionStudentActivity.class, mine).setup().get();
        ListView rows = stages.findViewById(R.id.pullListView);
        // The stage list must settle at exactly two rows before the first row is read.
        MessagingSessions.waitFor(() -> MessagingSessions.rows(rows) != null && MessagingSessions.rows(rows).getCount() == 2);
        ScheduleStuBean first = (ScheduleStuBean) MessagingSessions.rows(rows).getItem(0);
        assertEquals("自我介绍", first.getTitle());
        // The stage score is a double, so it is compared within 0.01.
        assertEquals(90.0, first.getScore(), 0.01);

        ServicesSession.forgetStarted(stages);
        rows.performItemClick(null, 0, 0);                                         // the stage: its test page
        MessagingSessions.waitFor(() -> shadowOf(stages).peekNextStartedActivity() != null);
        CompetitionDoActivity page = Robolectric.buildActivity(CompetitionDoActivity.class, shadowOf(stages).getNextStartedActivity()).setup().get();
        // answer submits every question's listed answer, so the reply must report 100, and the
        // stored record must show stage 73111 with score 100 for role 202.
        assertTrue(answer(page).contains("提交成功，得分 100"));
        assertTrue(ClassLifeSession.storeHas("\"activityId\":\"731\",\"stageId\":\"73111\",\"roleId\":\"202\",\"score\":100"));
    }

    /** What a stage's test page (competition_stu.html) shows of its paper and posts: the right answers; the page the reply shows. */
    public static String answer(CompetitionDoActivity page) throws Exception {
        // The page bridge hands out the paper JSON, the role id and the base URL the page script
        // would use.
        WebAppInterface bridge = (WebAppInterface) shadowOf(ClassLifeCompetitionDetailTest.first(page.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("Android");
        JSONObject paper = new JSONObject(bridge.getCompetitionContent());
        // The form body starts with stageId and roleId and gains one pair per question. For
        // example, question id 5 with answer B appends "&q5=B", with the answer URL-encoded as
        // UTF-8.
        StringBuilder form = new StringBuilder("stageId=" + paper.getString("stageId") + "&roleId=" + bridge.getRoleId());
        for (int i = 0; i < paper.getJSONArray("questions").length(); i++) {
            JSONObject q = paper.getJSONArray("questions").getJSONObject(i);
            // The paper must offer a real choice, so each question needs more than one option.
            assertTrue(q.toString(), q.getJSONArray("options").length() > 1);      // several options to choose from
            form.append("&q").append(q.getString("id")).append('=').append(URLEncoder.encode(q.getString("answer"), "UTF-8"));
        }
        // setDoOutput makes this a POST that carries the form as its body.
        HttpURLConnection post = (HttpURLConnection) new URL(bridge.getBaseUrl() + "/activity/submitEngActTestTopic.do").openConnection();
        post.setDoOutput(true);
        // try-with-resources closes the body stream before the response is read.
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Reading the input stream sends the request and returns the reply page; an HTTP error
        // status makes this throw IOException instead.
        return new String(post.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void teacherOpensTheClassRankingOfAResultsOnlyCompetition() throws Exception {
        CompetitionDetailDoActivity detail = detail("13800000001", "101", 733);
        TopNavigationBar bar = detail.findViewById(R.id.topNavigationBar);
        // The right image button opens the popup menu, found as the application's latest popup
        // window.
        bar.getRightImageButton().performClick();                                  // the "+" menu: 活动成绩, 我要参加
        ListView menu = ClassLifeCompetitionDetailTest.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals("活动成绩", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        // No wait here: the started intent is expected to be queued as soon as the menu click
        // returns.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClassRankActivity.class.getName(), open.getComponent().getClassName());
        ClassRankActivity rank = Robolectric.buildActivity(ClassRankActivity.class, open).setup().get();
        ListView ranked = rank.findViewById(R.id.pullListView);
        // The class ranking is matched by role 201's name, as the rows carry names.
        String name = name("201");
        MessagingSessions.waitFor(() -> ClassLifeCompetitionDetailTest.score(ranked, name) >= 0);
        assertEquals(96, ClassLifeCompetitionDetailTest.score(ranked, name));                                     // class 11's pupil in 百题口算
    }

    @Test
    public void joinFromTheMenuOfAPraiseCompetitionWithAClassRankingOpensTheClassMoments() throws Exception {
        CompetitionDetailDoActivity shown = detail("13800000002", "202", 734);
        // The bean from the shown detail is changed and put into a copy of its intent, so a second
        // detail activity can be built with the "+" menu variant of 734.
        CompetitionActivityBean bean = (CompetitionActivityBean) shown.getIntent().getSerializableExtra("COMPETITIONACTIVITYBEAN");
        bean.setShow(false);                                                       // 734 with its class ranking out: the "+" menu
        bean.setShowClassRank(true);
        // The first detail activity was already set up with the original bean, so a new one is
        // built from the changed intent.
        CompetitionDetailDoActivity detail = Robolectric.buildActivity(CompetitionDetailDoActivity.class,
                new Intent(shown.getIntent()).putExtra("COMPETITIONACTIVITYBEAN", bean)).setup().get();
        ((TopNavigationBar) detail.findViewById(R.id.topNavigationBar)).getRightImageButton().performClick();
        ListView menu = ClassLifeCompetitionDetailTest.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // In this variant the second menu item is 我要参加, and clicking it must open the class
        // moments.
        assertEquals("我要参加", menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        MessagingSessions.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ClassMomentsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPraiseOnAnEntrantsMomentCountsInThePraiseScores() throws Exception {
        CompetitionDetailDoActivity detail = detail("13800000002", "202", 734);
        CommonAppInterface bridge = (CommonAppInterface) shadowOf(ClassLifeCompetitionDetailTest.first(detail.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("Android");
        assertEquals("1", bridge.getType());                                       // the page shows 点赞排行榜 and 我的点赞积分
        ((TopNavigationBar) detail.findViewById(R.id.topNavigationBar)).getRightButton().performClick();   // 我要参加: the class moments
        MessagingSessions.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ClassMomentsActivity moments = Robolectric.buildActivity(ClassMomentsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        moments.findViewById(R.id.img_publish_moment).performClick();             // the entrant posts its moment
        SendMomentsActivity send = Robolectric.buildActivity(SendMomentsActivity.class, shadowOf(moments).getNextStartedActivity()).setup().get();
        // The first label row is inflated with a null convertView, and item 1 of its grid is
        // clicked to pick a label before the text is set and sent.
        ListView themes = send.findViewById(R.id.list_view_label);
        ((MyGridView) themes.getAdapter().getView(0, null, themes).findViewById(R.id.grid_view_label)).performItemClick(null, 1, 1);
        ((EditText) send.findViewById(R.id.growth_send_content)).setText("我的读书照：西游记");
        ((TopNavigationBar) send.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        // The send screen finishing marks the moment as posted.
        MessagingSessions.waitFor(send::isFinishing);

        // Read before any praise. For example, before {3, 3} becomes {4, 4} after the teacher's
        // praise and returns to {3, 3} after it is taken back.
        int[] before = praiseScores(detail);
        // likes is the exact JSON the stored moment's likes must reach; "[]" means no likes are
        // left.
        praise("我的读书照：西游记", "[{\"roleId\":\"101\",\"roleType\":\"1\"}]");   // the teacher praises it
        assertArrayEquals(new int[]{before[0] + 1, before[1] + 1}, praiseScores(detail));
        praise("我的读书照：西游记", "[]");                                          // and takes the praise back
        assertArrayEquals(before, praiseScores(detail));
    }

    /** The entrant 202's score on the praise ranking (点赞排行榜) and its 我的点赞积分, as the detail page's entries open them. */
    private static int[] praiseScores(CompetitionDetailDoActivity detail) throws Exception {
        // praise leaves the session on teacher 101, and these scores are the entrant's own, so 202
        // logs in again on every call.
        ClassLifeSession.login("13800000002", "123456", "202");
        CommonAppInterface bridge = (CommonAppInterface) shadowOf(ClassLifeCompetitionDetailTest.first(detail.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("Android");
        // The ranking opens through the bridge, as the page's entry would open it.
        bridge.getContentDo(P + "MomentsHonorRollActivity");
        ShadowLooper.idleMainLooper();
        MomentsHonorRollActivity roll = Robolectric.buildActivity(MomentsHonorRollActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView ranked = roll.findViewById(R.id.pullListView);
        String mine = name("202");
        // The entrant's row must be present before its score is read in the return.
        MessagingSessions.waitFor(() -> ClassLifeCompetitionDetailTest.score(ranked, mine) >= 0);
        bridge.getContentDo(P + "CompetitionPraiseScoreActivity");
        ShadowLooper.idleMainLooper();
        CompetitionPraiseScoreActivity points = Robolectric.buildActivity(CompetitionPraiseScoreActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        MessagingSessions.waitFor(() -> !Screens.textOf(points).contains("\n0名"));          // its own line came: "N分\n(rank)名"
        // Captures the digits before 分 that are directly followed by a newline, digits and 名. For
        // example, "12分\n3名" gives "12".
        Matcher m = Pattern.compile("(\\d+)分\n\\d+名").matcher(Screens.textOf(points));
        assertTrue(Screens.textOf(points), m.find());
        // The ranking score comes first and the praise points second, the order the test's arrays
        // compare.
        return new int[]{ClassLifeCompetitionDetailTest.score(ranked, mine), Integer.parseInt(m.group(1))};
    }

    /** The teacher taps the praise of the moment in the class moments; waits for the moment's likes as stored. */
    private static void praise(String content, String likes) throws Exception {
        // A new moments activity is built after logging in as teacher 101, so it loads the
        // moment's current likes.
        ClassLifeSession.login("13800000001", "123456", "101");
        ClassMomentsActivity moments = Robolectric.buildActivity(ClassMomentsActivity.class).setup().get();
        ListView list = moments.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> row(list, content) >= 0);
        // The same praise tap on an already praised moment must take the praise back, as the
        // test's second call expects.
        MessagingSessions.rows(list).getView(row(list, content), null, list).findViewById(R.id.img_praise).performClick();
        // The substring must follow the stored key order: content, then empty pictures and voices,
        // then exactly these likes.
        MessagingSessions.waitFor(() -> ClassLifeSession.storeHas("\"content\":\"" + content + "\",\"pictures\":[],\"voices\":[],\"likes\":" + likes));
    }

    /**
     * Index of the first ItemMomentsEntity with equal content, or -1 while rows are missing.
     */
    private static int row(ListView list, String content) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof ItemMomentsEntity && content.equals(((ItemMomentsEntity) rows.getItem(i)).getContent())) return i;
        return -1;
    }

    /** Logs in through the login screen, taps the home menu's 活动 and the competition's row; its detail page. */
    private static CompetitionDetailDoActivity detail(String phone, String roleId, int id) throws Exception {
        // The home activity is built from the intent StartSession.loginAs returns after the login
        // screen.
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs(phone, "123456", roleId)).setup().get();
        // The intent the 活动 entry starts must target CompetitionActivity.
        Intent open = StartSession.tapHomeEntry(home, "活动");
        assertEquals(CompetitionActivity.class.getName(), open.getComponent().getClassName());
        CompetitionActivity list = Robolectric.buildActivity(CompetitionActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> ClassLifeCompetitionDetailTest.position(rows, id) >= 0);
        // The header view count is added to the row index before clicking. For example, index 2
        // with one header view clicks position 3.
        rows.performItemClick(null, ClassLifeCompetitionDetailTest.position(rows, id) + rows.getHeaderViewsCount(), 0);
        MessagingSessions.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CompetitionDetailDoActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(CompetitionDetailDoActivity.class, detail).setup().get();
    }

    /**
     * Looks up a role's display name in the store's roles array, the name the ranking rows show.
     */
    private static String name(String roleId) throws Exception {
        return ClassLifeSession.find(ClassLifeSession.store().getJSONArray("roles"), "roleId", roleId).getString("name");
    }
}
