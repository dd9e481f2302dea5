// Backend stand-in (a stand-in for the school's server): HTTP(S) routing, form and multipart parsing, files, version.xml, test paths.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Routes: /<prefix>/<api>.do (prefix mobileservice, WeixinAppServer or none) to the Api registry; multipart uploads
 * store their file parts; /mediafileservice/** serves stored files by name (uploads and the seed's pictures, Store.files), and so does image.example
 * (a kind's placeholder, files/<kind>.png, for image.example/<kind>/<id>.png); /mobileservice/files/version.xml gives
 * the app's own version; /standin/store and /standin/markPaid?order=ID are for tests only. A call whose token is not its
 * account's (Api.staleToken) gets the log-in-again answer from every handler.
 */
final class Http implements HttpHandler {
    static final String[] PREFIXES = {"/mobileservice/", "/WeixinAppServer/", "/"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Store.GSON.toJson(Api.error("服务器内部错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>(), files = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), params, files);
        else form(new String(body, StandardCharsets.UTF_8), params);

        if (path.equals("/standin/store")) { synchronized (Store.class) { json(ex, 200, Store.dump()); } return; }
        if (path.equals("/standin/markPaid")) { json(ex, 200, Store.GSON.toJson(markPaid(params.get("order")))); return; }
        if (path.endsWith("/files/version.xml")) { send(ex, 200, "text/xml", versionXml().getBytes(StandardCharsets.UTF_8)); return; }
        String name = params.getOrDefault("filename", path.substring(path.lastIndexOf('/') + 1));
        boolean image = String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("image.example");
        if (image && !Store.files.containsKey(name)) name = path.split("/")[1] + ".png";   // image.example/<kind>/<id>.png: the picture by name, else its kind's placeholder
        if ((path.startsWith("/mediafileservice/") && !path.endsWith("upload.do") || image) && Store.files.containsKey(name)) {
            send(ex, 200, guessType(name), Store.files.get(name));
            return;
        }
        if (path.startsWith("/api/")) params.put("jsonInfo", new String(body, StandardCharsets.UTF_8));   // camera service: raw JSON body
        if (MediaApis.postPage(path) != null) { send(ex, 200, "text/html; charset=utf-8", MediaApis.postPage(path).getBytes(StandardCharsets.UTF_8)); return; }
        if (path.startsWith("/html/") && path.endsWith(".htm")) {   // the user agreement and privacy pages: title and lines from the seed's "pages"
            JsonObject page;
            synchronized (Store.class) { page = Store.obj("pages").getAsJsonObject(path.substring(6)); }
            String title = page == null ? path.substring(6) : Store.s(page, "title");
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title + "</h3>");
            for (String line : Store.strings(page, "lines")) b.append("<p>").append(line).append("</p>");
            send(ex, 200, "text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.endsWith(".do") && !path.startsWith("/CrashWeb/") && !path.startsWith("/api/")) { send(ex, 404, "text/plain", ("not found: " + path).getBytes()); return; }

        String api = path;
        for (String p : PREFIXES) if (api.startsWith(p)) { api = api.substring(p.length()); break; }
        while (api.endsWith(".do")) api = api.substring(0, api.length() - 3);
        Api.Req req = new Api.Req(api, params, files, ex.getRequestHeaders().getFirst("authorization"));
        Api.Handler h = Api.HANDLERS.get(api);
        JsonObject reply;
        if (h == null && !files.isEmpty()) {   // a plain upload: the stored name is the url the app keeps
            reply = Api.ok();
            reply.addProperty("url", files.values().iterator().next());
        } else if (h == null) {
            System.out.println("standin: no handler for " + api + " " + params);
            reply = Api.error("接口暂未实现: " + api);
        } else {
            synchronized (Store.class) { reply = Api.staleToken(req) ? Api.tokenExpired() : h.handle(req); }
        }
        System.out.println("standin: " + api + " " + params.getOrDefault("jsonInfo", "") + " -> " + abbreviate(Store.GSON.toJson(reply)));
        if (reply.has("_raw")) {   // a reply that is no JSON object (a bare array, an HTML page): _raw is the body, _type its type
            send(ex, 200, reply.has("_type") ? Store.s(reply, "_type") : "application/json", Store.s(reply, "_raw").getBytes(StandardCharsets.UTF_8));
            return;
        }
        json(ex, 200, Store.GSON.toJson(reply));
    }

    static JsonObject markPaid(String order) {
        synchronized (Store.class) {
            for (JsonObject o : Store.all("orders", null, null))
                if (order != null && (order.equals(Store.s(o, "id")) || order.equals(Store.s(o, "outTradeNo")))) {
                    o.addProperty("payStatus", "1");
                    o.addProperty("payTime", Store.now());
                    JsonObject r = Api.ok();
                    r.add("order", o);
                    return r;
                }
        }
        return Api.error("no such order: " + order);
    }

    /** The app compares version/minVersion with its versionCode (LoginActivity.getServerVersionInfo). */
    static String versionXml() {
        JsonObject v;
        synchronized (Store.class) { v = Store.obj("version").deepCopy(); }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>");
        for (String k : new String[]{"version", "versionName", "minVersion", "url", "alternateUrl", "downLoadWay", "description"})
            b.append(Xml.el(k, Store.s(v, k)));
        return b.append("</info>\n").toString();
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts become params; file parts are stored and given as field -> stored name (also recorded in "uploads"). */
    static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, String> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String field = attr(head, "name"), fname = attr(head, "filename");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (field == null) continue;
            if (fname == null) { params.put(field, new String(bytes, StandardCharsets.UTF_8)); continue; }
            String stored = "f" + Store.nextId() + "_" + new String(fname.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).replaceAll("[^\\w.\\-]", "_");
            Store.files.put(stored, bytes);
            JsonObject u = new JsonObject();
            u.addProperty("name", stored);
            u.addProperty("field", field);
            u.addProperty("size", bytes.length);
            Store.add("uploads", u);
            files.put(field, stored);
        }
    }
    private static String attr(String head, String k) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static String guessType(String n) {
        String l = n.toLowerCase();
        return l.endsWith(".png") ? "image/png" : l.endsWith(".jpg") || l.endsWith(".jpeg") ? "image/jpeg" : l.endsWith(".mp3") ? "audio/mpeg"
                : l.endsWith(".amr") ? "audio/amr" : l.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }
    private static String abbreviate(String s) { return s.length() > 300 ? s.substring(0, 300) + "..." : s; }

    static void json(HttpExchange ex, int code, String s) throws IOException { send(ex, code, "application/json", s.getBytes(StandardCharsets.UTF_8)); }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? ";charset=UTF-8" : ""));
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
