/*
 * Covers the pupil's gate-record screen in two ways. openedGatePush mimics a tapped notification:
 * it broadcasts the JPush open action with a title and an extra whose nested JSON carries function
 * 50002. It then expects JPushJumperActivity to start, builds it, and returns the intent the
 * jumper starts in turn. The second test builds the screen directly, picks a date through its
 * dialog and checks the shown label and the calendar grid's leading blank cells. datePicker is
 * shared with the teacher test to find the picker inside a dialog.
 */
package com.app.activity.setting.messagesecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.StartSession;
import com.app.bean.MessageSecurityStuRecord;
import com.app.bean.MessageSecurityStuStatus;
import com.app.push.jpush.JPushJumperActivity;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The student's gate records, opened from a 门禁查询 push (function 50002): today's entry is listed with its time; the date picker. */
@RunWith(RobolectricTestRunner.class)
public class MessageSecurityStuTest {

    @Test
    public void todaysEntryIsListed() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        Intent next = openedGatePush();
        assertEquals(MessageSecurityStuActivity.class.getName(), next.getComponent().getClassName());
        MessageSecurityStuActivity stu = Robolectric.buildActivity(MessageSecurityStuActivity.class, next).setup().get();
        ListView list = stu.findViewById(R.id.list_view_record);
        // Records load asynchronously; the test waits for at least one row before reading the name
        // and the first item.
        StartSession.await(() -> list.getAdapter().getCount() > 0 ? list : null);
        assertEquals("李小红", ((TextView) stu.findViewById(R.id.txt_name)).getText().toString());
        // The first row must be the seeded entry, with its time and record type as stored.
        MessageSecurityStuRecord r = (MessageSecurityStuRecord) list.getAdapter().getItem(0);
        assertEquals("07:50", r.getRecordTime());
        assertEquals("1", r.getRecordtype());
    }

    @Test
    public void pickedDateShowsItsMonthFromTheWeekdayOfItsFirst() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        MessageSecurityStuActivity stu = Robolectric.buildActivity(MessageSecurityStuActivity.class).setup().get();
        GridView days = stu.findViewById(R.id.grid_view_calendar);
        // The first calendar load is awaited before the dialog opens, so it cannot land after the
        // picked month and replace it.
        StartSession.await(() -> days.getAdapter().getCount() > 0 ? days : null);
        stu.findViewById(R.id.txt_date).performClick();
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months are zero-based, so 10 selects the eleventh month.
        datePicker(pick.getWindow().getDecorView()).updateDate(2026, 10, 15);   // November 2026 begins on a Sunday
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView date = stu.findViewById(R.id.txt_date);
        // The label updates asynchronously; it is matched by prefix because the weekday follows
        // the date.
        StartSession.await(() -> date.getText().toString().startsWith("2026.11.15") ? date : null);
        assertEquals("2026.11.15 星期日", date.getText().toString());
        // the calendar's columns start on Monday: six blank cells come before Sunday the 1st
        assertEquals("", ((MessageSecurityStuStatus) days.getAdapter().getItem(5)).getCreateDay());
        // With Monday-first columns, a month that starts on Sunday leaves cells 0 to 5 blank and
        // puts its first day at cell 6.
        assertEquals("2026-11-01", ((MessageSecurityStuStatus) days.getAdapter().getItem(6)).getCreateDay());
    }

    /** The 门禁查询 push opened from the notification bar, as JPushReceiver hands it to JPushJumperActivity; the screen this opens. */
    static Intent openedGatePush() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the screens started before
        }
        // setPackage keeps the broadcast inside the app. The extra's "extraInfo" is itself a JSON
        // string, hence the double escaping around the function code.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "门禁查询")
                .putExtra("cn.jpush.android.EXTRA", "{\"extraInfo\":\"{\\\"function\\\":50002}\"}"));
        // The first screen started after the broadcast must be the jumper.
        Intent jumper = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(JPushJumperActivity.class.getName(), jumper.getComponent().getClassName());
        // Setting the jumper up runs its start-up, which starts the gate screen; the next await
        // returns that intent.
        Robolectric.buildActivity(JPushJumperActivity.class, jumper).setup();
        return StartSession.await(() -> shadowOf(app).getNextStartedActivity());
    }

    /**
     * A depth-first search that returns the first DatePicker in the tree, or null. The loop's
     * ViewGroup test ends the loop at once on leaf views.
     */
    static DatePicker datePicker(View v) {
        if (v instanceof DatePicker) return (DatePicker) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker d = datePicker(((ViewGroup) v).getChildAt(i));
            if (d != null) return d;
        }
        return null;
    }
}
