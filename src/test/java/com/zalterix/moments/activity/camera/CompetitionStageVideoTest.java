/*
 * Follows a competition stage's video from three entry points and checks the intent each tap
 * starts. The manager's stage tile opens the video player with the stage video's URL, and its test
 * button opens the answer page for activity 732, topic 3. The group video screen, opened by group
 * id, must be given time to load before its test button starts the manager's topic page. The
 * entrant's stage list opens a player whose bar and test button are really on screen; answering
 * the paper must return full marks and store a score for that stage and role.
 */
package com.zalterix.moments.activity.camera;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.app.widget.TopNavigationBar;
import com.pelviza.ServicesSession;
import com.tortator.competition.CompetitionDoActivity;
import com.zalterix.moments.ClassLifeSession;
import com.zalterix.moments.activity.competition.ClassLifeCompetitionFromHomeTest;
import com.zalterix.moments.activity.competition.CompetitionAdministratorActivity;
import com.zalterix.moments.activity.competition.CompetitionStudentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A competition stage with a video (seed competition 732): its manager taps the stage, watches the video, then opens the stage's test;
 * from the group's videos its manager's 开始答题 opens the stage's topic (the manager's page); an entrant's stage video shows its bar and
 * 开始答题, which opens the stage's paper and stores the entrant's score.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionStageVideoTest {

    @Test
    public void managerWatchesTheStageVideoThenOpensItsTest() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        Intent open = new Intent(MyApplication.getInstance(), CompetitionAdministratorActivity.class).putExtra("Id", 732);
        CompetitionAdministratorActivity admin = Robolectric.buildActivity(CompetitionAdministratorActivity.class, open).setup().get();
        ListView list = (ListView) admin.findViewById(R.id.pullListView);
        // The wait is for a Group item, so a placeholder item present before loading does not pass
        // it.
        waitFor(() -> ServicesSession.rows(list) != null && ServicesSession.rows(list).getItem(0) instanceof com.zalterix.moments.activity.competition.Group);
        // The row is built from the adapter by hand, so its grid can be clicked without depending
        // on the ListView's own children.
        View row = ServicesSession.rows(list).getView(0, null, list);
        ServicesSession.forgetStarted(admin);
        ((GridView) row.findViewById(R.id.gridview)).performItemClick(null, 0, 0);   // the stage's tile
        Intent watch = shadowOf(admin).getNextStartedActivity();
        assertEquals(CameraLiveVideoActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("http://video.example/competition/7001.mp4", watch.getStringExtra("VideoUrl"));

        CameraLiveVideoActivity video = Robolectric.buildActivity(CameraLiveVideoActivity.class, watch).setup().get();
        // The test button must be visible for a manager who came through the stage tile.
        TextView test = (TextView) video.findViewById(R.id.txt_test);
        assertEquals(View.VISIBLE, test.getVisibility());
        ServicesSession.forgetStarted(video);
        test.performClick();
        Intent stage = shadowOf(video).getNextStartedActivity();
        assertEquals(CompetitionDoActivity.class.getName(), stage.getComponent().getClassName());
        // ActivityId and TopicId are passed as strings, so getStringExtra must find them as
        // strings rather than ints.
        assertEquals("732", stage.getStringExtra("ActivityId"));
        assertEquals("3", stage.getStringExtra("TopicId"));
    }

    /**
     * Group 7321 is opened without any video URL. The title changing to the group's videos shows
     * that its load has finished, and only then does the test button have a topic to open.
     */
    @Test
    public void managersTestFromTheGroupsVideosOpensTheTopic() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        Intent open = new Intent(MyApplication.getInstance(), CameraLiveVideoActivity.class).putExtra("groupId", 7321).putExtra("groupName", "展示");
        CameraLiveVideoActivity video = Robolectric.buildActivity(CameraLiveVideoActivity.class, open).setup().get();
        TopNavigationBar bar = video.findViewById(R.id.topNavigationBar);
        waitFor(() -> "才艺视频".equals(bar.getTitleTextView().getText().toString()));   // the group's videos came
        ServicesSession.forgetStarted(video);
        video.findViewById(R.id.txt_test).performClick();
        // The start happens after an asynchronous step, so peekNextStartedActivity is polled; it
        // leaves the intent in place for the read that follows.
        waitFor(() -> shadowOf(video).peekNextStartedActivity() != null);
        Intent stage = shadowOf(video).getNextStartedActivity();
        assertEquals(CompetitionDoActivity.class.getName(), stage.getComponent().getClassName());
        // IsManager "1" selects the manager's page.
        assertEquals("1", stage.getStringExtra("IsManager"));
        assertEquals("3", stage.getStringExtra("TopicId"));
    }

    /**
     * Role 201 is an entrant of competition 732.
     */
    @Test
    public void entrantsStageVideoShowsItsBarAndTest() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        Intent mine = new Intent(MyApplication.getInstance(), CompetitionStudentActivity.class).putExtra("Id", 732);   // as 我要参加 opens it
        CompetitionStudentActivity stages = Robolectric.buildActivity(CompetitionStudentActivity.class, mine).setup().get();
        ListView rows = stages.findViewById(R.id.pullListView);
        waitFor(() -> ServicesSession.rows(rows) != null && ServicesSession.rows(rows).getItem(0) != null);   // the stages came, not the empty list's placeholder
        ServicesSession.forgetStarted(stages);
        // Position 0 has no header offset, so this list is expected to have no header views.
        rows.performItemClick(null, 0, 0);                                                                 // the stage's tile
        waitFor(() -> shadowOf(stages).peekNextStartedActivity() != null);
        CameraLiveVideoActivity video = Robolectric.buildActivity(CameraLiveVideoActivity.class, shadowOf(stages).getNextStartedActivity()).setup().get();
        // getGlobalVisibleRect returns true only when part of the view is actually visible, which
        // proves more than a VISIBLE flag would.
        assertTrue(video.findViewById(R.id.topNavigationBar).getGlobalVisibleRect(new Rect()));
        assertTrue(video.findViewById(R.id.txt_test).getGlobalVisibleRect(new Rect()));                   // on the screen, under the player

        ServicesSession.forgetStarted(video);
        video.findViewById(R.id.txt_test).performClick();                                                 // 开始答题: the stage's paper, answered
        CompetitionDoActivity page = Robolectric.buildActivity(CompetitionDoActivity.class, shadowOf(video).getNextStartedActivity()).setup().get();
        // The answer helper's returned text must report a successful submission with a score of
        // 100.
        assertTrue(ClassLifeCompetitionFromHomeTest.answer(page).contains("提交成功，得分 100"));
        // The stored result must name activity 732, stage 73211 and the entrant's role 201.
        assertTrue(ClassLifeSession.storeHas("\"activityId\":\"732\",\"stageId\":\"73211\",\"roleId\":\"201\""));
    }
}
