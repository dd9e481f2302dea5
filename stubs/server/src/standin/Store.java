// Backend stand-in (a stand-in for the school's server): the in-memory store, loaded from seed.json and changed by requests.
package standin;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All data lives in one JSON object: named lists of objects ("accounts", "roles", "classes", ...) and a few
 * named objects ("version", "advertise", ...). Callers lock on Store.class for compound changes; the HTTP and
 * XMPP dispatchers already hold that lock while a handler runs.
 */
public final class Store {
    static JsonObject root = new JsonObject();
    /** Uploaded files and the pictures the seed names (stubs/server/files) by name (bytes are kept out of the JSON). */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    static synchronized void load(Path seed) throws Exception {
        root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        try (DirectoryStream<Path> d = Files.newDirectoryStream(seed.resolveSibling("files"))) {   // uploads get new names ("f<id>_..."): these stay
            for (Path p : d) files.put(p.getFileName().toString(), Files.readAllBytes(p));
        }
    }

    public static synchronized JsonArray list(String name) {
        if (!root.has(name) || !root.get(name).isJsonArray()) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }
    public static synchronized JsonObject obj(String name) {
        if (!root.has(name) || !root.get(name).isJsonObject()) root.add(name, new JsonObject());
        return root.getAsJsonObject(name);
    }
    /** Objects of a list whose key equals value (value null: all). */
    public static synchronized List<JsonObject> all(String list, String key, String value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : list(list)) if (e.isJsonObject() && (value == null || value.equals(s(e.getAsJsonObject(), key)))) r.add(e.getAsJsonObject());
        return r;
    }
    public static synchronized JsonObject find(String list, String key, String value) {
        List<JsonObject> r = all(list, key, value);
        return r.isEmpty() ? null : r.get(0);
    }
    /** Appends o, giving it an "id" (and "time") when it has none. */
    public static synchronized JsonObject add(String list, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", nextId());
        if (!o.has("time")) o.addProperty("time", now());
        list(list).add(o);
        return o;
    }
    public static synchronized int remove(String list, String key, String value) {
        int n = 0;
        for (Iterator<JsonElement> it = list(list).iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.isJsonObject() && value != null && value.equals(s(e.getAsJsonObject(), key))) { it.remove(); n++; }
        }
        return n;
    }
    public static synchronized String nextId() {
        long n = root.has("nextId") ? root.get("nextId").getAsLong() : 1000;
        root.addProperty("nextId", n + 1);
        return String.valueOf(n);
    }
    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** String value of a member ("" when absent or null; arrays and objects as JSON). */
    public static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    public static List<String> strings(JsonObject o, String k) {
        List<String> r = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) r.add(e.getAsString());
        return r;
    }
    /** Copy of a with b's members laid over it. */
    public static JsonObject merge(JsonObject a, JsonObject b) {
        JsonObject r = a == null ? new JsonObject() : a.deepCopy();
        if (b != null) b.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }
    static synchronized String dump() { return GSON.toJson(root); }

    // ---- school model: accounts (login), roles (identity 1 teacher, 2 student/parent), schools, classes ----

    /** Account by phone number or account id. */
    public static synchronized JsonObject account(String user) {
        JsonObject a = find("accounts", "phone", user);
        return a != null ? a : find("accounts", "accountId", user);
    }
    public static List<JsonObject> rolesOf(String accountId) { return all("roles", "accountId", accountId); }
    public static synchronized JsonObject role(String roleId, String roleType) {
        for (JsonObject r : all("roles", "roleId", roleId)) if (roleType == null || roleType.isEmpty() || roleType.equals(s(r, "roleType"))) return r;
        return null;
    }
    public static JsonObject school(String id) { return find("schools", "id", id); }
    public static JsonObject cls(String id) { return find("classes", "id", id); }
    public static List<JsonObject> classesOf(JsonObject role) {
        List<JsonObject> r = new ArrayList<>();
        for (String id : strings(role, "classIds")) { JsonObject c = cls(id); if (c != null) r.add(c); }
        return r;
    }
    /** Roles (of any account) placed in a class. */
    public static synchronized List<JsonObject> rolesInClass(String classId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : all("roles", null, null)) if (strings(o, "classIds").contains(classId)) r.add(o);
        return r;
    }
    /** The name the app shows for a role: teachers "School[Name]", students "Name[Class]" (RequestUtil.getRoleName, the payment pages split it). */
    public static String displayName(JsonObject role) {
        String school = s(school(s(role, "schoolId")), "name");
        return "1".equals(s(role, "roleType")) ? school + "[" + s(role, "name") + "]" : s(role, "name") + "[" + firstClassName(role) + "]";
    }
    public static String firstClassName(JsonObject role) {
        List<JsonObject> c = classesOf(role);
        return c.isEmpty() ? "" : s(c.get(0), "name");
    }
}
