/*
 * Exercises DBHelper's user table as a store of saved logins. getLoginUser returns the row whose
 * loginflag is "1", and getLoginUsers lists every row with its is_remember flag. The test inserts
 * two rows, moves the flag from one to the other the way a new login does, and checks what a new
 * helper sees after close.
 */
package com.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Bundle;

import com.app.bean.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Builds a user row; mobile and logintype are the same for every row, so only username,
     * password, flag and remember tell rows apart.
     */
    private static ContentValues login(String username, String password, String flag, int remember) {
        ContentValues cv = new ContentValues();
        cv.put("username", username);
        cv.put("password", password);
        cv.put("loginflag", flag);
        cv.put("is_remember", remember);
        cv.put("mobile", "13800000001");
        cv.put("logintype", "1");
        return cv;
    }

    @Test
    public void theSavedLoginIsTheRowFlaggedByTheLastLogin() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // A fresh database has no flagged row, so the lookup yields null rather than an empty
        // bundle.
        assertNull(db.getLoginUser());

        db.insert("user", login("1001", "pw1", "1", 1));
        db.insert("user", login("1002", "pw2", "0", 0));
        Bundle user = db.getLoginUser();
        assertEquals("1001", user.getString("username"));
        assertEquals("pw1", user.getString("password"));
        assertEquals("1", user.getString("logintype"));

        // a new login clears every flag, then flags its own row
        ContentValues off = new ContentValues();
        off.put("loginflag", "0");
        // A null where clause with null arguments updates every row, clearing the old login's flag
        // before the new one is set.
        db.update("user", off, null, null);
        ContentValues on = new ContentValues();
        on.put("loginflag", "1");
        db.update("user", on, "username=?", new String[]{"1002"});
        assertEquals("pw2", db.getLoginUser().getString("password"));

        List<User> users = db.getLoginUsers();
        assertEquals(2, users.size());
        // The assertions expect rows in insertion order: 1001 with remember 1 first, then 1002
        // with remember 0.
        assertTrue(users.get(0).isRemember());
        assertFalse(users.get(1).isRemember());
        db.close();

        off.put("loginflag", "0");
        // New helpers on the same application reach the same table, so once one clears every flag,
        // the next finds no login row and returns null.
        new DBHelper(RuntimeEnvironment.getApplication()).update("user", off, null, null);
        assertNull(new DBHelper(RuntimeEnvironment.getApplication()).getLoginUser());
    }
}
