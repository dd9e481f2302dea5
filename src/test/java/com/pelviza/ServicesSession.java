package com.pelviza;

import static org.robolectric.Shadows.shadowOf;

import com.app.testsupport.Session;
import com.app.testsupport.StandIn;

import java.util.function.BooleanSupplier;

/** School services and media test helpers: login through the shared Session, the store, lists, paid orders. */
public final class ServicesSession {
    private ServicesSession() {
    }

    public static void login(String phone, String password, String roleId) throws Exception {
        com.app.testsupport.Session.login(phone, password, roleId);
    }

    /** Runs the main looper until done (background requests post their results there), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.app.testsupport.Session.waitFor(done);
    }

    /** Runs the main looper until a worker thread running code of classes named prefix... has come and gone. */
    public static void waitForWorker(String prefix) throws InterruptedException {
        // The two waits must run in this order; a worker that has already finished before the
        // first wait starts is never seen, and that wait runs to its limit.
        waitFor(() -> Session.running(prefix));
        waitFor(() -> !Session.running(prefix));
    }


    /** Whether the stand-in's store holds this text. */
    public static boolean storeHas(String text) {
        try {
            return StandIn.get("/standin/store").contains(text);
        } catch (Exception e) {
            // Any failure reading the store is reported as "not held" rather than thrown.
            return false;
        }
    }

    /** How many pupils (roleType 2) the store puts in any of these classes. */
    public static int pupilsOf(String... classIds) throws Exception {
        int n = 0;
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("roles")) {
            com.google.gson.JsonObject r = e.getAsJsonObject();
            // Roles that are not pupils, or that have no classIds, are skipped.
            if (!"2".equals(r.get("roleType").getAsString()) || !r.has("classIds")) continue;
            // The break counts a pupil once even when listed in several of the classes; ids must
            // be stored as strings, since a Gson string primitive never equals a number.
            for (String c : classIds) if (r.getAsJsonArray("classIds").contains(new com.google.gson.JsonPrimitive(c))) { n++; break; }
        }
        return n;
    }

    /** Marks an order paid in the stand-in (its test-only admin path). */
    public static String markPaid(String outTradeNo) throws Exception {
        return StandIn.get("/standin/markPaid?order=" + outTradeNo);
    }

    /** The list's own adapter (under the header/footer wrapper a pull list adds), null while it has no rows. */
    public static android.widget.ListAdapter rows(android.widget.ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        // Both "no adapter" and "no rows" give null, so waiting for a non-null result waits for
        // real rows.
        return a == null || a.getCount() == 0 ? null : a;
    }

    /** Forgets the activities started so far (Robolectric keeps one queue for the whole application). */
    public static void forgetStarted(android.app.Activity any) {
        // Each call removes one intent; the loop ends once the queue returns null.
        while (shadowOf(any).getNextStartedActivity() != null) {
        }
    }
}
