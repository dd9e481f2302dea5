package com.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.app.bean.Youxuetong;
import com.altavio.dao.util.CurrentRoleDB;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The chat store: messages, conversations (linkers), comment reminders, cached profiles, blacklist,
 * per-user settings and unread counts. A row keeps its message or profile Bundle whole (as JSON) next
 * to the columns it is looked up by. Unread counts are kept per role, conversation id and type
 * (0 chat and reminders, 1 business) and are read from memory; a count reads at most 100.
 * Message "read" states: "0" sending, "1" delivered, "2" failed, "3" received.
 */
public class DatabaseUtil {
	private static final int MAX_SHOWN = 100;
	private static final String REPLY = "reply";
	private static final String BUSINESS = "business";
	private static Context context;
	private static SQLiteOpenHelper helper;
	private static Map<String, Integer> unread;

	private SQLiteDatabase db;

	/** Binds the store to the application; a new application (process) starts from its own files. */
	public static synchronized void init(Context ctx) {
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (app != context) {
			reset();
		}
		context = app;
	}

	/** Closes the store and forgets the cached counts (logout, exit). */
	public static synchronized void reset() {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		unread = null;
	}

	private static synchronized SQLiteDatabase database() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(context, "youxuetong_chat.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase d) {
					d.execSQL("CREATE TABLE msg (id TEXT PRIMARY KEY, group_id TEXT, date TEXT, read TEXT, data TEXT)");
					d.execSQL("CREATE TABLE linker (group_id TEXT PRIMARY KEY, role TEXT, date TEXT, data TEXT)");
					d.execSQL("CREATE TABLE unread (role TEXT, id TEXT, type INTEGER, num INTEGER, PRIMARY KEY (role, id, type))");
					d.execSQL("CREATE TABLE remind (commentid TEXT, date TEXT, data TEXT)");
					d.execSQL("CREATE TABLE userinfo (uid TEXT PRIMARY KEY, data TEXT)");
					d.execSQL("CREATE TABLE setting (uid TEXT, key TEXT, value TEXT, PRIMARY KEY (uid, key))");
					d.execSQL("CREATE TABLE blacklist (owner TEXT, hino TEXT, data TEXT)");
					d.execSQL("CREATE TABLE photo (uid TEXT, id TEXT, url TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public DatabaseUtil open() {
		db = database();
		return this;
	}

	public void close() {
		db = null;
	}

	private SQLiteDatabase db() {
		return db != null ? db : database();
	}

	// ---------------------------------------------------------------- bundles as JSON

	private static String toJson(Bundle b) {
		JSONObject o = new JSONObject();
		try {
			for (String key : b.keySet()) {
				Object v = b.get(key);
				if (v instanceof String || v instanceof Boolean || v instanceof Integer || v instanceof Long) {
					o.put(key, v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	private static Bundle fromJson(String json) {
		Bundle b = new Bundle();
		try {
			JSONObject o = new JSONObject(json == null ? "{}" : json);
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String key = it.next();
				Object v = o.get(key);
				if (v instanceof Boolean) {
					b.putBoolean(key, (Boolean) v);
				} else if (v instanceof Integer) {
					b.putInt(key, (Integer) v);
				} else if (v instanceof Long) {
					b.putLong(key, (Long) v);
				} else {
					b.putString(key, String.valueOf(v));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	private static List<Bundle> bundles(Cursor c) {
		List<Bundle> list = new ArrayList<Bundle>();
		try {
			while (c.moveToNext()) {
				list.add(fromJson(c.getString(0)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static Bundle first(Cursor c) {
		List<Bundle> list = bundles(c);
		return list.isEmpty() ? null : list.get(0);
	}

	// ---------------------------------------------------------------- roles

	private static String roleKey(String type, String id) {
		return type + "_" + id;
	}

	private static Youxuetong currentRole() {
		return new CurrentRoleDB(context).getCurrentRole();
	}

	private static String currentRoleKey() {
		Youxuetong role = currentRole();
		return roleKey(role.getRoleType(), role.getRoleId());
	}

	/** The role a message belongs to: its sender when the current role sent it, else its addressee. */
	private static String ownerRole(Bundle b) {
		Youxuetong role = currentRole();
		String current = roleKey(role.getRoleType(), role.getRoleId());
		if (current.equals(roleKey(b.getString("fromType"), b.getString("fromId")))
				&& (role.getAccountId() == null || role.getAccountId().equals(b.getString("from_accId")))) {
			return current;
		}
		return b.getString("toId") == null ? current : roleKey(b.getString("toType"), b.getString("toId"));
	}

	// ---------------------------------------------------------------- unread counts

	private static synchronized Map<String, Integer> counts() {
		if (unread == null) {
			initUnreadMsgUnm();
		}
		return unread;
	}

	private static String countKey(String role, String id, int type) {
		return role + "\u0001" + type + "\u0001" + id;
	}

	/** Loads the unread counts of the store into memory. */
	public static synchronized void initUnreadMsgUnm() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Cursor c = database().rawQuery("SELECT role, id, type, num FROM unread", null);
		try {
			while (c.moveToNext()) {
				map.put(countKey(c.getString(0), c.getString(1), c.getInt(2)), c.getInt(3));
			}
		} finally {
			c.close();
		}
		unread = map;
	}

	/** Counts one more unread message of the conversation in the bundle (a reminder when it has none). */
	public static synchronized void unreadMsgNumAdd(Bundle bundle, int type) {
		String id = bundle.getString("groupId");
		String role = id == null ? currentRoleKey() : ownerRole(bundle);
		if (id == null) {
			id = REPLY;
		}
		String key = countKey(role, id, type);
		Integer n = counts().get(key);
		int num = (n == null ? 0 : n) + 1;
		counts().put(key, num);
		database().execSQL("INSERT OR REPLACE INTO unread (role, id, type, num) VALUES (?, ?, ?, ?)",
				new Object[]{role, id, type, num});
	}

	public static synchronized void removeMsgNumById(String id, int type) {
		for (Iterator<String> it = counts().keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (key.endsWith("\u0001" + type + "\u0001" + id)) {
				it.remove();
			}
		}
		database().delete("unread", "id = ? AND type = ?", new String[]{id, String.valueOf(type)});
	}

	private static synchronized int sum(String role, boolean sameRole, String id, int type) {
		int total = 0;
		for (Map.Entry<String, Integer> e : counts().entrySet()) {
			String[] parts = e.getKey().split("\u0001", 3);
			if ((role == null || role.equals(parts[0]) == sameRole)
					&& (id == null || id.equals(parts[2]))
					&& (type < 0 || String.valueOf(type).equals(parts[1]))) {
				total += e.getValue();
			}
		}
		return Math.min(total, MAX_SHOWN);
	}

	public static int getUnreadMsgNumById(String id, int type) {
		return id == null ? 0 : sum(null, true, id, type);
	}

	/** Unread messages of the current role. */
	public static int getAllUnreadMsgNum() {
		return sum(currentRoleKey(), true, null, -1);
	}

	/** Unread messages of the account's other roles. */
	public static int getOthierUnreadMsgNum() {
		return sum(currentRoleKey(), false, null, -1);
	}

	public static int getRoleNureadNum(String roleId, String roleType) {
		return sum(roleKey(roleType, roleId), true, null, -1);
	}

	public static int getAllBusinessUnreadMsgNum() {
		return sum(null, true, null, 1);
	}

	public static synchronized void removeAllUnreadBusinessMsg() {
		for (Iterator<String> it = counts().keySet().iterator(); it.hasNext();) {
			if (it.next().split("\u0001", 3)[1].equals("1")) {
				it.remove();
			}
		}
		database().delete("unread", "type = 1", null);
	}

	public static String getLastBusinessMsg() {
		Bundle b = first(database().rawQuery("SELECT data FROM linker WHERE group_id = ?", new String[]{BUSINESS}));
		return b == null ? "" : b.getString("text", "");
	}

	public static String getLastBusinessTime() {
		Bundle b = first(database().rawQuery("SELECT data FROM linker WHERE group_id = ?", new String[]{BUSINESS}));
		return b == null ? "" : b.getString("date", "");
	}

	// ---------------------------------------------------------------- messages and conversations

	public void insertMsg(Bundle b) {
		if (b.getString("id") == null) {
			b.putString("id", UUID.randomUUID().toString());
		}
		ContentValues v = new ContentValues();
		v.put("id", b.getString("id"));
		v.put("group_id", b.getString("groupId"));
		v.put("date", b.getString("date"));
		v.put("read", b.getString("read"));
		v.put("data", toJson(b));
		db().insertWithOnConflict("msg", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updataMsg(Bundle b) {
		ContentValues v = new ContentValues();
		v.put("read", b.getString("read"));
		v.put("data", toJson(b));
		db().update("msg", v, "id = ?", new String[]{b.getString("id")});
	}

	public void delMsg(String id) {
		db().delete("msg", "id = ?", new String[]{id});
	}

	private boolean setRead(String id, String read, String onlyFrom) {
		Cursor c = db().rawQuery("SELECT data, read FROM msg WHERE id = ?", new String[]{id});
		Bundle b = null;
		String state = null;
		try {
			if (c.moveToFirst()) {
				b = fromJson(c.getString(0));
				state = c.getString(1);
			}
		} finally {
			c.close();
		}
		if (b == null || (onlyFrom != null && !onlyFrom.equals(state))) {
			return false;
		}
		b.putString("read", read);
		updataMsg(b);
		return true;
	}

	/** Marks a message that is still being sent as failed; true if there was such a message. */
	public boolean msgSendError(String id) {
		return setRead(id, "2", "0");
	}

	public void msgArrived(String id) {
		setRead(id, "1", null);
	}

	/** The messages of one conversation, oldest first. */
	public List<Bundle> getLinkerMsg(String groupId) {
		return bundles(db().rawQuery("SELECT data FROM msg WHERE group_id = ? ORDER BY date, rowid", new String[]{groupId}));
	}

	public static String getVoice(String id) {
		Bundle b = first(database().rawQuery("SELECT data FROM msg WHERE id = ?", new String[]{id}));
		return b == null ? null : b.getString("text");
	}

	/** Makes the message the last one shown for its conversation. */
	public void insertLinker(Bundle b) {
		ContentValues v = new ContentValues();
		v.put("group_id", b.getString("groupId"));
		v.put("role", ownerRole(b));
		v.put("date", b.getString("date"));
		v.put("data", toJson(b));
		db().insertWithOnConflict("linker", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The conversations of the current role, latest first. */
	public List<Bundle> getLinkers() {
		return bundles(db().rawQuery("SELECT data FROM linker WHERE role = ? AND group_id != ? ORDER BY date DESC",
				new String[]{currentRoleKey(), BUSINESS}));
	}

	/** Removes a conversation with its messages. */
	public void delLinker(String groupId) {
		db().delete("linker", "group_id = ?", new String[]{groupId});
		db().delete("msg", "group_id = ?", new String[]{groupId});
	}

	// ---------------------------------------------------------------- comment reminders

	public void insertRemind(Bundle b) {
		ContentValues v = new ContentValues();
		v.put("commentid", b.getString("commentid"));
		v.put("date", b.getString("date"));
		v.put("data", toJson(b));
		db().insert("remind", null, v);
	}

	public List<Bundle> getReminds() {
		return bundles(db().rawQuery("SELECT data FROM remind ORDER BY date DESC, rowid DESC", null));
	}

	public void delRemind(String commentId) {
		db().delete("remind", "commentid = ?", new String[]{commentId});
	}

	public static boolean existRemind() {
		return first(database().rawQuery("SELECT data FROM remind LIMIT 1", null)) != null;
	}

	public static void setLastRemindTime(String time) {
		context.getSharedPreferences("chat_state", Context.MODE_PRIVATE).edit().putString("last_remind_time", time).apply();
	}

	public static String getLastRemindTime() {
		return context.getSharedPreferences("chat_state", Context.MODE_PRIVATE).getString("last_remind_time", "");
	}

	// ---------------------------------------------------------------- profiles and follows

	/** The cached profile of a user, or null. */
	public static Bundle getUserInfo(String uid) {
		return uid == null ? null : first(database().rawQuery("SELECT data FROM userinfo WHERE uid = ?", new String[]{uid}));
	}

	/**
	 * The cached profile of a user, or null when none is cached or it is of another role of the user. Right after a
	 * login nothing is cached yet: the current role then stands for its own account, as the login gave it.
	 */
	public static Bundle getUserInfo(String uid, String roleId, String roleType) {
		Bundle b = getUserInfo(uid);
		Youxuetong role = b == null ? currentRole() : null;
		if (role != null && uid != null && uid.equals(role.getAccountId()) && roleId != null && roleId.equals(role.getRoleId())) {
			b = new Bundle();
			b.putString("uid", uid);
			b.putString("roleId", roleId);
			b.putString("username", role.getRoleName());
		}
		if (b == null || (b.getString("roleId") != null && roleId != null && !roleId.equals(b.getString("roleId")))) {
			return null;
		}
		return b;
	}

	/** Adds the bundle's values to the cached profile of its uid. */
	public void insertOrUpdateUser(Bundle user) {
		String uid = user.getString("uid");
		if (uid == null) {
			return;
		}
		Bundle merged = getUserInfo(uid);
		if (merged == null) {
			merged = new Bundle();
		}
		merged.putAll(user);
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("data", toJson(merged));
		db().insertWithOnConflict("userinfo", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Ends following a user: "pubsub" is "1" for a user followed, "0" for a follower, "2" for both.
	 */
	public void delConcern(String uid) {
		Bundle b = getUserInfo(uid);
		if (b != null) {
			Bundle change = new Bundle();
			change.putString("uid", uid);
			change.putString("pubsub", "2".equals(b.getString("pubsub")) ? "0" : "");
			insertOrUpdateUser(change);
		}
	}

	/** Uids of the users followed (true) or of the followers (false). */
	public List<String> fetchUsers(boolean concern) {
		List<String> uids = new ArrayList<String>();
		for (Bundle b : bundles(db().rawQuery("SELECT data FROM userinfo ORDER BY rowid", null))) {
			String pubsub = b.getString("pubsub");
			if ("2".equals(pubsub) || (concern ? "1" : "0").equals(pubsub)) {
				uids.add(b.getString("uid"));
			}
		}
		return uids;
	}

	/** The photos of a user as photo id to url. */
	public static Bundle getPhotos(String uid) {
		Bundle photos = new Bundle();
		Cursor c = database().rawQuery("SELECT id, url FROM photo WHERE uid = ? ORDER BY rowid", new String[]{uid});
		try {
			while (c.moveToNext()) {
				photos.putString(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
		return photos;
	}

	// ---------------------------------------------------------------- settings and blacklist

	public Bundle querySetting(String uid) {
		Bundle b = new Bundle();
		Cursor c = db().rawQuery("SELECT key, value FROM setting WHERE uid = ?", new String[]{uid});
		try {
			while (c.moveToNext()) {
				b.putString(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
		return b;
	}

	public void updateSetting(String uid, String key, String value) {
		db().execSQL("INSERT OR REPLACE INTO setting (uid, key, value) VALUES (?, ?, ?)", new Object[]{uid, key, value});
	}

	/** Replaces the owner's stored blacklist with the given users (each with "hino"). */
	public void updateBlacklist(String owner, List<ContentValues> users) {
		db().delete("blacklist", "owner = ?", new String[]{owner});
		if (users == null) {
			return;
		}
		for (ContentValues u : users) {
			Bundle b = new Bundle();
			for (String key : u.keySet()) {
				b.putString(key, u.getAsString(key));
			}
			ContentValues v = new ContentValues();
			v.put("owner", owner);
			v.put("hino", u.getAsString("hino"));
			v.put("data", toJson(b));
			db().insert("blacklist", null, v);
		}
	}

	public List<Bundle> queryBlacklist(String owner) {
		return bundles(db().rawQuery("SELECT data FROM blacklist WHERE owner = ? ORDER BY rowid", new String[]{owner}));
	}

	public boolean deleteBlacklistUser(String owner, String hino) {
		return db().delete("blacklist", "owner = ? AND hino = ?", new String[]{owner, hino}) > 0;
	}

}
