/*
 * Checks that a class group the teacher creates from her contacts delivers a message to its parent
 * member. The test logs in, starts the contacts query and waits until the class list read through
 * GetGroupsListImpl has loaded. It then picks a pupil in GroupCreateMemberActivity's expandable
 * list, confirms, and takes the ChatActivity intent the screen starts along with its GroupChat
 * extra. A MessagingSessions.Peer logged in as the parent then waits for the sent text, and the
 * test checks that the text carries the group's id.
 */
package com.zalterix.moments.activity.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.youxuetong.R;
import com.app.activity.chat.ChatActivity;
import com.app.activity.chat.MessagingSessions;
import com.app.bean.GradeClass;
import com.app.core.MyApplication;
import com.app.packet.process.FriendTask;
import com.app.testsupport.StandIn;
import com.app.widget.ChatInputArea;
import com.app.widget.TopNavigationBar;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The teacher makes a class group with one parent from her contacts and writes to it; the parent receives it. */
@RunWith(RobolectricTestRunner.class)
public class MessagingGroupChatTest {
    @org.junit.After
    public void closeChats() {
        // Runs after every test, including failing ones, so chats opened here are closed before
        // the next test begins.
        MessagingSessions.closeChats();
    }

    @Test
    public void createdGroupCarriesMessagesToItsMembers() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        FriendTask.getInstance().queryConcern(true);                       // what the contacts tab does on start
        // A list size above one is taken as the sign that the contacts reply has been stored;
        // until then groups() returns an empty list, not null.
        MessagingSessions.waitFor(() -> groups().size() > 1);

        GroupCreateMemberActivity create = Robolectric.buildActivity(GroupCreateMemberActivity.class,
                new Intent(MyApplication.getInstance(), GroupCreateMemberActivity.class).putExtra("Type", 2)).setup().get();
        ExpandableListView list = (ExpandableListView) create.findViewById(R.id.ex_listview);
        ArrayList<GradeClass> shown = groups();
        // g and c stay -1 until the pupil is found; the break leaves only the inner loop, and the
        // outer loop's g < 0 test stops the rest, so the first match wins.
        int g = -1, c = -1;
        for (int i = 0; i < shown.size() && g < 0; i++)
            for (int j = 0; j < shown.get(i).getListStu().size(); j++)
                if ("李小红".equals(shown.get(i).getListStu().get(j).getFullname())) { g = i; c = j; break; }
        assertTrue(g >= 0);
        // The group is expanded before the child click handler is called directly, with a null
        // view and c used as both position and id.
        list.expandGroup(g);
        ((ExpandableListView.OnChildClickListener) list.getExpandableListAdapter()).onChildClick(list, null, g, c, c);
        ((TopNavigationBar) create.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        MessagingSessions.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent open = shadowOf(create).getNextStartedActivity();
        // The confirm button must start ChatActivity, not some other screen, for the rest of the
        // test to hold.
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        GroupChat group = (GroupChat) open.getSerializableExtra("GroupChat");
        assertNotNull(group);
        // The store must list both member ids in exactly this order for the text match to pass.
        assertTrue(StandIn.get("/standin/store").contains("\"members\":[\"10001\",\"10002\"]"));

        // try-with-resources closes the parent's Peer even when an assertion inside fails.
        try (MessagingSessions.Peer parent = new MessagingSessions.Peer("13800000002", "123456")) {
            ChatActivity chat = MessagingSessions.openChat(open);
            ChatInputArea input = (ChatInputArea) chat.findViewById(R.id.chatInputArea);
            input.getEditText().setText("各位家长好");
            chat.findViewById(R.id.btnSend).performClick();
            String got = parent.await("各位家长好");
            // The received text is passed as the failure message, so a mismatch shows what
            // actually arrived.
            assertTrue(got, got.contains("<groupMsgId>" + group.getGroupId() + "</groupMsgId>"));
        }
    }

    /**
     * Turns a null result from getGroupsList into an empty list, so the size test and the loops
     * above never see null.
     */
    private static ArrayList<GradeClass> groups() {
        ArrayList<GradeClass> l = new GetGroupsListImpl(MyApplication.getInstance()).getGroupsList(1, 2);
        return l == null ? new ArrayList<GradeClass>() : l;
    }
}
