/*
 * Exercises GroupProfileActivity reached the way a member would reach it. profileOf opens
 * GroupChatListActivity, clicks the group's row, opens its ChatActivity through
 * MessagingSessions.openChat, and builds the profile from the intent the chat's top-bar button
 * starts. Groups are made beforehand with StandIn.post("group/add") as teacher "101" with some
 * pupils, and every effect is read back from the "groups" array of the store JSON. Owner rights
 * arrive in a separate permission reply, so the owner tests wait both for the member count and for
 * the private isHaveAddOrDeletePermission flag. The non-owner test checks that the same clicks
 * start neither the rename nor the add screen and that the remove option is hidden.
 */
package com.zalterix.moments.activity.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.youxuetong.R;
import com.app.activity.chat.ChatActivity;
import com.app.activity.chat.MessagingSessions;
import com.app.bean.GradeClass;
import com.app.core.MyApplication;
import com.app.packet.process.FriendTask;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.zalterix.moments.entity.ItemClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner opens her group's profile from the group chat: mute, rename, remove and add members. */
@RunWith(RobolectricTestRunner.class)
public class MessagingGroupProfileTest {
    @org.junit.After
    public void closeChats() {
        MessagingSessions.closeChats();
    }

    @Test
    public void ownerMutesRenamesTheGroupAndRemovesAMember() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        // With pupils 202 and 205 plus the teacher herself, the group holds three members, which
        // is the count awaited below.
        String id = StandIn.post("group/add", "{'roleId':'101','roleType':'1','studentIds':'202,205'}").getString("id");
        GroupProfileActivity profile = profileOf(id);
        GridView members = (GridView) profile.findViewById(R.id.grid_view_stu);
        // Both conditions are needed: the member grid and the owner rights come from separate
        // replies, and clicks made before the rights arrive would be tested without them.
        MessagingSessions.waitFor(() -> members.getAdapter().getCount() == 3 && ownerRights(profile));

        profile.findViewById(R.id.switch_shielding).performClick();                     // 消息免打扰 for the owner
        // The mute flag is stored on the owner's own role entry in the group's "roles", so
        // roleEntry looks it up by "101".
        MessagingSessions.waitFor(() -> "1".equals(roleEntry(id, "101").optString("isMute")));
        assertEquals("1", roleEntry(id, "101").optString("isMute"));

        profile.findViewById(R.id.rl_group_name).performClick();
        // The profile's queue of started activities may hold entries from before, so entries are
        // taken in order until the rename screen's intent comes up.
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        while (!EditGroupNameActivity.class.getName().equals(edit.getComponent().getClassName()))
            edit = shadowOf(profile).getNextStartedActivityForResult().intent;          // after the chat's start of this screen
        // Feeds back RESULT_OK with a "GroupName" extra as the rename screen would, without
        // running that screen.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("GroupName", "一年级家长群"));
        MessagingSessions.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("一年级家长群", group(id).getString("name"));

        // Finds the grid position of the member with role 205; other stays -1 if no such member is
        // shown.
        int other = -1;
        for (int i = 0; i < members.getAdapter().getCount(); i++)
            if (((GroupMember) members.getAdapter().getItem(i)).getGroupRoleId() == 205) other = i;
        members.performItemClick(null, other, other);
        // Removal takes two steps: the remove entry in the member's dialog, then the positive
        // button of the confirmation AlertDialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MessagingSessions.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both the grid and the store must drop to two entries, so the removal shows on screen and
        // in the group record.
        assertEquals(2, members.getAdapter().getCount());
        JSONArray roles = group(id).getJSONArray("roles");
        assertEquals(2, roles.length());
        // No remaining role entry may carry "205".
        for (int i = 0; i < roles.length(); i++) assertTrue(!"205".equals(roles.getJSONObject(i).getString("roleId")));
    }

    @Test
    public void ownerAddsAPupilOfHerClassFromTheProfile() throws Exception {
        // One pupil plus the teacher makes a group of 2 members.
        ownerAddsWangXiaoMingTo("202", 2);
    }

    @Test
    public void ownerAddsAPupilToAGroupThatAlsoHoldsPupilsOfOtherClasses() throws Exception {
        // Four pupils plus the teacher makes 5 members; this covers a group whose pupils come from
        // more than one class.
        ownerAddsWangXiaoMingTo("202,205,207,208", 5);
    }

    /** The teacher makes a group of the pupils (count members with her) and adds 王小明 through its profile's 添加成员 picker. */
    private static void ownerAddsWangXiaoMingTo(String studentIds, int count) throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        // The add picker lists the classes from the contacts reply, so that reply is requested and
        // awaited before the group is created.
        FriendTask.getInstance().queryConcern(true);                       // the contacts tab's classes, which the picker lists
        MessagingSessions.waitFor(() -> groupsOfContacts().size() > 1);
        // The pupil ids are placed in a single-quoted JSON body, for example "202,205" gives
        // 'studentIds':'202,205'.
        String id = StandIn.post("group/add", "{'roleId':'101','roleType':'1','studentIds':'" + studentIds + "'}").getString("id");
        GroupProfileActivity profile = profileOf(id);
        GridView members = (GridView) profile.findViewById(R.id.grid_view_stu);
        MessagingSessions.waitFor(() -> members.getAdapter().getCount() == count && ownerRights(profile));
        ((TopNavigationBar) profile.findViewById(R.id.topNavigationBar)).getRightButton().performClick();   // 添加成员
        Intent add = shadowOf(profile).getNextStartedActivity();
        while (!GroupAddMemberActivity.class.getName().equals(add.getComponent().getClassName())) add = shadowOf(profile).getNextStartedActivity();
        GroupAddMemberActivity picker = Robolectric.buildActivity(GroupAddMemberActivity.class, add).setup().get();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.ex_listview);
        ArrayList<GradeClass> shown = groupsOfContacts();
        int g = -1, c = -1;
        for (int i = 0; i < shown.size() && g < 0; i++)
            for (int j = 0; j < shown.get(i).getListStu().size(); j++)
                if ("王小明".equals(shown.get(i).getListStu().get(j).getFullname())) { g = i; c = j; break; }
        // The pupil's group is expanded and the child click handler called directly, the same way
        // the group chat test picks a pupil.
        list.expandGroup(g);
        ((ExpandableListView.OnChildClickListener) list.getExpandableListAdapter()).onChildClick(list, null, g, c, c);
        ((TopNavigationBar) picker.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        // The added pupil shows up as role "201" in the group's record; the full record is the
        // failure message if it is missing.
        MessagingSessions.waitFor(() -> group(id).toString().contains("\"roleId\":\"201\""));
        assertTrue(group(id).toString(), group(id).toString().contains("\"roleId\":\"201\""));
    }

    @Test
    public void aMemberWhoIsNotTheOwnerCanNeitherRenameNorRemove() throws Exception {
        // Logged in as member "202" while the group is owned by "101", so this session has no
        // owner rights.
        MessagingSessions.login("13800000002", "123456", "202");
        String id = StandIn.post("group/add", "{'roleId':'101','roleType':'1','studentIds':'202,205'}").getString("id");
        GroupProfileActivity profile = profileOf(id);
        GridView members = (GridView) profile.findViewById(R.id.grid_view_stu);
        // Only the count is awaited here, because for a non-owner the permission flag is not
        // expected to turn true.
        MessagingSessions.waitFor(() -> members.getAdapter().getCount() == 3);
        profile.findViewById(R.id.rl_group_name).performClick();
        ((TopNavigationBar) profile.findViewById(R.id.topNavigationBar)).getRightButton().performClick();   // 添加成员
        // Takes every started intent in turn and fails, naming the screen, if either the rename or
        // the add screen was started.
        for (Intent next; (next = shadowOf(profile).getNextStartedActivity()) != null; ) {
            String screen = next.getComponent().getClassName();
            assertTrue(screen, !screen.equals(EditGroupNameActivity.class.getName()) && !screen.equals(GroupAddMemberActivity.class.getName()));
        }

        int other = -1;
        for (int i = 0; i < members.getAdapter().getCount(); i++)
            if (((GroupMember) members.getAdapter().getItem(i)).getGroupRoleId() == 205) other = i;
        members.performItemClick(null, other, other);
        // The remove option must be GONE in the member dialog, and the store must still hold all
        // three roles.
        assertEquals(android.view.View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_remove).getVisibility());
        assertEquals(3, roleCount(id));
    }

    /** Whether the screen's own permission reply (a request of its own, apart from the members) has granted adding and removing. */
    private static boolean ownerRights(GroupProfileActivity profile) {
        try {
            // A missing field throws AssertionError rather than reading as false, so a renamed
            // field cannot silently pass the wait.
            java.lang.reflect.Field f = GroupProfileActivity.class.getDeclaredField("isHaveAddOrDeletePermission");
            f.setAccessible(true);
            return f.getBoolean(profile);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int roleCount(String id) {
        // Counts the role entries the store holds for the group.
        return group(id).optJSONArray("roles").length();
    }

    /** The group's profile as a member reaches it: the contacts tab's group list (with the classes it shows), the group's chat, its top-bar button. */
    private static GroupProfileActivity profileOf(String id) throws Exception {
        // The list screen is given empty "GroupClassStu" and "GroupClassDepart" lists as extras.
        GroupChatListActivity groups = Robolectric.buildActivity(GroupChatListActivity.class, new Intent(MyApplication.getInstance(), GroupChatListActivity.class)
                .putExtra("GroupClassStu", new ArrayList<ItemClass>()).putExtra("GroupClassDepart", new ArrayList<ItemClass>())).setup().get();
        ListView rows = (ListView) groups.findViewById(R.id.pullListView);
        // The row for the new group may appear only after the list loads, so its position is
        // polled before the click.
        MessagingSessions.waitFor(() -> row(rows, id) >= 0);
        rows.performItemClick(null, row(rows, id), 0);
        // The row click starts the group's ChatActivity, which is opened through openChat from
        // that started intent.
        ChatActivity chat = MessagingSessions.openChat(shadowOf(groups).getNextStartedActivity());
        ((TopNavigationBar) chat.findViewById(R.id.chat_dialog_topbar)).getRightImageButton().performClick();
        // The profile is built from the intent the chat starts when its top-bar image button is
        // clicked.
        return Robolectric.buildActivity(GroupProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    private static ArrayList<GradeClass> groupsOfContacts() {
        // A null result becomes an empty list so the size test in waitFor cannot throw.
        ArrayList<GradeClass> l = new GetGroupsListImpl(MyApplication.getInstance()).getGroupsList(1, 2);
        return l == null ? new ArrayList<GradeClass>() : l;
    }

    /** The list position (header included) of the group's row, -1 while it is not shown. */
    private static int row(ListView rows, String id) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (rows.getAdapter().getItem(i) instanceof GroupChat && id.equals(String.valueOf(((GroupChat) rows.getAdapter().getItem(i)).getGroupId()))) return i;
        return -1;
    }

    /**
     * Returns an empty JSONObject when no role matches, so optString gives "" and the mute
     * predicate stays false rather than throwing.
     */
    private static JSONObject roleEntry(String id, String roleId) {
        JSONArray roles = group(id).optJSONArray("roles");
        for (int i = 0; i < roles.length(); i++) if (roleId.equals(roles.optJSONObject(i).optString("roleId"))) return roles.optJSONObject(i);
        return new JSONObject();
    }

    /** The group in the stand-in's store. */
    private static JSONObject group(String id) {
        try {
            // JSON or fetch failures become an AssertionError, and an absent group id is reported
            // separately below.
            JSONArray groups = new JSONObject(StandIn.get("/standin/store")).getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) if (id.equals(groups.getJSONObject(i).optString("id"))) return groups.getJSONObject(i);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no group " + id);
    }
}
