/*
 * Acts as student role 201 on the competition list: it waits for rows, clicks the first
 * competition and checks the stage intent. It then calls the server directly to see the stage
 * open, posts one answer as a form and sees the stage closed. Another test sends the activity's
 * handler a not-open reply and expects a dialog instead of a stage screen. pull() fakes the
 * touches of a pull on the list, used to reload rows and show the last-update time, and the last
 * test checks that a reused row gets its title color back.
 */
package com.tortator.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.toserver.EnglishRequestToServer;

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

/**
 * A student opens the school's English competition, enters its stage, sends the answers (the stage page's form); the
 * stage is then closed to them. A pull on the list reloads it and shows the time of the last pull.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class CompetitionTest {

    @Test
    public void studentTakesStageOnce() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        CompetitionActivity a = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        ListView list = a.findViewById(R.id.xListView);
        // The adapter count includes header and footer views, so only a count above them means a
        // data row has loaded.
        EnglishSession.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());   // a competition is listed
        // Position 1 counts the header; 0 is passed as the row id.
        list.performItemClick(null, 1, 0);                              // row 1 is the first competition (a header comes first)
        // The stage opens after an asynchronous check, so the wait peeks without taking the intent
        // read next.
        EnglishSession.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CompetitionStageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("911", next.getStringExtra("StageId"));

        EnglishRequestToServer server = new EnglishRequestToServer();
        // The same query is sent before and after the submit, so only the submit can turn isopen
        // from 1 to 0.
        String check = "{'roleId':'201','roleType':'2','activityId':'901','stageId':'911'}";
        assertEquals("1", new JSONObject(server.doPost("activity/checkStageCanOpen", "jsonInfo", check)).getString("isopen"));
        // The answers go as a URL-encoded form with stageId, roleId and one answer field per
        // question.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/mobileservice/activity/submitEngActTestTopic.do").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("stageId=911&roleId=201&q601=%E8%8B%B9%E6%9E%9C".getBytes("UTF-8"));
        }
        // The body is read whole and decoded as UTF-8 before the success text is looked for.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("提交成功"));
        JSONObject again = new JSONObject(server.doPost("activity/checkStageCanOpen", "jsonInfo", check));
        assertEquals("0", again.getString("isopen"));
        assertEquals("您已经完成该阶段的比赛", again.getString("msg"));
    }

    @Test
    public void closedActivityShowsItsStateInsteadOfStage() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        CompetitionActivity a = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        android.os.Bundle reply = new android.os.Bundle();                            // the check's reply for an activity not open
        reply.putString("isOpen", "0");
        reply.putString("isManager", "0");
        reply.putString("stageId", "911");
        reply.putString("State", "活动未开始或已结束");
        reply.putString("activityId", "901");
        // obtainMessage binds the message to the handler, so sendMessage delivers it there with
        // the reply's fields as data.
        android.os.Message m = a.weakRequestHandler.obtainMessage(2);                  // CHECK_OPEN
        m.setData(reply);
        a.weakRequestHandler.sendMessage(m);
        // In paused looper mode the message is handled only when the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With isOpen 0 no stage screen starts; the State text appears in the dialog instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("活动未开始或已结束", ((android.widget.TextView) shown.findViewById(R.id.txt_result_message)).getText().toString());
    }

    @Test
    public void pullReloadsListAndShowsItsTime() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        CompetitionActivity a = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        ListView list = a.findViewById(R.id.xListView);
        EnglishSession.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The identity of row 1's item tells reloaded rows from the old ones.
        Object shown = list.getAdapter().getItem(1);
        pull(list, 300, true);
        EnglishSession.waitFor(() -> list.getAdapter().getItem(1) != shown);          // the rows came anew
        assertTrue(list.getAdapter().getItem(1) != shown);
        pull(list, 300, true);
        // This third drag is not released, so the pulled header stays visible, showing when the
        // previous pull happened, which was today.
        pull(list, 300, false);                                                       // a pull shows when the last one before was
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(com.pelviza.Screens.textOf(a).contains("上次更新：" + today));
    }

    @Test
    public void recycledRowOfOpenStageIsNotGray() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        StageBean done = new StageBean();
        done.setName("初赛");
        done.setStarttime("2026-09-01 00:00:00");
        done.setIsFinish(1);
        StageBean open = new StageBean();
        open.setName("复赛");
        open.setStarttime("2026-10-01 00:00:00");
        StageListAdapter adapter = new StageListAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(done, open)));
        ListView list = new ListView(host);
        // The open stage on a fresh row gives the color of a row that is not finished.
        int plain = ((android.widget.TextView) adapter.getView(1, null, list).findViewById(R.id.txt_title)).getCurrentTextColor();
        android.view.View row = adapter.getView(0, null, list);                      // the finished stage's row, gray
        assertEquals(android.graphics.Color.GRAY, ((android.widget.TextView) row.findViewById(R.id.txt_title)).getCurrentTextColor());
        // Passing the gray row as convertView reuses it, so the adapter must set the plain color
        // again rather than only setting gray.
        row = adapter.getView(1, row, list);                                           // scrolled: the row now shows the open stage
        assertEquals(plain, ((android.widget.TextView) row.findViewById(R.id.txt_title)).getCurrentTextColor());
    }

    private static void pull(ListView list, float by, boolean release) {
        // All events share down time t; the move comes 100 ms and the up 200 ms later, at x 100,
        // with y going from 10 to 10 + by.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 10 + by, 0));
        // Without the up event the gesture stays in progress.
        if (release) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 10 + by, 0));
    }
}
