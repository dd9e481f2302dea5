package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.testsupport.StandIn;
import com.app.util.SPServerDataUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalterix.moments.activity.announcement.AnnouncementActivity;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen opens under the server's ad (advertise/getmsg): its picture, a countdown, a tap on the ad opens the module it names. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Test
    public void adCountsDownAndATapOpensItsModule() throws Exception {
        Intent main = StartSession.loginAs("13800000002", "123456", "202");
        Application app = RuntimeEnvironment.getApplication();
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        View ad = home.findViewById(R.id.ll_ad);
        TextView count = home.findViewById(R.id.txt_countDown);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Waits until the countdown text is exactly "03"; contentEquals compares the CharSequence
        // without first turning it into a String.
        assertNotNull(StartSession.await(() -> "03".contentEquals(count.getText()) ? "" : null));
        ImageView picture = home.findViewById(R.id.img_ad);   // the seed's ad picture (stubs/server/files/ad_school.png, orange)
        // A default or placeholder picture gives a different centre colour, or 0 when no bitmap is
        // loaded, so a match shows the served file was loaded.
        assertNotNull(StartSession.await(() -> StartSession.picture(picture) == 0xFFF5A623 ? "" : null));
        // the server's ad is kept for the next start
        assertNotNull(StartSession.await(() -> SPServerDataUtils.getString(app, "advertise/getmsg", "").contains("schoolAnnouncement") ? "" : null));
        // Takes the count before the click, so the check below looks only for this tap and ignores
        // taps stored by earlier runs.
        int taps = adTaps();
        // Clearing first makes the next read return the screen started by this click and not one
        // left from setup.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.img_ad).performClick();
        assertEquals(AnnouncementActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(StartSession.await(() -> adTaps() == taps + 1 ? "" : null));
        assertNotNull(StartSession.await(() -> ad.getVisibility() == View.GONE ? "" : null));
    }

    /** The next start shows the kept ad at once; a tap on the countdown skips it. */
    @Test
    public void keptAdShowsAtOnceAndCanBeSkipped() throws Exception {
        Intent main = StartSession.loginAs("13800000002", "123456", "202");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppMainActivity.class, main).setup();
        // Only waits for the first start to store the ad; nothing is asserted, and the second
        // start below may still run after a 10 s timeout.
        StartSession.await(() -> SPServerDataUtils.getString(app, "advertise/getmsg", "").isEmpty() ? null : "");
        AppMainActivity again = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // Clicks without waiting, so the kept ad must already be there when setup returns.
        again.findViewById(R.id.img_ad).performClick();
        assertEquals(AnnouncementActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        again.findViewById(R.id.txt_countDown).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.ll_ad).getVisibility());
    }

    /** Taps on the ad counted by the stats server (module 604) for the parent's role. */
    private static int adTaps() {
        // Counts stats entries whose moduleNumber is 604 and whose roleId is 202. For example,
        // entries with (604, 202), (604, 201) and (604, 202) give 2.
        try {
            int n = 0;
            com.google.gson.JsonArray stats = JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("stats");
            // A store with no "stats" array counts as zero taps.
            for (JsonElement e : stats == null ? new com.google.gson.JsonArray() : stats) {
                if ("604".equals(e.getAsJsonObject().get("moduleNumber").getAsString()) && "202".equals(e.getAsJsonObject().get("roleId").getAsString())) {
                    n++;
                }
            }
            return n;
        } catch (Exception e) {
            // An entry missing either field, or a store that is not JSON, fails the test here as
            // an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
