/*
 * Checks that a result IQ in the SASL namespace carrying only uid, mobile, a type flag and roles
 * leaves the head teacher's stored classes alone. Before the reply is handed to LoginErrorTask,
 * the test stores a current role and one class for account 10001, role 101. It then reads the
 * class table back.
 */
package com.app.packet.process;

import static org.junit.Assert.assertEquals;

import com.altavio.dao.impl.InsertYouxuetongImpl;
import com.altavio.dao.util.HeadMasterDB;
import com.app.bean.HeadMaster;
import com.app.core.CommonIQ;
import com.app.core.MyApplication;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies in the login namespace and the head teacher's stored classes. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorTaskTest {

    /** The login reply (uid and roles, no items) is no class list: the stored classes stay. */
    @Test
    public void loginReplyKeepsStoredClasses() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Role 101 of account 10001 becomes the current role, matching the class row stored below.
        new InsertYouxuetongImpl(app).insertCurrentRole("10001", "1", "101", "王老师", "0");
        HeadMaster h = new HeadMaster();
        h.setAccountId("10001");
        h.setRoleId("101");
        h.setClassId("11");
        h.setClassName("一年级1班");
        ArrayList<HeadMaster> list = new ArrayList<HeadMaster>();
        list.add(h);
        HeadMasterDB db = new HeadMasterDB(app);
        db.addHeadMasterClass(list);

        IQ reply = new CommonIQ("urn:ietf:params:xml:ns:xmpp-sasl", "<uid>10001</uid><mobile>13800000001</mobile><isOneType>0</isOneType>"
                + "<roles><role><id>101</id><identity>1</identity><accountId>10001</accountId><userName>王老师</userName></role></roles>");
        // RESULT is the type a server's answer to a login request carries.
        reply.setType(IQ.Type.RESULT);
        LoginErrorTask.getInstance().processPacket(reply);

        ArrayList<HeadMaster> kept = db.getHeadMasterClass();
        // One row with class id 11 means the reply neither cleared nor added classes.
        assertEquals(1, kept.size());
        assertEquals("11", kept.get(0).getClassId());
    }
}
