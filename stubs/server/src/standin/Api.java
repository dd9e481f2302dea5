// Backend stand-in (a stand-in for the school's server): the registry of JSON API handlers and the request they get.
package standin;

import com.google.gson.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;

/**
 * Each area registers its handlers by API name, e.g. {@code Api.register("userlogin/logincheck", r -> ...)}, in a
 * class standin.XxxApis with a static register() method (Main finds such classes by name). The same name is served
 * under /mobileservice/, /WeixinAppServer/ and / (stats port). A handler returns the flat reply object; where two
 * areas serve one name (each its own data), a handler answers null for what is not its own and the other one answers.
 */
public final class Api {
    public interface Handler { JsonObject handle(Req r) throws Exception; }

    static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String api, Handler h) {
        Handler old = HANDLERS.put(api, h);
        if (old != null) HANDLERS.put(api, r -> { JsonObject o = h.handle(r); return o != null ? o : old.handle(r); });
    }

    /** One call: parsed jsonInfo, every form/query field, uploaded files (form field to stored file name). */
    public static final class Req {
        public final String api, auth;
        public final JsonObject info;
        public final Map<String, String> params, files;

        Req(String api, Map<String, String> params, Map<String, String> files, String auth) {
            this.api = api; this.params = params; this.files = files; this.auth = auth;
            this.info = parseInfo(params.get("jsonInfo"));
        }
        /** A jsonInfo member, else a form field, else "". */
        public String s(String k) {
            String v = Store.s(info, k);
            return v.isEmpty() ? params.getOrDefault(k, "") : v;
        }
        public String version() { return params.getOrDefault("version", ""); }
        /** The role the call is made for, from roleId/roleType (or operatorId/operatorType). */
        public JsonObject role() {
            String id = s("roleId").isEmpty() ? s("operatorId") : s("roleId");
            return Store.role(id, s("roleType").isEmpty() ? s("operatorType") : s("roleType"));
        }
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("tokenValid", "1");
        return o;
    }
    /** The log-in-again answer (the app's listeners check tokenValid "0" before anything else). */
    public static JsonObject tokenExpired() {
        JsonObject o = error("Token 失效，请重新登录");
        o.addProperty("tokenValid", "0");
        return o;
    }
    /** A call with the app's token ("<mobile>_<token>" in its authorization header) that is not that account's token of its last login. */
    static boolean staleToken(Req r) {
        if (r.auth == null || !r.auth.contains("_")) return false;
        JsonObject a = Store.account(r.auth.substring(0, r.auth.lastIndexOf('_')));
        String token = r.auth.substring(r.auth.lastIndexOf('_') + 1);
        return a == null || token.isEmpty() || !token.equals(Store.s(a, "token"));
    }
    public static JsonObject error(String state) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "error");
        o.addProperty("tokenValid", "1");
        o.addProperty("state", state);
        return o;
    }

    /** 'key':'value' pairs; a value runs to the quote that is followed by , or } (so it may hold an apostrophe). */
    private static final Pattern PAIR = Pattern.compile("['\"]([^'\"]*)['\"]\\s*:\\s*(?:'(.*?)'(?=\\s*[,}])|\"(.*?)\"(?=\\s*[,}])|([^,}\\s]+))", Pattern.DOTALL);

    /** jsonInfo is single-quoted pseudo-JSON built by concatenation (or real JSON): try lenient JSON, then key:value pairs. */
    static JsonObject parseInfo(String s) {
        if (s == null || s.trim().isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject()) return e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("value", e);
            return o;
        } catch (Exception ignored) { }
        JsonObject o = new JsonObject();
        Matcher m = PAIR.matcher(s);
        while (m.find()) o.addProperty(m.group(1), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
        return o;
    }
}
