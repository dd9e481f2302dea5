package com.zalterix.moments;

import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.StandIn;

import java.lang.reflect.Field;

/** Login for the class-life tests, after dropping the wait dialog an earlier test's screen may have left in RequestUtil. */
public final class ClassLifeSession {
    private ClassLifeSession() {
    }

    public static void login(String phone, String password, String roleId) throws Exception {
        fresh();
        MessagingSessions.login(phone, password, roleId);
    }

    /** A new test environment: the stand-in runs and no dialog of a former test's activity is held. */
    public static void fresh() throws Exception {
        // Another JVM's stand-in on the shared ports may be going away: start ours once it has.
        for (int i = 0; i < 60; i++) {
            StandIn.start();
            try {
                StandIn.get("/standin/store");
                break;
            } catch (Exception e) {
                Thread.sleep(500);
            }
        }
        Field f = com.tortator.core.RequestUtil.class.getDeclaredField("mDialog");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Clicks the view of the dialog that shows the text. */
    public static void click(android.app.Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the view under root that shows the text. */
    public static void click(android.view.View root, String text) {
        android.view.View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    public static boolean storeHas(String text) {
        try {
            return StandIn.get("/standin/store").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
