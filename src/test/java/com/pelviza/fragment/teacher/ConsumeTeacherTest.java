/*
 * Opens the teacher's consumption screen on a given page through its actionStart intent and
 * compares the totals shown with sums computed here from the store's JSON. spent() adds the
 * consume records of pupils in classes 11 or 12 for one day and formats the sum with two decimals.
 * One test answers the date picker with yesterday as an activity result, another walks the weekly
 * report from Monday, and a third parses a statistics JSON directly.
 */
package com.pelviza.fragment.teacher;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.testsupport.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelviza.ServicesSession;
import com.pelviza.activity.ChooseDateActivity;
import com.pelviza.activity.SchoolConsumeTeacherSubActivity;
import com.pelviza.bean.ConsumeStatistics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A teacher's consumption analysis follows the day picked, and the weekly report gives each weekday its own spending, Monday first. */
@RunWith(RobolectricTestRunner.class)
public class ConsumeTeacherTest {
    /**
     * yyyy-MM-dd matches the start of each record's time, so startsWith selects exactly one day.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private static SchoolConsumeTeacherSubActivity open(int page) {
        // Only a context is needed to call actionStart; the intent it starts is taken from this
        // Activity's shadow.
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();     // SchoolConsumeTeacherActivity, its function tile
        SchoolConsumeTeacherSubActivity.actionStart(menu, page);
        return Robolectric.buildActivity(SchoolConsumeTeacherSubActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** What the pupils of the teacher's classes (11, 12) spent on a day, from the store. */
    private static String spent(String day) throws Exception {
        JsonObject store = JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject();
        java.util.Set<String> pupils = new java.util.HashSet<>();
        for (JsonElement e : store.getAsJsonArray("roles")) {
            JsonObject r = e.getAsJsonObject();
            // Role type 2 with class 11 or 12 counts as the teacher's pupil; the ids are matched
            // as quoted strings in the array's JSON text, so "110" or a bare number 11 does not
            // match.
            if ("2".equals(r.get("roleType").getAsString()) && r.has("classIds") && (r.getAsJsonArray("classIds").toString().contains("\"11\"") || r.getAsJsonArray("classIds").toString().contains("\"12\"")))
                pupils.add(r.get("roleId").getAsString());
        }
        double sum = 0;
        for (JsonElement e : store.getAsJsonArray("cardRecords")) {
            JsonObject x = e.getAsJsonObject();
            if ("consume".equals(x.get("kind").getAsString()) && pupils.contains(x.get("stuId").getAsString()) && x.get("time").getAsString().startsWith(day))
                sum += Double.parseDouble(x.get("amount").getAsString());
        }
        // Two decimals, as the screen shows them: records of 12.00 and 8.50 give 20.50, a day
        // without records gives 0.00.
        return String.format("%.2f", sum);
    }

    @Test
    public void analysisFollowsThePickedDay() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        SchoolConsumeTeacherSubActivity analysis = open(2);                      // 消费分析: today first
        TextView total = (TextView) analysis.findViewById(R.id.txt_totalConsume);
        Calendar c = Calendar.getInstance();
        String today = spent(DAY.format(c.getTime()));
        // contentEquals compares against the CharSequence shown, so the wait ends once the total
        // equals today's sum.
        waitFor(() -> today.contentEquals(total.getText()));
        assertEquals(today, total.getText().toString());

        c.add(Calendar.DATE, -1);
        String yesterday = DAY.format(c.getTime()), then = spent(yesterday);
        analysis.findViewById(R.id.img_chooseDate).performClick();
        // The date tile starts the chooser for a result; that intent is answered below with
        // yesterday and date type 1.
        Intent choose = shadowOf(analysis).getNextStartedActivityForResult().intent;
        assertEquals(ChooseDateActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(analysis).receiveResult(choose, Activity.RESULT_OK, new Intent()
                .putExtra(ChooseDateActivity.RESULT_INTENT_KEY_DATE, yesterday).putExtra(ChooseDateActivity.RESULT_INTENT_KEY_DATE_TYPE, 1));
        waitFor(() -> then.contentEquals(total.getText()));
        assertEquals(then, total.getText().toString());
    }

    @Test
    public void totalInTimeIsTheAllRow() throws Exception {
        // Two consume rows of 12.00 and 8.50; the bean must put an all row built from totalInTime
        // in front of them, making three.
        ConsumeStatistics statistics = new ConsumeStatistics(new org.json.JSONObject(
                "{'totalConsume':'20.50','totalInTime':'20.50','consumeList':[{'consumename':'午餐','changeAmount':'12.00','consumeCount':'2'},{'consumename':'晚餐','changeAmount':'8.50','consumeCount':'1'}]}"));
        assertEquals(3, statistics.getConsumeList().size());
        assertEquals("全部", statistics.getConsumeList().get(0).getConsumename());
        assertEquals("20.50", statistics.getConsumeList().get(0).getChangeAmount());
        assertEquals("午餐", statistics.getConsumeList().get(1).getConsumename());
    }

    @Test
    public void weeklyReportNamesEachDay() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        SchoolConsumeTeacherSubActivity report = open(3);                        // 消费报表: this week
        ViewGroup rows = (ViewGroup) report.findViewById(R.id.containerContent);
        waitFor(() -> rows.getChildCount() > 0);
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 is the days back to
        // Monday: Monday 2 gives 0, Sunday 1 gives 6, Saturday 7 gives 5.
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));         // this week's Monday
        String[] weekdays = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        assertEquals(7, rows.getChildCount());
        for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
            assertEquals(weekdays[i], ((TextView) rows.getChildAt(i).findViewById(R.id.txt_date)).getText().toString());
            // The weekday name is the failure message; c advances one day per row, so each row's
            // total must equal that day's computed sum.
            assertEquals(weekdays[i], spent(DAY.format(c.getTime())), ((TextView) rows.getChildAt(i).findViewById(R.id.txt_total)).getText().toString());
        }
    }
}
