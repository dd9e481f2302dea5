/*
 * Checks the teacher's points on the settings tab against a count taken from the store JSON. A
 * peer connection first sends one chat message and then a ping in a single write, and it waits for
 * the ping's reply before the store is read. The count covers stored messages from "10001" whose
 * time starts with the current yyyy-MM month. The tab's text must equal that count, and the intent
 * started by the points row must carry the month as "date" and the count as "score".
 */
package com.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.Session;
import com.app.testsupport.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalterix.moments.activity.messageScore.MessageScoreActivity;
import com.altavio.youxuetong.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's settings tab shows this month's message points (a point a message sent) and hands them to 消息积分. */
@RunWith(RobolectricTestRunner.class)
public class MessagePointsTest {

    @Test
    public void thisMonthsPointsAreShownAndHandedOn() throws Exception {
        Session.fresh();   // no connection of an earlier test left for the teacher's own login below to end
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {   // a message sent this month (to a number no one uses)
            teacher.send("<message to=\"13899999999@im.example\" type=\"chat\" id=\"points1\"><body>明天带美术用品</body></message>"
                    + "<iq type=\"get\" id=\"points2\"><ping xmlns=\"urn:xmpp:ping\"/></iq>");
            // The reply's id is what the test waits on; the try block then closes the peer before
            // the settings login.
            teacher.await("id=\"points2\"");
        }
        AppMainActivity main = SettingsTab.open("13800000001", "101");
        // Stored times are matched by this prefix, so a time in this month counts and one from the
        // month before does not.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int sent = 0;
        for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            // Messages without a time field are skipped rather than failing on a missing member.
            if ("10001".equals(m.get("from").getAsString()) && m.has("time") && m.get("time").getAsString().startsWith(month)) sent++;
        }
        // At least this test's message must be counted, so a zero here means it was not stored
        // with a time in this month.
        assertTrue(sent > 0);
        String points = String.valueOf(sent);
        TextView shown = main.findViewById(R.id.txt_message_score);
        // The tab fills its points asynchronously, so the test polls until the text matches before
        // asserting.
        StartSession.await(() -> points.equals(shown.getText().toString()) ? shown : null);
        assertEquals(points, shown.getText().toString());
        Intent next = SettingsTab.click(main, R.id.set_message_score);
        assertEquals(MessageScoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(month, next.getStringExtra("date"));
        // The default of -1 can never equal a positive count, so a missing extra fails the check.
        assertEquals(sent, next.getIntExtra("score", -1));
    }
}
