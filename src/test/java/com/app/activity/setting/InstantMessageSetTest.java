/*
 * Robolectric test of the instant-message SMS switch. It logs in as role 202, builds
 * InstantMessageSetActivity with no intent and waits until the preference keyed by the role's sole
 * id plus the activity name holds "0". It then taps the switch twice and reads the role's
 * isSendSMS from the StandIn store through sendSms, expecting "1" and then "0".
 */
package com.app.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.activity.StartSession;
import com.app.core.RoleServ;
import com.app.testsupport.StandIn;
import com.gartatra.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The instant-message SMS switch (settings, second page): a tap is sent to the server, which keeps it for the role. */
@RunWith(RobolectricTestRunner.class)
public class InstantMessageSetTest {

    @Test
    public void switchIsKeptByTheServer() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        Activity set = Robolectric.buildActivity(InstantMessageSetActivity.class).setup().get();
        // the screen first reads the current state (off, "0", for a role that never set it) and keeps it
        String key = RoleServ.getInstance().getSoleId() + "InstantMessageSetActivity";
        // The default "" is returned until the screen has stored its first reading, so the poll
        // ends only on a stored "0".
        StartSession.await(() -> "0".equals(SPUtils.get(set, key, "")) ? "0" : null);
        set.findViewById(R.id.chTTLMessage).performClick();
        StartSession.awaitToast("设置成功");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Once the success toast has shown, the server already holds "1" for the role.
        assertEquals("1", sendSms("202"));
        set.findViewById(R.id.chTTLMessage).performClick();
        // No toast is awaited after the second tap, so the store itself is polled until it reads
        // "0".
        StartSession.await(() -> "0".equals(sendSms("202")) ? "0" : null);
        assertEquals("0", sendSms("202"));
    }

    /**
     * Returns the role's isSendSMS as a string, or null when the role is missing or has no such
     * field yet. Checked exceptions are wrapped in IllegalStateException for use in a lambda.
     */
    private static String sendSms(String roleId) {
        try {
            for (JsonElement r : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("roles")) {
                if (roleId.equals(r.getAsJsonObject().get("roleId").getAsString()) && r.getAsJsonObject().has("isSendSMS")) {
                    return r.getAsJsonObject().get("isSendSMS").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
