/*
 * Teacher walk-through of the bracelet screens. It opens BraceletTeaActivity from
 * PelviZaTeaActivity, follows the step ranking for class "11", switches to the heart-rate tab, and
 * opens the class analysis, whose expected average comes from ServicesSession.pupilsOf. It then
 * sends a 留言 and a 问题 and checks the store's JSON for each. Started activities are taken from the
 * shadow and built by hand, since Robolectric only records them. The second test makes the
 * session's token stale by logging in again elsewhere.
 */
package com.app.activity.pelviza;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.altavio.youxuetong.R;
import com.app.activity.bracelet.BraceletClassAnalysisActivity;
import com.app.activity.bracelet.BraceletSettingFragment;
import com.app.activity.bracelet.BraceletSportRankActivity;
import com.app.testsupport.StandIn;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A teacher opens the bracelet from the campus page: the classes' sport, then the day's step ranking of the class. */
@RunWith(RobolectricTestRunner.class)
public class BraceletTeacherTest {

    @Test
    public void teacherSeesTheClassStepRanking() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        PelviZaTeaActivity home = Robolectric.buildActivity(PelviZaTeaActivity.class).setup().get();
        ServicesSession.forgetStarted(home);
        home.findViewById(R.id.subItem2).performClick();                      // 智能手环
        // The start happens asynchronously, so the test polls with peek, which does not consume,
        // before taking the intent.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BraceletTeaActivity.class.getName(), open.getComponent().getClassName());
        BraceletTeaActivity bracelet = Robolectric.buildActivity(BraceletTeaActivity.class, open).setup().get();
        // The sport-rank view appears only after the bracelet screen has loaded, so the test waits
        // for it.
        waitFor(() -> bracelet.findViewById(R.id.tv_sport_rank) != null);
        View rank = bracelet.findViewById(R.id.tv_sport_rank);
        // On failure the message shows the screen's whole text.
        assertTrue(Screens.textOf(bracelet), rank != null);
        rank.performClick();
        Intent rankIntent = shadowOf(bracelet).getNextStartedActivity();
        assertEquals(BraceletSportRankActivity.class.getName(), rankIntent.getComponent().getClassName());
        assertEquals("11", rankIntent.getStringExtra("classId"));
        BraceletSportRankActivity ranking = Robolectric.buildActivity(BraceletSportRankActivity.class, rankIntent).setup().get();
        waitFor(() -> Screens.rowsOf(ranking).contains("王小明"));
        // 王小明's row must show today's 5400 steps.
        assertTrue(Screens.rowsOf(ranking), Screens.rowsOf(ranking).contains("王小明") && Screens.rowsOf(ranking).contains("5400"));   // today's steps

        bracelet.findViewById(R.id.rb_heart_rate).performClick();             // the pupils' latest heart rates
        waitFor(() -> Screens.rowsOf(bracelet).contains("86"));
        assertTrue(Screens.rowsOf(bracelet), Screens.rowsOf(bracelet).contains("王小明") && Screens.rowsOf(bracelet).contains("86"));

        bracelet.findViewById(R.id.tv_class_analysis).performClick();         // the classes' average steps of today
        BraceletClassAnalysisActivity analysis = Robolectric.buildActivity(BraceletClassAnalysisActivity.class, shadowOf(bracelet).getNextStartedActivity()).setup().get();
        // Integer division: with 2 pupils in class 12 this is 6100 / 2 = "3050步", and with 3 it is
        // "2033步".
        String avg12 = (6100 / ServicesSession.pupilsOf("12")) + "步";      // class 12's seeded 6100 steps over its pupils (tests add some)
        waitFor(() -> (Screens.textOf(analysis) + Screens.rowsOf(analysis)).contains(avg12));
        String classes = Screens.textOf(analysis) + Screens.rowsOf(analysis);
        assertTrue(classes, classes.contains("一年级2班") && classes.contains(avg12) && classes.contains("5400"));

        bracelet.findViewById(R.id.rb_message).performClick();                // 留言: an empty text is refused, a text is sent
        waitFor(() -> bracelet.findViewById(R.id.edt_proposal) != null);
        // With the box empty, send is refused with a toast, and the check runs without any wait.
        Screens.withText(bracelet, "发送").performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        String text = "手环留言" + System.nanoTime();
        ((EditText) bracelet.findViewById(R.id.edt_proposal)).setText(text);
        Screens.withText(bracelet, "发送").performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // storeHas matches this exact key order, including an empty msgTitle.
        assertTrue(ServicesSession.storeHas("\"roleId\":\"101\",\"roleType\":\"1\",\"msgTitle\":\"\",\"msgContent\":\"" + text + "\""));

        bracelet.findViewById(R.id.rb_setting).performClick();                // 问题: a question for the service
        View setting = null;
        // Looks through the framework FragmentManager. If several BraceletSettingFragment
        // instances exist, the last one's view is used.
        for (android.app.Fragment f : bracelet.getFragmentManager().getFragments()) if (f instanceof BraceletSettingFragment) setting = f.getView();
        String question = "手环问题" + System.nanoTime();
        ((EditText) setting.findViewById(R.id.edt_proposal)).setText(question);
        Screens.find(setting, "发送").performClick();
        // The question is saved asynchronously, so the test waits until it is in the store before
        // checking its role fields.
        waitFor(() -> ServicesSession.storeHas("\"content\":\"" + question + "\""));
        assertTrue(ServicesSession.storeHas("\"roleId\":\"101\",\"roleType\":\"1\",\"content\":\"" + question + "\""));
    }

    @Test
    public void staleTokenOnTheClassAnalysisAsksToLogInAgain() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        // A second login for the same phone through StandIn makes the token held by the test
        // session stale.
        StandIn.post("userlogin/logincheck", "{'mobile':'13800000001','pwd':'123456','os':'android'}");   // logged in on another phone
        // Built without an intent, because setup alone starts the analysis request that meets the
        // stale token.
        Robolectric.buildActivity(BraceletClassAnalysisActivity.class).setup();
        waitFor(() -> "Token 失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Token 失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
