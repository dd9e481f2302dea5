/*
 * Checks SenderDB on a Robolectric application. updateSender replaces every stored sender,
 * getSender filters by direction, and an empty update keeps what is already stored.
 */
package com.altavio.dao.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.app.bean.BoxEntity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SenderDBTest {
    /**
     * Builds a sender whose account id comes from the name's hash and whose box type is the given
     * direction flag.
     */
    private static BoxEntity sender(String name, String isCome) {
        BoxEntity e = new BoxEntity();
        e.setAccountId(name.hashCode());
        e.setDate("2026-12-01 08:00:00");
        e.setName(name);
        e.setBoxType(isCome);
        return e;
    }

    @Test
    public void updateReplacesAllSendersAndFiltersByDirection() {
        SenderDB db = new SenderDB(RuntimeEnvironment.getApplication());
        db.addSender(Arrays.asList(sender("old", "1")));
        db.updateSender(Arrays.asList(sender("a", "1"), sender("b", "0")));
        assertEquals(2, db.getSenderAll().size());
        // Only "b" has direction "0".
        assertEquals("b", db.getSender(0).get(0).getName());
        // An empty list is passed here; the next line expects the two senders to remain.
        db.updateSender(Arrays.<BoxEntity>asList());
        assertEquals(2, db.getSenderAll().size());
    }
}
