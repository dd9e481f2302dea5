package com.app.activity.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile's signature: the saved text goes to the server's profile of the account (XMPP userinfo update). */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Test
    public void signatureIsStoredForTheAccount() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        Activity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.signedit)).setText("每天进步一点点");
        ((TopNavigationBar) sign.findViewById(R.id.signtopbar)).getRightButton().performClick();
        assertEquals("每天进步一点点", StartSession.await(SignTest::storedSignature));
    }

    private static String storedSignature() {
        try {
            for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if ("10002".equals(a.get("accountId").getAsString()) && a.has("profile") && a.getAsJsonObject("profile").has("signature")) {
                    return a.getAsJsonObject("profile").get("signature").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
