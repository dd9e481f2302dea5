/*
 * Drives InviteActivity under Robolectric with the invitees passed as an ArrayList in the
 * inviteArray extra, clicks list rows and the send control of the popup that opens, then checks
 * the toast, the stored record and the row's invited flag. Both tests log in as role 101 first,
 * which is the senderRoleId the stored fragments are matched against. person and open build the
 * ItemInvite rows and start the activity. send presses txt_send in the latest popup window, so it
 * must follow the click that opened that popup.
 */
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
        // The senderRoleId checked at the end is 101, the role logged in here, so this must run
        // before the activity is built and the send happens.
        ClassLifeSession.login("13800000001", "123456", "101");
        ItemInvite who = new ItemInvite();
        who.setId("1");
        who.setReceiver("张小华");
        who.setReceiveId("299");
        // 0 marks the classmate as not yet invited; the last assertion expects the same object to
        // read 1 after the send.
        who.setIsInvited(0);
        ArrayList<ItemInvite> people = new ArrayList<>();
        people.add(who);
        Intent open = new Intent(MyApplication.getInstance(), InviteActivity.class).putExtra("isTea", false).putExtra("isMsg", false)
                .putExtra("inviteArray", people);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, open).setup().get();
        ListView list = (ListView) invite.findViewById(R.id.lst_contacter);
        // Clicking row 0, the only classmate, opens the confirmation popup that is read back below
        // from the application shadow as the latest popup window.
        list.performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The popup title puts the receiver name from setReceiver in front of the fixed notice
        // text.
        assertEquals("张小华将会收到一条免费短信", ((TextView) content.findViewById(R.id.txt_title)).getText().toString());
        content.findViewById(R.id.txt_send).performClick();
        MessagingSessions.waitFor(() -> "邀请短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请短信已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(ClassLifeSession.storeHas("\"senderRoleId\":\"101\",\"receiveId\":\"299\""));
        // The row is read back from the adapter rather than from who, so the flag has to be
        // flipped on the ItemInvite that the list holds.
        assertEquals(1, ((ItemInvite) list.getAdapter().getItem(0)).getIsInvited());
    }

    /** One classmate invited alone, then the button invites only the one left (not the whole class); a list opened with one already invited is done after inviting the other. */
    @Test
    public void theButtonInvitesOnlyThoseLeft() throws Exception {
        ClassLifeSession.login("13800000001", "123456", "101");
        // Two uninvited classmates with receive ids 297 and 298; open also passes classId 11.
        InviteActivity invite = open(person("2", "赵小兰", "297", 0), person("3", "钱小军", "298", 0));
        ((ListView) invite.findViewById(R.id.lst_contacter)).performItemClick(null, 0, 0);
        // This popup came from the row click on 297, so afterwards only 298 is left uninvited.
        send();
        MessagingSessions.waitFor(() -> ClassLifeSession.storeHas("\"senderRoleId\":\"101\",\"receiveId\":\"297\""));
        // Screens.find looks the button up by its text 立即邀请; the wait that follows checks that its
        // popup's send reached 298.
        com.pelviza.Screens.find(invite.getWindow().getDecorView(), "立即邀请").performClick();
        send();
        MessagingSessions.waitFor(() -> ClassLifeSession.storeHas("\"senderRoleId\":\"101\",\"receiveId\":\"298\""));
        assertTrue(ClassLifeSession.storeHas("\"senderRoleId\":\"101\",\"receiveId\":\"298\""));

        // Row 0 arrives already invited (1), so inviting row 1 leaves nobody waiting and the 暂无邀请
        // text is expected.
        InviteActivity again = open(person("4", "孙小亮", "296", 1), person("5", "李小莉", "295", 0));
        ((ListView) again.findViewById(R.id.lst_contacter)).performItemClick(null, 1, 0);
        send();
        MessagingSessions.waitFor(() -> com.pelviza.Screens.find(again.getWindow().getDecorView(), "暂无邀请") != null);
        assertTrue(com.pelviza.Screens.find(again.getWindow().getDecorView(), "暂无邀请") != null);
    }

    /**
     * Builds one invitee; invited is 0 for not yet invited and 1 for invited, as the tests use it.
     */
    private static ItemInvite person(String id, String name, String receiveId, int invited) {
        ItemInvite p = new ItemInvite();
        p.setId(id);
        p.setReceiver(name);
        p.setReceiveId(receiveId);
        p.setIsInvited(invited);
        return p;
    }

    /**
     * The varargs are copied into an ArrayList so that its static type is Serializable and the
     * inviteArray extra resolves to the putExtra overload that takes a Serializable.
     */
    private static InviteActivity open(ItemInvite... who) {
        ArrayList<ItemInvite> people = new ArrayList<>(java.util.Arrays.asList(who));
        return Robolectric.buildActivity(InviteActivity.class, new Intent(MyApplication.getInstance(), InviteActivity.class)
                .putExtra("isTea", false).putExtra("isMsg", false).putExtra("classId", "11").putExtra("inviteArray", people)).setup().get();
    }

    /**
     * Precondition: a popup must be showing, since it takes the latest popup window whichever
     * screen opened it.
     */
    private static void send() {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_send).performClick();
    }
}
