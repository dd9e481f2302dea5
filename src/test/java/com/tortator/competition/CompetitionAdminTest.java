package com.tortator.competition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The teacher who manages a competition opens it on its admin screen, and a group's topic shows its questions with their
 * answers; to a pupil the answers are refused.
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
        EnglishSession.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());   // a competition is listed
        list.performItemClick(null, 1, 0);                              // the first competition
        EnglishSession.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent manage = shadowOf(a).getNextStartedActivity();
        assertEquals(CompetitionAdminActivity.class.getName(), manage.getComponent().getClassName());

        CompetitionAdminActivity admin = Robolectric.buildActivity(CompetitionAdminActivity.class, manage).setup().get();
        ExpandableListView groups = admin.findViewById(R.id.exp_group);
        EnglishSession.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        groups.expandGroup(0);
        groups.performItemClick(null, 1, 0);                            // the group's first topic
        Intent topic = shadowOf(admin).getNextStartedActivity();
        assertEquals("1", topic.getStringExtra("IsManager"));
        CompetitionDoActivity page = Robolectric.buildActivity(CompetitionDoActivity.class, topic).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/competition.html", shadowOf(web).getLastLoadedUrl());
        JSONObject content = new JSONObject(((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getCompetitionContent());
        assertEquals(3, content.getJSONArray("questions").length());
        assertEquals("橙子", content.getJSONArray("questions").getJSONObject(2).getString("answer"));

        EnglishSession.login("13800000001", "123456", "201");             // a pupil is no manager: no answers
        CompetitionDoActivity pupil = Robolectric.buildActivity(CompetitionDoActivity.class, topic).setup().get();
        JSONObject refused = new JSONObject(((WebAppInterface) shadowOf((WebView) pupil.findViewById(R.id.webview)).getJavascriptInterface("Android")).getCompetitionContent());
        assertEquals("您不是该活动的管理者", refused.getString("state"));
    }
}
