/*
 * Robolectric tests of invitation codes. The teacher's code is read from TtlInviteTeaActivity and
 * then submitted on TtlInviteStuActivity, reached from role 202's settings tab. An empty submit, a
 * successful one and a repeated one are each checked by their toast, and a successful one by the
 * receipt StandIn stores. The second test follows the teacher's share button to a chooser that
 * wraps a send intent carrying the code.
 */
package com.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.zalterix.moments.activity.EnglishLearnStuActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The teacher's invitation code (settings tab, 邀请奖励) is what a parent types on its own 邀请奖励 row; the stand-in keeps the receipt. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void parentRedeemsTheTeachersCode() throws Exception {
        StartSession.loginAs("13800000001", "123456", "101");
        // Built with no intent, right after logging in as the teacher's role.
        Activity tea = Robolectric.buildActivity(TtlInviteTeaActivity.class).setup().get();
        TextView codeView = tea.findViewById(R.id.tv_inviteCode);
        // The code arrives asynchronously, so the text view is polled until it is non-empty.
        String code = StartSession.await(() -> codeView.getText().length() > 0 ? codeView.getText().toString() : null);
        // The code itself is the failure message, so a wrong prefix shows the value received.
        assertTrue(code, code.startsWith("YX101"));

        AppMainActivity main = SettingsTab.open("13800000002", "202");
        Intent next = SettingsTab.click(main, R.id.rl_ttlInviteStu);
        assertEquals(TtlInviteStuActivity.class.getName(), next.getComponent().getClassName());
        Activity stu = Robolectric.buildActivity(TtlInviteStuActivity.class, next).setup().get();
        // Submitting with the field still empty is refused with a prompt toast.
        stu.findViewById(R.id.tv_ensure).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) stu.findViewById(R.id.et_invite)).setText(code);
        stu.findViewById(R.id.tv_ensure).performClick();
        StartSession.awaitToast("领取成功");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // A successful receipt starts EnglishLearnStuActivity and finishes this screen.
        assertEquals(EnglishLearnStuActivity.class.getName(), shadowOf(stu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stu.isFinishing());
        // Keeps the last receipt of role 202; if none exists, receipt stays null and the assertion
        // below fails with a NullPointerException.
        JsonObject receipt = null;
        for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("invitationReceipts")) {
            if ("202".equals(e.getAsJsonObject().get("roleId").getAsString())) receipt = e.getAsJsonObject();
        }
        assertEquals(code, receipt.get("code").getAsString());

        // a second receipt of the same parent is refused with the server's text
        stu.findViewById(R.id.tv_ensure).performClick();
        // The second submit reuses the same still-filled field, and the server's refusal text
        // becomes the toast.
        StartSession.awaitToast("您已领取过邀请码");
        assertEquals("您已领取过邀请码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherSharesTheCodeFromTheSettingsTab() throws Exception {
        AppMainActivity main = SettingsTab.open("13800000001", "101");
        Intent next = SettingsTab.click(main, R.id.rl_ttlInviteTea);
        assertEquals(TtlInviteTeaActivity.class.getName(), next.getComponent().getClassName());
        TtlInviteTeaActivity tea = Robolectric.buildActivity(TtlInviteTeaActivity.class, next).setup().get();
        TextView codeView = tea.findViewById(R.id.tv_inviteCode);
        // The code is awaited first, so the shared text is built after the code has arrived.
        String code = StartSession.await(() -> codeView.getText().length() > 0 ? codeView.getText().toString() : null);
        tea.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(tea).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the code as an invitationCode query parameter; the text
        // itself is the failure message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("&invitationCode=" + code));
    }
}
