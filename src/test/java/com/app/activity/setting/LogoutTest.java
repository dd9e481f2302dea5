/*
 * Drives a logout from the second settings page under Robolectric. SettingsTab logs in and opens
 * the main screen's settings tab, and that tab's row starts the second page; the page's exit row
 * raises a confirmation dialog. Confirming it must finish both the second page and the main screen
 * and set the "appisLogout" flag in GlobalSharedPreferences. It must also leave the account's
 * token empty in the store JSON, which token reads back.
 */
package com.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.core.GlobalSharedPreferences;
import com.app.testsupport.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 退出登陆 on the second settings page: confirmed, the server drops the token and the main screen closes. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void confirmedLogoutClosesTheMainScreen() throws Exception {
        // open also empties the queue of started activities before it logs in, so the click below
        // reads only what the tab starts.
        AppMainActivity main = SettingsTab.open("13800000002", "202");
        // click returns the intent of the started screen, not the screen itself, so the test
        // builds the activity from it.
        Intent next = SettingsTab.click(main, R.id.set_second);
        assertEquals(SettingSecondActivity.class.getName(), next.getComponent().getClassName());
        SettingSecondActivity second = Robolectric.buildActivity(SettingSecondActivity.class, next).setup().get();
        second.findViewById(R.id.set_exit).performClick();
        // The latest dialog is the confirmation that the exit click raised.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout finishes asynchronously, so the test polls until the page is finishing before
        // asserting.
        StartSession.await(() -> second.isFinishing() ? second : null);
        assertTrue(second.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(GlobalSharedPreferences.getInstance().getBoolPreferences("appisLogout", false));
        assertEquals("", token("13800000002"));
    }

    /**
     * Returns "" when the account has no token field and null when no account has the phone, so
     * the last assertion fails for a missing account.
     */
    private static String token(String phone) throws Exception {
        for (JsonElement a : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("accounts")) {
            if (phone.equals(a.getAsJsonObject().get("phone").getAsString())) {
                return a.getAsJsonObject().has("token") ? a.getAsJsonObject().get("token").getAsString() : "";
            }
        }
        return null;
    }
}
