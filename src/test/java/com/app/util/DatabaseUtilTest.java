/*
 * Tests DatabaseUtil's unread counters and message tables, with a teacher role set as current in
 * CurrentRoleDB before each test. The first test counts received messages per conversation and per
 * role, checks the cap on one conversation's count, and checks that counts are still there after
 * reset. The second stores a sent message and its conversation. It then checks which messages
 * msgSendError may mark failed, and that getLinkers lists only the current role's conversations.
 */
package com.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.altavio.dao.util.CurrentRoleDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

    @Before
    public void currentRoleIsTeacher7() {
        DatabaseUtil.init(RuntimeEnvironment.getApplication());
        // The current role is account 1001, type "1", id "7"; a received message with toType "1"
        // and toId "7" is addressed to it.
        new CurrentRoleDB(RuntimeEnvironment.getApplication()).addCurrentRole("1001", "1", "7", "王老师[初一1班]", "0");
    }

    @After
    public void close() {
        // reset after each test keeps counters from carrying into the next one.
        DatabaseUtil.reset();
    }

    /**
     * Builds a message from account 2002 to the role given by toType and toId, in conversation
     * groupId.
     */
    private static Bundle received(String groupId, String toType, String toId) {
        Bundle b = new Bundle();
        b.putString("groupId", groupId);
        b.putString("from_accId", "2002");
        b.putString("fromId", "9");
        b.putString("fromType", "2");
        b.putString("toId", toId);
        b.putString("toType", toType);
        return b;
    }

    @Test
    public void unreadCountsArePerRoleAndConversationCappedAt100AndKept() {
        for (int i = 0; i < 3; i++) {
            DatabaseUtil.unreadMsgNumAdd(received("a", "1", "7"), 0);
        }
        DatabaseUtil.unreadMsgNumAdd(received("b", "2", "8"), 0);
        DatabaseUtil.unreadMsgNumAdd(new Bundle(), 0); // a comment reminder: counted as "reply" of the current role

        // The current role has 3 in "a" plus 1 reply, making 4; the message to role 8 of type 2
        // counts only among other roles' unread messages.
        assertEquals(4, DatabaseUtil.getAllUnreadMsgNum());
        assertEquals(1, DatabaseUtil.getOthierUnreadMsgNum());
        assertEquals(1, DatabaseUtil.getRoleNureadNum("8", "2"));
        assertEquals(3, DatabaseUtil.getUnreadMsgNumById("a", 0));
        assertEquals(1, DatabaseUtil.getUnreadMsgNumById("reply", 0));

        DatabaseUtil.removeMsgNumById("a", 0);
        // Clearing "a" leaves only the reply, so the total drops from 4 to 1.
        assertEquals(1, DatabaseUtil.getAllUnreadMsgNum());

        for (int i = 0; i < 120; i++) {
            DatabaseUtil.unreadMsgNumAdd(received("c", "1", "7"), 0);
        }
        // 120 adds to "c" stop at 100.
        assertEquals(100, DatabaseUtil.getUnreadMsgNumById("c", 0));

        // The counts checked below must still be readable after reset.
        DatabaseUtil.reset();
        assertEquals(1, DatabaseUtil.getRoleNureadNum("8", "2"));
        assertEquals(100, DatabaseUtil.getAllUnreadMsgNum());
    }

    @Test
    public void onlyAMessageStillSendingCanFailAndConversationsBelongToTheirRole() {
        // open returns the instance, so it can be chained onto the constructor.
        DatabaseUtil db = new DatabaseUtil().open();
        Bundle sent = new Bundle();
        sent.putString("id", "m1");
        sent.putString("groupId", "g1");
        sent.putString("from_accId", "1001");
        sent.putString("fromId", "7");
        sent.putString("fromType", "1");
        sent.putString("toId", "9");
        sent.putString("toType", "2");
        sent.putString("text", "明天交作业");
        sent.putString("date", "2026-12-01 08:00:00");
        sent.putString("read", "0");
        db.insertMsg(sent);
        db.insertLinker(sent);
        // The second conversation belongs to role 8 of type 2, which is not current, so getLinkers
        // lists one conversation.
        db.insertLinker(received("g2", "2", "8"));

        assertEquals(1, db.getLinkers().size());
        assertEquals("明天交作业", db.getLinkers().get(0).getString("text"));
        // After msgArrived, m1 reads "1" and msgSendError refuses to mark it failed.
        db.msgArrived("m1");
        assertFalse(db.msgSendError("m1"));
        assertEquals("1", db.getLinkerMsg("g1").get(0).getString("read"));

        sent.putString("id", "m2");
        sent.putString("read", "0");
        db.insertMsg(sent);
        // m2 was stored with read "0" and never arrived, so it can be marked failed; its read
        // becomes "2".
        assertTrue(db.msgSendError("m2"));
        assertEquals("2", db.getLinkerMsg("g1").get(1).getString("read"));
        // An id with no stored message gives false.
        assertFalse(db.msgSendError("unknown"));
    }
}
