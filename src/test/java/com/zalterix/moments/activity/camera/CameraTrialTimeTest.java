/*
 * Checks the trial limit on a parent's live view: the list puts the trial's remaining seconds in
 * the intent it starts, and the view schedules a closing alarm that many seconds ahead. The live
 * view is built from that same intent, the alarm is found by its pending intent's action, and
 * firing it must finish the view and toast the intent's overTip text.
 */
package com.zalterix.moments.activity.camera;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** A parent on the school's camera trial (seed: 30 minutes) watches a camera: the live view's closing alarm is set from the time left, and it ends the view with the reason. */
@RunWith(RobolectricTestRunner.class)
public class CameraTrialTimeTest {

    @Test
    public void trialTimeLeftSetsTheClosingAlarm() throws Exception {
        ServicesSession.login("13800000002", "123456", "202");
        CameraActivity list = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        waitFor(() -> MessagingSessions.firstRow(rows) != null);
        // Stays -1 unless a row has the classroom's name; the last matching index wins.
        int classroom = -1;
        for (int i = 0; i < ServicesSession.rows(rows).getCount(); i++)
            if ("一年级2班教室".equals(((CameraBean) ServicesSession.rows(rows).getItem(i)).getName())) classroom = i;
        ServicesSession.forgetStarted(list);
        rows.performItemClick(null, rows.getHeaderViewsCount() + classroom, 0);
        Intent live = shadowOf(list).getNextStartedActivity();
        int left = live.getIntExtra("overSecond", 0);
        // The upper bound is 30 × 60 = 1800 seconds, the seeded trial length.
        assertTrue("seconds left of the trial: " + left, left > 0 && left <= 30 * 60);

        long opened = System.currentTimeMillis();
        CameraActivity view = Robolectric.buildActivity(CameraActivity.class, live).setup().get();
        AlarmManager alarms = (AlarmManager) view.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm close = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
            if ("com.zalterix.moments.activity.camera.close".equals(shadowOf(a.operation).getSavedIntent().getAction())) close = a;
        assertNotNull("the closing alarm is set", close);
        // A 5000 ms tolerance covers the gap between reading the clock and the view scheduling the
        // alarm; for example, 1200 seconds left puts the trigger near opened + 1,200,000 ms.
        assertTrue(Math.abs(close.getTriggerAtMs() - (opened + left * 1000L)) < 5000);

        // Sending the pending intent does what the alarm would do at its trigger time.
        close.operation.send();
        waitFor(view::isFinishing);
        assertTrue(view.isFinishing());
        assertEquals(live.getStringExtra("overTip"), ShadowToast.getTextOfLatestToast());
    }
}
