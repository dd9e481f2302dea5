/*
 * A student account creates its own plan through the API and finds it in 我的计划. The test opens its
 * popup, starts training, and posts the paper's first choices straight to the training endpoint.
 * It then checks that the training record marks the first day done, that the answers page shows
 * each question with the answer sent, and that the rank lists the student. A second test checks
 * that a twelve-day plan's record loads in pages and that loading more appends the remaining days
 * without repeats. The screens are built from the Intents the previous ones started, and waitFor
 * covers each background load.
 */
package com.tortator.trainingcamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.adapter.TrainPlanListViewAdapter;
import com.tortator.bean.TrainingCampPlan;
import com.tortator.bean.TrainingCampTrainRank;
import com.tortator.bean.TrainingCampTrainRecord;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A student trains today's day of an own plan (我的计划, 开始训练); its training record shows
 * the day done, its answers that day's questions with the answers given, and the training rank counts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlanTrainingTest {

    @Test
    public void trainedDayCountsInRank() throws Exception {
        // Logs in as student 202, the operator used in the addPlan and findPlan calls.
        EnglishSession.login("13800000002", "123456", "202");
        // A three-day plan, so the record holds today's day plus later, unfinished ones.
        assertEquals("success", new JSONObject(new EnglishRequestToServer().doPost("ttl/camp/private/addPlan", "jsonInfo",
                "{'operatorId':'202','operatorType':'2','name':'每日训练','type':'1','days':'3'}")).getString("result"));

        TrainingCampMyPlanActivity plans = Robolectric.buildActivity(TrainingCampMyPlanActivity.class, new Intent().putExtra("isMyPlan", true)).setup().get();
        ListView list = plans.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int mine = 0;
        while (!"每日训练".equals(((TrainingCampPlan) list.getAdapter().getItem(mine)).getName())) mine++;
        list.getAdapter().getView(mine, null, list).findViewById(R.id.card_view_my_plan).performClick();
        TrainPlanListViewAdapter adapter = (TrainPlanListViewAdapter) list.getAdapter();
        // Tapping the card shows the plan's popup after loading, so the test waits until it is
        // showing.
        EnglishSession.waitFor(() -> adapter.getPopupWindow() != null && adapter.getPopupWindow().isShowing());
        PopupWindow pop = adapter.getPopupWindow();
        ViewGroup detail = pop.getContentView().findViewById(R.id.rl_train_detail);
        // The start button is the detail layout's last child; its text check guards against a
        // changed layout.
        TextView start = (TextView) detail.getChildAt(detail.getChildCount() - 1);
        assertEquals("开始训练", start.getText().toString());
        start.performClick();

        Intent train = shadowOf(plans).getNextStartedActivity();
        TrainingCampTestAnswerActivity paper = Robolectric.buildActivity(TrainingCampTestAnswerActivity.class, train).setup().get();
        String url = shadowOf((WebView) paper.findViewById(R.id.webview)).getLastLoadedUrl();
        // The paper's HTML is fetched outside the WebView so its questions and form can be read;
        // its form must post to train.do.
        String page = EnglishSession.fetch(url, null);
        assertTrue(page, page.contains("action=\"train.do\""));
        // Replaces "test.do" and everything after it with "train.do": a URL ending in
        // ".../test.do?x=1" becomes ".../train.do". The request body is the paper's first choices.
        String done = EnglishSession.fetch(url.substring(0, url.indexOf("test.do")) + "train.do", CampTestRecordTest.firstChoices(page));
        assertTrue(done, done.contains("得分"));

        list.getAdapter().getView(mine, null, list).findViewById(R.id.txt_train_record).performClick();     // 训练记录
        // Built from the Intent 训练记录 started, so the record gets the plan's id.
        TrainingCampTrainRecordActivity record = Robolectric.buildActivity(TrainingCampTrainRecordActivity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        ListView days = record.findViewById(R.id.pullListView);
        // Waits until row 0 holds a TrainingCampTrainRecord rather than a placeholder item.
        EnglishSession.waitFor(() -> days.getAdapter().getItem(0) instanceof TrainingCampTrainRecord);
        assertEquals("1", ((TrainingCampTrainRecord) days.getAdapter().getItem(0)).getFinishOnTime());     // today, the first day
        assertEquals("0", ((TrainingCampTrainRecord) days.getAdapter().getItem(1)).getFinishOnTime());
        days.getAdapter().getView(0, null, days).findViewById(R.id.txt_train_content).performClick();     // the day done: its answers
        Intent see = shadowOf(record).getNextStartedActivity();
        // The content tap opens the same answer activity, but isTestAnswer switches it to showing
        // answers given instead of a new paper.
        assertTrue(see.getBooleanExtra("isTestAnswer", false));
        TrainingCampTestAnswerActivity answers = Robolectric.buildActivity(TrainingCampTestAnswerActivity.class, see).setup().get();
        String shown = EnglishSession.fetch(shadowOf((WebView) answers.findViewById(R.id.webview)).getLastLoadedUrl(), null);
        // Each match captures a question's word and the value of the first radio button right
        // after it, the choice the answers page must show as 你的答案.
        Matcher asked = Pattern.compile("<p>(\\w+)</p><label><input type=\"radio\" name=\"q\\d+\" value=\"([^\"]*)\"").matcher(page);
        int n = 0;
        for (; asked.find(); n++) assertTrue(shown, shown.contains(asked.group(1) + " ") && shown.contains("你的答案：" + asked.group(2)));   // each question with the answer sent
        // Checks that the pattern matched at least one question, since a loop with no matches
        // would assert nothing.
        assertTrue(page, n > 0);
        assertFalse(shown, shown.contains("teacher"));                      // a word of another unit was not asked

        // Built with no extras: the rank screen needs none to list its ranking.
        TrainingCampTrainRankActivity rank = Robolectric.buildActivity(TrainingCampTrainRankActivity.class).setup().get();   // the camp screen's 训练排名
        ListView ranks = rank.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> ranks.getAdapter() != null && ranks.getAdapter().getCount() > 0);
        TrainingCampTrainRank me = null;
        for (int i = 0; i < ranks.getAdapter().getCount(); i++)
            if ("李小红".equals(((TrainingCampTrainRank) ranks.getAdapter().getItem(i)).getStuName())) me = (TrainingCampTrainRank) ranks.getAdapter().getItem(i);
        assertTrue(Integer.parseInt(me.getTotalPoints()) >= 10);
    }

    @Test
    public void recordLoadMoreAddsTheNextDays() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        // The nanoTime suffix makes the name unique, so the lookup below finds this run's plan and
        // not an earlier one.
        String name = "十二天计划" + System.nanoTime();
        new EnglishRequestToServer().doPost("ttl/camp/private/addPlan", "jsonInfo",
                "{'operatorId':'202','operatorType':'2','name':'" + name + "','type':'1','days':'12'}");
        // A page size of 100 gets all of the account's plans in one response for the name search.
        JSONArray plans = new JSONObject(new EnglishRequestToServer().doPost("ttl/camp/private/findPlan", "jsonInfo",
                "{'operatorId':'202','operatorType':'2','lastCount':'0','pageSize':'100'}")).getJSONArray("planList");
        String cid = null;
        for (int i = 0; i < plans.length(); i++) if (name.equals(plans.getJSONObject(i).getString("name"))) cid = plans.getJSONObject(i).getString("id");

        TrainingCampTrainRecordActivity record = Robolectric.buildActivity(TrainingCampTrainRecordActivity.class, new Intent().putExtra("cid", cid)).setup().get();
        ListView days = record.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> days.getAdapter().getCount() > 0);
        // The number of days on the first page, which must grow after loading more.
        int first = days.getAdapter().getCount();
        record.onLoadMore(null);                                               // pull up
        // The next page arrives in the background, so the test waits for the count to change.
        EnglishSession.waitFor(() -> days.getAdapter().getCount() != first);
        // Exactly 12 means the second page added only the days the first page lacked.
        assertEquals(12, days.getAdapter().getCount());                       // each day once
        // Item 11 is the last day, and its content is the plan name plus 第12天.
        assertEquals(name + " 第12天", ((TrainingCampTrainRecord) days.getAdapter().getItem(11)).getContent());
    }
}
