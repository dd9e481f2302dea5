package com.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The teacher's invitation code (settings, 邀请奖励) is what a parent types on 领取邀请奖励; the stand-in keeps the receipt. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void parentRedeemsTheTeachersCode() throws Exception {
        StartSession.loginAs("13800000001", "123456", "101");
        Activity tea = Robolectric.buildActivity(TtlInviteTeaActivity.class).setup().get();
        TextView codeView = tea.findViewById(R.id.tv_inviteCode);
        String code = StartSession.await(() -> codeView.getText().length() > 0 ? codeView.getText().toString() : null);
        assertTrue(code, code.startsWith("YX101"));

        StartSession.loginAs("13800000002", "123456", "202");
        Activity stu = Robolectric.buildActivity(TtlInviteStuActivity.class).setup().get();
        stu.findViewById(R.id.tv_ensure).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) stu.findViewById(R.id.et_invite)).setText(code);
        stu.findViewById(R.id.tv_ensure).performClick();
        StartSession.awaitToast("领取成功");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        JsonObject receipt = JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject()
                .getAsJsonArray("invitationReceipts").get(0).getAsJsonObject();
        assertEquals(code, receipt.get("code").getAsString());
        assertEquals("202", receipt.get("roleId").getAsString());

        // a second receipt of the same parent is refused with the server's text
        stu.findViewById(R.id.tv_ensure).performClick();
        StartSession.awaitToast("您已领取过邀请码");
        assertEquals("您已领取过邀请码", ShadowToast.getTextOfLatestToast());
    }
}
