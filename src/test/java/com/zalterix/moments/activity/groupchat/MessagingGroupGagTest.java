/*
 * Tests the gag settings of group chats against the store JSON and the screens that react to them.
 * The first test has the teacher gag the whole class group through GroupGagSettingActivity and
 * checks the allSilent flag. It then logs in as a parent and expects ChatActivity to show the
 * ll_beGaged view and a toast. The second test creates a group with StandIn.post, checks one
 * member's row in GroupGagPartActivity, and takes the screen away and back through its
 * ActivityController. It then expects the reloaded row to keep its check and the top button to
 * count it. Every asynchronous step is awaited with MessagingSessions.waitFor.
 */
package com.zalterix.moments.activity.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.ChatActivity;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.zalterix.moments.widget.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The head teacher gags her whole class group; a parent opening that group chat gets the gagged banner, not the input. */
@RunWith(RobolectricTestRunner.class)
public class MessagingGroupGagTest {
    @org.junit.After
    public void closeChats() {
        MessagingSessions.closeChats();
    }

    /**
     * Builds a new GroupChat on each call with id 12, name and type 2, so the settings screen and
     * the parent's chat each get their own equal object.
     */
    private static GroupChat classGroup() {
        GroupChat g = new GroupChat();
        g.setGroupId(12);
        g.setGroupName("一年级2班");
        g.setGroupType(2);
        return g;
    }

    @Test
    public void gaggingTheClassSilencesItsParents() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        Intent settings = new Intent(MyApplication.getInstance(), GroupGagSettingActivity.class)
                .putExtra("INTENT_EXTRA_KEY_GROUP_CHAT", classGroup());
        GroupGagSettingActivity gag = Robolectric.buildActivity(GroupGagSettingActivity.class, settings).setup().get();
        SlideSwitch all = (SlideSwitch) gag.findViewById(R.id.switch_gagAll);
        MessagingSessions.waitFor(() -> usable(all));      // the permission reply makes the switch usable
        // The click comes only after usable returns true, since before that the switch has no
        // listener to act on.
        all.performClick();
        MessagingSessions.waitFor(() -> storeHas("\"allSilent\":\"1\""));
        assertTrue(storeHas("\"allSilent\":\"1\""));

        // The session switches to the parent account with role "202", who opens the same group 12
        // that was just gagged.
        MessagingSessions.login("13800000002", "123456", "202");
        Intent open = new Intent(MyApplication.getInstance(), ChatActivity.class).putExtra("GroupChat", classGroup())
                .putExtra("IS_FROM", GroupChatListActivity.CLASS_NAME);
        ChatActivity chat = MessagingSessions.openChat(open);
        // The gag status reaches the chat asynchronously, so the banner's visibility is polled
        // before it is asserted.
        MessagingSessions.waitFor(() -> chat.findViewById(R.id.ll_beGaged).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_beGaged).getVisibility());
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPupilCheckedForGaggingStaysCheckedWhenTheTeacherComesBack() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        GroupChat own = new GroupChat();
        // group/add returns the new group's id as a string in "id"; it is parsed to an int because
        // setGroupId takes a number.
        own.setGroupId(Integer.parseInt(StandIn.post("group/add", "{'roleId':'101','roleType':'1','studentIds':'202,205'}").getString("id")));
        own.setGroupType(3);
        Intent open = new Intent(MyApplication.getInstance(), GroupGagPartActivity.class).putExtra("INTENT_EXTRA_KEY_GROUP_CHAT", own);
        ActivityController<GroupGagPartActivity> part = Robolectric.buildActivity(GroupGagPartActivity.class, open).setup();
        ListView rows = (ListView) part.get().findViewById(R.id.listView);
        MessagingSessions.waitFor(() -> rows.getAdapter().getCount() > 0);
        // Keeps the first row object so that, after the reload, a different object shows the
        // members were fetched again rather than the old row still being shown.
        Object first = rows.getAdapter().getItem(0);
        // getView with a null convertView builds a fresh row view, and clicking its iv_checked
        // marks the first member.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_checked).performClick();
        part.pause().stop().restart().start().resume();                   // away and back: the members load again
        // The identity test != first, not equality, tells the reloaded item apart from the one
        // checked before leaving.
        MessagingSessions.waitFor(() -> rows.getAdapter().getCount() > 0 && rows.getAdapter().getItem(0) != first);
        assertTrue(((GroupMemberWithGag) rows.getAdapter().getItem(0)).isChecked);
        // The count in the button label must match the one member checked before the screen went
        // away.
        assertEquals("确定(1)", ((TopNavigationBar) part.get().findViewById(R.id.topNavigationBar)).getRightButton().getText().toString());
    }

    /** Whether the screen has hooked its listener to the switch, which it does when the permission reply is in. */
    private static boolean usable(SlideSwitch s) {
        // Reads the private "listener" field by reflection; a missing field means the test no
        // longer matches the widget, so it throws AssertionError instead of returning false.
        try {
            java.lang.reflect.Field f = SlideSwitch.class.getDeclaredField("listener");
            f.setAccessible(true);
            return f.get(s) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Any failure to fetch the store reads as false, so the polling predicate never throws.
     */
    private static boolean storeHas(String text) {
        try {
            return StandIn.get("/standin/store").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
