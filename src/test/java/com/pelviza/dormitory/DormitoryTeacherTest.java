/*
 * Logs in as teacher 101, opens the services home, and checks that the dormitory item starts
 * DormitoryTeacherActivity. That screen is then built from the captured intent. It must show the
 * room and building names, and its late-return label must equal the count lateReturns computes
 * from the store. Three more screens are reached from it the same way, by capturing the started
 * intent and building the target activity: the not-swiped list, the first room's members, and a
 * name search. Each target's content is then checked.
 */
package com.pelviza.dormitory;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.chat.MessagingSessions;
import com.altavio.youxuetong.R;
import com.app.activity.pelviza.PelviZaTeaActivity;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.pelviza.dormitory.activity.DormitorySearchActivity;
import com.pelviza.dormitory.activity.DormitoryStatisticsActivity;
import com.pelviza.dormitory.activity.DormitoryTeacherActivity;
import com.pelviza.dormitory.activity.RoomMemberActivity;
import com.pelviza.dormitory.bean.DormitoryStudent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A teacher's dormitory helper: the floor's rooms with today's swipes and late returns, a room's members, a search by name. */
@RunWith(RobolectricTestRunner.class)
public class DormitoryTeacherTest {

    @Test
    public void teacherSeesRoomsMembersAndFindsAStudent() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        PelviZaTeaActivity home = Robolectric.buildActivity(PelviZaTeaActivity.class).setup().get();
        // Leftover intents are drained so the next one taken can only come from the click.
        ServicesSession.forgetStarted(home);
        home.findViewById(R.id.subItem1).performClick();                      // 宿管服务
        // peek leaves the intent queued, so the get on the next line still receives it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DormitoryTeacherActivity.class.getName(), open.getComponent().getClassName());
        DormitoryTeacherActivity dorm = Robolectric.buildActivity(DormitoryTeacherActivity.class, open).setup().get();
        LinearLayout rooms = (LinearLayout) dorm.findViewById(R.id.ll_floorContainer);
        waitFor(() -> rooms.getChildCount() > 0);
        assertTrue(Screens.textOf(dorm), Screens.textOf(dorm).contains("101室") && Screens.textOf(dorm).contains("1号公寓"));
        TextView late = (TextView) dorm.findViewById(R.id.tv_swingLate);         // 晚归: in after the school's window closed
        String lateReturns = String.valueOf(lateReturns());
        // The label fills in asynchronously; the wait ends only on the exact expected text.
        waitFor(() -> lateReturns.contentEquals(late.getText()));
        assertEquals(lateReturns, late.getText().toString());

        dorm.findViewById(R.id.ll_swingNo).performClick();                   // who has not swiped today
        // Taken without waiting, so this click has to start its activity before performClick
        // returns.
        Intent statisticsIntent = shadowOf(dorm).getNextStartedActivity();
        assertEquals(DormitoryStatisticsActivity.class.getName(), statisticsIntent.getComponent().getClassName());
        DormitoryStatisticsActivity statistics = Robolectric.buildActivity(DormitoryStatisticsActivity.class, statisticsIntent).setup().get();
        // rowsOf builds every row from the adapter, so the name is found even if the list has not
        // laid that row out.
        waitFor(() -> Screens.rowsOf(statistics).contains("李小红"));
        assertTrue(Screens.rowsOf(statistics), Screens.rowsOf(statistics).contains("李小红"));

        rooms.getChildAt(0).performClick();                                  // the room's members
        Intent members = shadowOf(dorm).getNextStartedActivity();
        assertEquals(RoomMemberActivity.class.getName(), members.getComponent().getClassName());
        RoomMemberActivity room = Robolectric.buildActivity(RoomMemberActivity.class, members).setup().get();
        waitFor(() -> Screens.textOf(room).contains("李小红"));
        assertTrue(Screens.textOf(room), Screens.textOf(room).contains("王小明") && Screens.textOf(room).contains("李小红"));

        dorm.findViewById(R.id.iv_search).performClick();
        Intent searchIntent = shadowOf(dorm).getNextStartedActivity();
        DormitorySearchActivity search = Robolectric.buildActivity(DormitorySearchActivity.class, searchIntent).setup().get();
        EditText input = (EditText) search.findViewById(R.id.et_input);
        input.setText("小红");
        // Sends the keyboard's search action, the way the search key would, rather than clicking a
        // button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_list);
        waitFor(() -> MessagingSessions.firstRow(found) != null);   // not the "no data" row
        // rows unwraps any header wrapper so only real results are counted.
        assertEquals(1, ServicesSession.rows(found).getCount());              // 李小红 only
        assertEquals("李小红", ((DormitoryStudent) ServicesSession.rows(found).getItem(0)).getName());
    }

    /** The store's pupils whose last swipe of today brought them in after the school's window closed. */
    private static int lateReturns() throws Exception {
        com.google.gson.JsonObject store = com.google.gson.JsonParser.parseString(com.app.testsupport.StandIn.get("/standin/store")).getAsJsonObject();
        // "to" is the end of the school's window as an HH:mm string, compared as text below.
        String to = store.getAsJsonArray("schools").get(0).getAsJsonObject().getAsJsonObject("dormitory").get("to").getAsString();
        // Today's date uses the default time zone and has to match the date prefix of the stored
        // times.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        java.util.Map<String, com.google.gson.JsonObject> last = new java.util.HashMap<>();
        for (com.google.gson.JsonElement e : store.getAsJsonArray("dormRecords")) {
            com.google.gson.JsonObject x = e.getAsJsonObject();
            String id = x.get("stuId").getAsString(), time = x.get("time").getAsString();
            // Keeps each pupil's latest record of today; comparing the times as strings works
            // because they share one zero-padded format.
            if (time.startsWith(today) && (!last.containsKey(id) || time.compareTo(last.get(id).get("time").getAsString()) > 0)) last.put(id, x);
        }
        int n = 0;
        // Characters 11 to 16 are the HH:mm of the time. With "to" at "22:00", a latest record at
        // 22:35 with state "1" counts. One at 21:50 does not, and neither does a 22:35 record
        // followed by a later one whose state is not "1".
        for (com.google.gson.JsonObject x : last.values())
            if ("1".equals(x.get("state").getAsString()) && x.get("time").getAsString().substring(11, 16).compareTo(to) > 0) n++;
        return n;
    }
}
