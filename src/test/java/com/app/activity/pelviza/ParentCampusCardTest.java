/*
 * Drives the parent's campus card screens under Robolectric, logged in as 201, the id the store's
 * card records carry as stuId. Each test builds the activities one by one from the Intent the
 * previous screen started, because nothing launches them by itself. Tile clicks start pages
 * asynchronously, so every read of a started Intent or of loaded text is preceded by waitFor. Most
 * expected values are fixed amounts and times from the store behind ServicesSession, but the
 * reminder test reads its expected record from the store text at /standin/store. consumeMenu is
 * the shared path from the home to the 校园消费 menu.
 */
package com.app.activity.pelviza;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.pelviza.activity.SchoolConsumeStudentActivity;
import com.pelviza.activity.SchoolConsumeStudentSubActivity;
import com.pelviza.dormitory.activity.DormitoryStudentActivity;
import com.pelviza.gates.activity.GatesStudentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A parent opens the campus card page: the card's spending and balance, its reminders, then the child's gate records of today. */
@RunWith(RobolectricTestRunner.class)
public class ParentCampusCardTest {

    @Test
    public void parentSeesSpendingBalanceAndGateRecords() throws Exception {
        // loginAs gives the Intent that AppMainActivity is built with, and tapHomeEntry returns
        // the Intent that the 一卡通 entry starts, which then becomes the campus card home.
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs("13800000001", "123456", "201")).setup().get();
        PelviZaStuActivity home = Robolectric.buildActivity(PelviZaStuActivity.class, StartSession.tapHomeEntry(main, "一卡通")).setup().get();
        // Drains the for-result list until it returns null, so the read after the 校园消费 click
        // cannot return this earlier start.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {   // the menu's start of this page, kept in both lists
        }

        home.findViewById(R.id.subItem3).performClick();                      // 校园消费
        // The click starts the page asynchronously; peek waits without taking the start, and the
        // next line takes it.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent consume = shadowOf(home).getNextStartedActivityForResult().intent;
        // Taking it here too keeps the later 平安校园 check, which reads the plain list, from getting
        // this start instead of its own.
        shadowOf(home).getNextStartedActivity();                                // the same start, from the plain list
        assertEquals(SchoolConsumeStudentActivity.class.getName(), consume.getComponent().getClassName());
        SchoolConsumeStudentActivity menu = Robolectric.buildActivity(SchoolConsumeStudentActivity.class, consume).setup().get();
        menu.findViewById(R.id.consumeDetail).performClick();
        // There is no waitFor here: the detail start is read straight after the click, so
        // consumeDetail is expected to start it at once.
        Intent detail = shadowOf(menu).getNextStartedActivity();
        SchoolConsumeStudentSubActivity sub = Robolectric.buildActivity(SchoolConsumeStudentSubActivity.class, detail).setup().get();
        TextView balance = (TextView) sub.findViewById(R.id.txt_balance);
        // Waiting for 元 means the balance text is compared only after the loaded value has been
        // written into it.
        waitFor(() -> balance.getText().toString().contains("元"));
        assertEquals("卡余额：77.50元", balance.getText().toString());   // synced recharge 100 less 22.50 spent
        android.widget.ListView spent = (android.widget.ListView) sub.findViewById(R.id.pullListView);
        // rows() is checked for null first because it may be null before loading, and more than
        // one row is needed because row 0 is the month.
        waitFor(() -> ServicesSession.rows(spent) != null && ServicesSession.rows(spent).getCount() > 1);
        android.view.View newest = ServicesSession.rows(spent).getView(1, null, spent);   // under the month: 校园超市, today 15:10
        // The date part comes from the device clock as MM-dd, so the expected text changes with
        // the day of the run; date and time are read from two views and joined by one space.
        assertEquals(new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date()) + " 15:10",
                ((TextView) newest.findViewById(R.id.txt_date)).getText() + " " + ((TextView) newest.findViewById(R.id.txt_time)).getText());

        home.findViewById(R.id.subItem0).performClick();                      // 平安校园: today's gate records
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent gates = shadowOf(home).getNextStartedActivity();
        assertEquals(GatesStudentActivity.class.getName(), gates.getComponent().getClassName());
        GatesStudentActivity records = Robolectric.buildActivity(GatesStudentActivity.class, gates).setup().get();
        // The wait is for the morning time only; the assertion then also needs the afternoon time,
        // and on failure it prints the whole screen text.
        waitFor(() -> Screens.textOf(records).contains("07:35"));
        assertTrue(Screens.textOf(records), Screens.textOf(records).contains("07:35") && Screens.textOf(records).contains("16:40"));
    }

    @Test
    public void parentSeesConsumeRemindersWithTheirDates() throws Exception {
        SchoolConsumeStudentActivity menu = consumeMenu();
        menu.findViewById(R.id.consumeRemind).performClick();                 // 消费提醒
        SchoolConsumeStudentSubActivity reminders = Robolectric.buildActivity(SchoolConsumeStudentSubActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        android.widget.ListView list = (android.widget.ListView) reminders.findViewById(R.id.pullListView);
        // Row 0 has to exist before it is read. Unlike the spending list, the reminders' first row
        // is itself a record, with no month row above it.
        waitFor(() -> ServicesSession.rows(list) != null && ServicesSession.rows(list).getItem(0) != null);
        com.google.gson.JsonObject newest = null;                            // the child's newest card record in the store
        // Scans cardRecords in the store's JSON for the newest record of 201. The times compare as
        // plain strings, which orders them correctly only while every time has the same fixed
        // layout.
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(com.app.testsupport.StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("cardRecords")) {
            com.google.gson.JsonObject x = e.getAsJsonObject();
            // A record replaces newest only when it is strictly later, so of two records with the
            // same time, the first one in the array is kept.
            if ("201".equals(x.get("stuId").getAsString()) && (newest == null || x.get("time").getAsString().compareTo(newest.get("time").getAsString()) > 0)) newest = x;
        }
        // At least one record of 201 must exist here. The first ten characters, split on '-', give
        // year, month and day, which the assertion joins with 年, 月 and 日; characters 11 to 15 give
        // the hours and minutes shown in txt_time.
        String[] day = newest.get("time").getAsString().substring(0, 10).split("-");
        android.view.View row = ServicesSession.rows(list).getView(0, null, list);
        assertEquals(day[0] + "年" + day[1] + "月" + day[2] + "日", ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        assertEquals(newest.get("time").getAsString().substring(11, 16), ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        assertEquals(newest.get("amount").getAsString(), ((TextView) row.findViewById(R.id.txt_amount)).getText().toString());
        // Any kind other than consume reads 存入学生卡. A consume from device 2 reads 超市, and a consume
        // with another device or no device reads 餐厅.
        String place = !"consume".equals(newest.get("kind").getAsString()) ? "存入学生卡" : newest.has("device") && "2".equals(newest.get("device").getAsString()) ? "超市" : "餐厅";
        assertEquals(place, ((TextView) row.findViewById(R.id.txt_place)).getText().toString());
    }

    @Test
    public void parentSeesNoMealAfterToday() throws Exception {
        SchoolConsumeStudentActivity menu = consumeMenu();
        menu.findViewById(R.id.eatStatus).performClick();                     // 就餐情况: this week
        SchoolConsumeStudentSubActivity meals = Robolectric.buildActivity(SchoolConsumeStudentSubActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        int[] days = {R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6};
        // Calendar counts Sunday as 1 through Saturday as 7. So Monday gives (2+5)%7 = 0, Saturday
        // gives 12%7 = 5, and Sunday gives 6, the last slot.
        int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;   // Monday first
        // Today's lunch mark becoming visible is taken as the sign that the week has loaded.
        waitFor(() -> meals.findViewById(days[today]).findViewById(R.id.img_lunch).getVisibility() == android.view.View.VISIBLE);
        assertEquals(new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}[today], ((TextView) meals.findViewById(days[today]).findViewById(R.id.txt_title)).getText().toString());
        // On a Sunday today is 6, so this loop checks nothing.
        for (int i = today + 1; i < 7; i++)                                   // a day still to come: no meal marked, eaten or not
            assertEquals(android.view.View.GONE, meals.findViewById(days[i]).findViewById(R.id.img_lunch).getVisibility());
    }

    @Test
    public void parentSeesTodaysDormitorySwipes() throws Exception {
        // Logs in through ServicesSession alone and builds the home with no Intent, unlike the
        // first test, which goes through the main screen's entry.
        ServicesSession.login("13800000001", "123456", "201");
        PelviZaStuActivity home = Robolectric.buildActivity(PelviZaStuActivity.class).setup().get();
        // Called before the click so that the next started activity read belongs to the click and
        // not to the home's own creation.
        ServicesSession.forgetStarted(home);
        home.findViewById(R.id.subItem1).performClick();                      // 宿管服务
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent dorm = shadowOf(home).getNextStartedActivity();
        assertEquals(DormitoryStudentActivity.class.getName(), dorm.getComponent().getClassName());
        DormitoryStudentActivity swipes = Robolectric.buildActivity(DormitoryStudentActivity.class, dorm).setup().get();
        waitFor(() -> Screens.textOf(swipes).contains("21:05"));
        // Both the 21:05 swipe and the room name are required; the whole screen text is the
        // failure message.
        assertTrue(Screens.textOf(swipes), Screens.textOf(swipes).contains("21:05") && Screens.textOf(swipes).contains("1号公寓101室"));
    }

    /** The parent's 校园消费 menu, opened from the campus card's home. */
    private static SchoolConsumeStudentActivity consumeMenu() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        PelviZaStuActivity home = Robolectric.buildActivity(PelviZaStuActivity.class).setup().get();
        home.findViewById(R.id.subItem3).performClick();                      // 校园消费
        // The menu is started for result, so the wait peeks at that list. The copy in the plain
        // list is left in place, which does no harm because the callers read only the menu's own
        // starts.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        SchoolConsumeStudentActivity menu = Robolectric.buildActivity(SchoolConsumeStudentActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        return menu;
    }
}
