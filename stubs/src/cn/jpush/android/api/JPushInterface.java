// Stand-in for the JPush push SDK's JPushInterface: keeps the push state (registration id, alias, tags, stopped) in
// SharedPreferences and reports operation results to the app's JPushMessageReceiver by the SDK's broadcast.
// A push itself reaches the app as the broadcasts its JPushReceiver listens to (cn.jpush.android.intent.*).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** Error code of an alias or tag that breaks the documented character/length rules. */
    private static final int ERROR_INVALID = 6003;
    private static final Pattern ALIAS = Pattern.compile("[\\w@#\\-\\u4e00-\\u9fa5]{1,40}");
    private static final Pattern TAG = Pattern.compile("[\\w!@#$&*+=.|\\-\\u4e00-\\u9fa5]{1,40}");
    static boolean debug;

    static SharedPreferences prefs(Context c) { return c.getApplicationContext().getSharedPreferences("jpush_standin", 0); }

    public static void setDebugMode(boolean on) { debug = on; }

    /** Registers this device once (a new registration id, announced by the REGISTRATION broadcast). */
    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (p.getString("rid", null) != null) return;
        // Unlike JPush, whose registration id is issued by its server, this makes an 18-character
        // hex id locally and keeps it, so the broadcast goes out only on the first init.
        String rid = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
        p.edit().putString("rid", rid).apply();
        send(context, new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, rid));
    }

    public static boolean isPushStopped(Context context) { return prefs(context).getBoolean("stopped", false); }

    /**
     * This only records a flag that isPushStopped reads back; JPush itself also halts its push
     * service.
     */
    public static void stopPush(Context context) { prefs(context).edit().putBoolean("stopped", true).apply(); }

    public static void resumePush(Context context) { prefs(context).edit().putBoolean("stopped", false).apply(); }

    public static void setAlias(Context context, int sequence, String alias) {
        boolean ok = alias != null && ALIAS.matcher(alias).matches();
        if (ok) prefs(context).edit().putString("alias", alias).apply();
        // The result is broadcast at once from a local pattern check, with no server round trip as
        // in JPush.
        result(context, "alias", sequence, ok ? 0 : ERROR_INVALID, alias, null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        boolean ok = tags != null && tags.size() <= 1000 && filterValidTags(tags).size() == tags.size();
        if (ok) prefs(context).edit().putStringSet("tags", new LinkedHashSet<>(tags)).apply();
        result(context, "tags", sequence, ok ? 0 : ERROR_INVALID, null, tags);
    }

    /** The tags that meet the rules (letters, digits, _!@#$&*+=.|- and CJK, 1 to 40 characters), in order. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        if (tags != null) for (String t : tags) if (t != null && TAG.matcher(t).matches()) valid.add(t);
        return valid;
    }

    private static void result(Context c, String op, int seq, int code, String alias, Set<String> tags) {
        Intent i = new Intent(ACTION_RECEIVE_MESSAGE).putExtra("op", op).putExtra("sequence", seq)
                .putExtra("errorCode", code).putExtra("alias", alias);
        if (tags != null) i.putExtra("tags", tags.toArray(new String[0]));
        send(c, i);
    }

    private static void send(Context c, Intent i) {
        i.setPackage(c.getPackageName()).addCategory(c.getPackageName());
        c.sendBroadcast(i);
    }
}
