package com.zalterix.moments.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.zalterix.moments.ClassLifeSession;
import com.zalterix.moments.entity.ItemInvite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Invite: the teacher invites a classmate who has no login yet (as the contacts list hands them over); the row then reads invited. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeInviteTest {
    @Test
    public void invitedClassmateIsMarkedAndTheSmsIsSent() throws Exception {
        ClassLifeSession.login("13800000001", "123456", "101");
        ItemInvite who = new ItemInvite();
        who.setId("1");
        who.setReceiver("张小华");
        who.setReceiveId("299");
        who.setIsInvited(0);
        ArrayList<ItemInvite> people = new ArrayList<>();
        people.add(who);
        Intent open = new Intent(MyApplication.getInstance(), InviteActivity.class).putExtra("isTea", false).putExtra("isMsg", false)
                .putExtra("inviteArray", people);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, open).setup().get();
        ListView list = (ListView) invite.findViewById(R.id.lst_contacter);
        list.performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("张小华将会收到一条免费短信", ((TextView) content.findViewById(R.id.txt_title)).getText().toString());
        content.findViewById(R.id.txt_send).performClick();
        MessagingSessions.waitFor(() -> "邀请短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请短信已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(ClassLifeSession.storeHas("\"senderRoleId\":\"101\",\"receiveId\":\"299\""));
        assertEquals(1, ((ItemInvite) list.getAdapter().getItem(0)).getIsInvited());
    }
}
