/*
 * Three tests of the second settings page. The first toggles a checkbox on the earphone screen and
 * one on the prompt screen, and compares AppSetting before and after each click. The sound switch
 * must not move the shake switch. The second puts a marker under the role's SPUtils key, waits for
 * the TTL screen to overwrite it, then toggles the switch and polls the role's "issms" field in
 * the store JSON. The third checks the about screen's version text and the screens its two rows
 * start.
 */
package com.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.activity.OpinionActivity;
import com.app.activity.StartSession;
import com.app.core.RoleServ;
import com.gartatra.util.SPUtils;
import com.app.testsupport.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The second settings page: earphone mode and message prompts are kept by the app, English messages by the server; about us and its rows. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {

    @Test
    public void earphoneAndPromptsAreKept() throws Exception {
        AppMainActivity main = SettingsTab.open("13800000002", "202");
        Intent next = SettingsTab.click(main, R.id.set_second);
        SettingSecondActivity second = Robolectric.buildActivity(SettingSecondActivity.class, next).setup().get();

        // The state before the click is read first, so the test holds whatever earlier tests left:
        // the click must invert it.
        boolean earphone = AppSetting.getInstance().isEarphoneMode();
        Intent ear = SettingsTab.click(second, R.id.set_ear);
        assertEquals(EarphoneSetActivity.class.getName(), ear.getComponent().getClassName());
        Robolectric.buildActivity(EarphoneSetActivity.class, ear).setup().get().findViewById(R.id.cbEarphone).performClick();
        assertEquals(!earphone, AppSetting.getInstance().isEarphoneMode());

        // Both prompt switches are recorded, to show that the sound checkbox changes sound only.
        boolean sound = AppSetting.getInstance().isSoundPromptOpened(), shake = AppSetting.getInstance().isShakePromptOpened();
        Intent msg = SettingsTab.click(second, R.id.set_newmessage);
        assertEquals(MessageSetActivity.class.getName(), msg.getComponent().getClassName());
        Robolectric.buildActivity(MessageSetActivity.class, msg).setup().get().findViewById(R.id.cbSound).performClick();
        assertEquals(!sound, AppSetting.getInstance().isSoundPromptOpened());
        assertEquals(shake, AppSetting.getInstance().isShakePromptOpened());
    }

    @Test
    public void englishMessagesSwitchGoesToTheServer() throws Exception {
        // The role id here must be the same one that issms reads below, since the server keeps the
        // switch per role.
        StartSession.loginAs("13800000001", "123456", "201");
        // The page is built without an intent; the login above is all it needs.
        SettingSecondActivity second = Robolectric.buildActivity(SettingSecondActivity.class).setup().get();
        Intent ttl = SettingsTab.click(second, R.id.setting_ttl_receive);
        assertEquals(TTLMessageSetActivity.class.getName(), ttl.getComponent().getClassName());
        // The key joins the logged-in role's sole id with a fixed suffix, so each role has its own
        // stored value.
        String key = RoleServ.getInstance().getSoleId() + "TTLMessageSetActivity";
        // The marker differs from "0" and "1", so the await below can tell when the screen has
        // written its own value.
        SPUtils.put(second, key, "unread");
        TTLMessageSetActivity set = Robolectric.buildActivity(TTLMessageSetActivity.class, ttl).setup().get();
        // the screen shows the server's state (received unless turned off) and keeps it
        String shown = StartSession.await(() -> "unread".equals(SPUtils.get(set, key, "")) ? null : (String) SPUtils.get(set, key, ""));
        // A role without the field is expected to show "1". For example, a stored "0" must be
        // shown as "0", and a missing field as "1".
        assertEquals(issms("201") == null ? "1" : issms("201"), shown);
        set.findViewById(R.id.chTTLMessage).performClick();
        // For example, a shown "1" must become "0" after the click; any other shown value must
        // become "1".
        String expected = "1".equals(shown) ? "0" : "1";
        // The server is updated asynchronously; the lambda returns "" as a non-null "done" once
        // the stored field matches.
        StartSession.await(() -> expected.equals(issms("201")) ? "" : null);
        assertEquals(expected, issms("201"));
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensItsRows() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        SettingSecondActivity second = Robolectric.buildActivity(SettingSecondActivity.class).setup().get();
        Intent about = SettingsTab.click(second, R.id.set_about_us);
        assertEquals(AboutusActivity.class.getName(), about.getComponent().getClassName());
        AboutusActivity shown = Robolectric.buildActivity(AboutusActivity.class, about).setup().get();
        assertEquals("2.5.7", ((TextView) shown.findViewById(R.id.version)).getText().toString());
        // click empties the queue first, so this intent is the one the opinion row started.
        assertEquals(OpinionActivity.class.getName(), SettingsTab.click(shown, R.id.aboutopinion).getComponent().getClassName());
        Intent xieyi = SettingsTab.click(shown, R.id.aboutxieyi);
        WebView page = Robolectric.buildActivity(ProtocolActivity.class, xieyi).setup().get().findViewById(R.id.protocolwebview);
        // The protocol row's screen loads a page bundled with the app, read back through the
        // WebView's shadow.
        assertEquals("file:///android_asset/reg.html", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Returns the role's "issms" value, or null when the role or the field is missing. Checked
     * exceptions are wrapped so it can be called inside the lambdas passed to await.
     */
    private static String issms(String roleId) {
        try {
            for (JsonElement r : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("roles")) {
                if (roleId.equals(r.getAsJsonObject().get("roleId").getAsString()) && r.getAsJsonObject().has("issms")) {
                    return r.getAsJsonObject().get("issms").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
