/*
 * Covers two manager flows. In the first, role 101 opens the competition list; the first
 * competition starts the admin screen, and the first group's first topic starts the do screen with
 * IsManager set. The do screen's JavaScript bridge then returns the questions with their answers.
 * Building the same intent again after logging in as 201 yields a refusal state instead. In the
 * second flow, the activity admin screen opens directly with an Id extra, and a stage cell of the
 * first group row starts the do screen, whose bridge returns that stage's topic.
 */
package com.tortator.competition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.tortator.EnglishSession;
import com.zalterix.moments.activity.competition.CompetitionAdministratorActivity;
import com.zalterix.moments.activity.competition.Group;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The teacher who manages a competition opens it on its admin screen, and a group's topic shows its questions with their
 * answers; to a pupil the answers are refused. The manager of a class-life activity opens a stage's topic the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class CompetitionAdminTest {

    @Test
    public void managerSeesTopic() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        CompetitionActivity a = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        ListView list = a.findViewById(R.id.xListView);
        // The adapter count includes header and footer views, so only a count above both means a
        // competition row has arrived.
        EnglishSession.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());   // a competition is listed
        // Position 1 skips the header view at position 0.
        list.performItemClick(null, 1, 0);                              // the first competition
        // The intent is queued asynchronously after the click; peeking waits for it without taking
        // it off the queue.
        EnglishSession.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent manage = shadowOf(a).getNextStartedActivity();
        assertEquals(CompetitionAdminActivity.class.getName(), manage.getComponent().getClassName());

        CompetitionAdminActivity admin = Robolectric.buildActivity(CompetitionAdminActivity.class, manage).setup().get();
        ExpandableListView groups = admin.findViewById(R.id.exp_group);
        EnglishSession.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        // Once group 0 is expanded, its children take flat positions from 1, so position 1 is its
        // first topic.
        groups.expandGroup(0);
        groups.performItemClick(null, 1, 0);                            // the group's first topic
        Intent topic = shadowOf(admin).getNextStartedActivity();
        assertEquals("1", topic.getStringExtra("IsManager"));
        CompetitionDoActivity page = Robolectric.buildActivity(CompetitionDoActivity.class, topic).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The page is a bundled asset; the topic data reaches it only through the Android bridge,
        // which the test calls directly.
        assertEquals("file:///android_asset/html/competition.html", shadowOf(web).getLastLoadedUrl());
        JSONObject content = new JSONObject(((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getCompetitionContent());
        assertEquals(3, content.getJSONArray("questions").length());
        // The third question's answer being present shows that answers are included for a manager.
        assertEquals("橙子", content.getJSONArray("questions").getJSONObject(2).getString("answer"));

        EnglishSession.login("13800000001", "123456", "201");             // a pupil is no manager: no answers
        // The same intent, with IsManager still set to "1", is reused, so the refusal comes from
        // the role now logged in, not from the extra.
        CompetitionDoActivity pupil = Robolectric.buildActivity(CompetitionDoActivity.class, topic).setup().get();
        JSONObject refused = new JSONObject(((WebAppInterface) shadowOf((WebView) pupil.findViewById(R.id.webview)).getJavascriptInterface("Android")).getCompetitionContent());
        assertEquals("您不是该活动的管理者", refused.getString("state"));
    }

    @Test
    public void activityManagerSeesStageTopic() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        Intent open = new Intent(MyApplication.getInstance(), CompetitionAdministratorActivity.class).putExtra("Id", 731);   // as the activity's page opens it
        CompetitionAdministratorActivity admin = Robolectric.buildActivity(CompetitionAdministratorActivity.class, open).setup().get();
        ListView list = admin.findViewById(R.id.pullListView);
        // The wait ends once the list's first row is a Group, so the stage data has been loaded.
        EnglishSession.waitFor(() -> MessagingSessions.firstRow(list) instanceof Group);
        // Renders row 0 to reach its stage grid, whose cells are that group's stages.
        GridView stages = MessagingSessions.rows(list).getView(0, null, list).findViewById(R.id.gridview);
        stages.performItemClick(null, 0, 0);                             // 自我介绍: no video, its topic
        Intent topic = shadowOf(admin).getNextStartedActivity();
        // The id was put as an int on the admin intent but travels on as a String.
        assertEquals("731", topic.getStringExtra("ActivityId"));
        CompetitionDoActivity page = Robolectric.buildActivity(CompetitionDoActivity.class, topic).setup().get();
        JSONObject content = new JSONObject(((WebAppInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Android")).getCompetitionContent());
        // The message carries the whole JSON, so a failure shows the server's full reply.
        assertEquals(content.toString(), "success", content.getString("result"));
        assertEquals("自我介绍", content.getString("title"));
        assertEquals("teacher", content.getJSONArray("questions").getJSONObject(0).getString("question"));
    }
}
