// Backend stand-in (a stand-in for the school's server): the settings area: message switches, invitation codes,
// SMS points, flowers, the student's name and class, and the gate records of message security.
package standin;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;
import static standin.Store.s;

/**
 * Store: role members isSendSMS (instant messages also by SMS) and issms (English messages by SMS); invitations
 * {code, roleId}, invitationReceipts {code, roleId}; flowers: paid flower orders (see flowers());
 * gateRecords {stuId, time, type 1 in|2 out} as the school services area keeps them; messages as XMPP stores them.
 */
final class SettingsApis {
    static void register() {
        Api.register("userInfo/getIsSendChatSMS", r -> flag(r, "isSendSMS", null, "0"));
        Api.register("userInfo/setIsSendChatSMS", r -> flag(r, "isSendSMS", r.s("isSendSMS"), "0"));
        Api.register("engUser/queryUserGVTAndMsg", r -> flag(r, "issms", null, "1"));      // English messages are received unless turned off
        Api.register("engUser/updateUserGVTAndMsg", r -> flag(r, "issms", r.s("issms"), "1"));
        Api.register("invitationCode/get", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            JsonObject inv = Store.find("invitations", "roleId", s(role, "roleId"));
            if (inv == null) {
                inv = new JsonObject();
                inv.addProperty("roleId", s(role, "roleId"));
                inv.addProperty("code", "YX" + s(role, "roleId") + Store.nextId());
                Store.add("invitations", inv);
            }
            List<JsonObject> got = Store.all("invitationReceipts", "code", s(inv, "code"));
            long ordered = got.stream().filter(g -> Store.all("orders", "roleId", s(g, "roleId")).stream().anyMatch(x -> "1".equals(s(x, "payStatus")))).count();
            o.addProperty("invitationCode", s(inv, "code"));
            o.addProperty("receiveCount", String.valueOf(got.size()));
            o.addProperty("orderCount", String.valueOf(ordered));
            o.addProperty("inComeAmount", String.valueOf(ordered * 5));
            return o;
        });
        Api.register("invitationCode/receive", r -> {
            JsonObject role = r.role();
            if (role == null) return Api.error("角色不存在");
            JsonObject inv = Store.find("invitations", "code", r.s("invitationCode").trim());
            if (inv == null) return Api.error("邀请码不存在");
            if (s(inv, "roleId").equals(s(role, "roleId"))) return Api.error("不能领取自己的邀请码");
            if (Store.find("invitationReceipts", "roleId", s(role, "roleId")) != null) return Api.error("您已领取过邀请码");
            JsonObject got = new JsonObject();
            got.addProperty("code", s(inv, "code"));
            got.addProperty("roleId", s(role, "roleId"));
            Store.add("invitationReceipts", got);
            JsonObject o = Api.ok();
            o.addProperty("state", "领取成功");
            return o;
        });
        Api.register("msg/points/total", r -> {          // one point a message the teacher's account sent, by month
            JsonObject t = Store.role(r.s("teacherId"), "1"), o = Api.ok();
            Calendar c = Calendar.getInstance();
            String thisMonth = new SimpleDateFormat("yyyy-MM").format(c.getTime());
            c.add(Calendar.MONTH, -1);
            String lastMonth = new SimpleDateFormat("yyyy-MM").format(c.getTime());
            List<JsonObject> sent = t == null ? new ArrayList<>() : Store.all("messages", "from", s(t, "accountId"));
            o.addProperty("thisMonth", thisMonth);
            o.addProperty("lastMonth", lastMonth);
            o.addProperty("thisMonthPoint", sent.stream().filter(m -> s(m, "time").startsWith(thisMonth)).count());
            o.addProperty("lastMonthPoint", sent.stream().filter(m -> s(m, "time").startsWith(lastMonth)).count());
            return o;
        });
        Api.register("camera/flowerGift/findFlowerDetail", r -> {   // newest first, paged by lastCount/pageSize, grouped by month
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            List<JsonObject> all = flowers(role);
            all.sort((a, b) -> s(b, "sendTime").compareTo(s(a, "sendTime")));
            int from = num(r.s("lastCount")), size = r.s("pageSize").isEmpty() ? 10 : num(r.s("pageSize"));
            Map<String, JsonObject> months = new LinkedHashMap<>();
            for (JsonObject f : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
                String m = s(f, "sendTime").length() >= 7 ? s(f, "sendTime").substring(0, 7) : "";
                JsonObject mo = months.computeIfAbsent(m, k -> {
                    JsonObject x = new JsonObject();
                    x.addProperty("monthOfYear", k);
                    int n = 0;
                    double net = 0;
                    for (JsonObject g : all) if (s(g, "sendTime").startsWith(k)) { n += num(s(g, "flowerAmount")); net += ServicesApis.num(s(g, "netAmount")); }
                    x.addProperty("totalFlowerAmount", String.valueOf(n));
                    x.addProperty("totalNetAmount", ServicesApis.money(net));
                    x.add("flowerList", new JsonArray());
                    return x;
                });
                JsonObject it = new JsonObject();
                for (String k : new String[]{"sender", "flowerAmount", "sendTime"}) it.addProperty(k, s(f, k));
                mo.getAsJsonArray("flowerList").add(it);
            }
            JsonArray a = new JsonArray();
            months.values().forEach(a::add);
            o.add("flowerOfMonths", a);
            return o;
        });
        Api.register("student/class/find", r -> {        // the student's (first) class, for the class QR card
            JsonObject stu = Store.role(r.s("studentId"), "2"), o = Api.ok();
            List<JsonObject> cls = stu == null ? new ArrayList<>() : Store.classesOf(stu);
            if (!cls.isEmpty()) {
                JsonObject c = new JsonObject();
                c.addProperty("id", num(s(cls.get(0), "id")));
                c.addProperty("code", s(cls.get(0), "id"));
                c.addProperty("name", s(cls.get(0), "name"));
                o.add("studentClassInfo", c);
            }
            return o;
        });
        Api.register("student/edit", r -> {              // a pupil renames itself; a head teacher's edit is ClassLifeApis'
            if (!r.s("teacherId").isEmpty()) return null;
            JsonObject stu = Store.role(r.s("studentId"), "2");
            if (stu == null) return Api.error("学生不存在");
            if (r.s("name").trim().isEmpty()) return Api.error("姓名不能为空");
            stu.addProperty("name", r.s("name").trim());
            JsonObject o = Api.ok();
            o.addProperty("state", "修改成功");
            return o;
        });
        Api.register("pingantong/queryRecordStatusByStuId", r -> {   // per day of the month (time yyyy-MM): 1 with records, 0 without
            JsonObject stu = Store.role(r.s("roleId"), "2"), o = Api.ok();
            JsonArray days = new JsonArray();
            try {
                Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("yyyy-MM").parse(r.s("time")));
                for (int d = 1, n = c.getActualMaximum(Calendar.DAY_OF_MONTH); d <= n; d++) {
                    String day = String.format("%s-%02d", r.s("time"), d);
                    boolean any = stu != null && Store.all("gateRecords", "stuId", s(stu, "roleId")).stream().anyMatch(x -> s(x, "time").startsWith(day));
                    JsonObject it = new JsonObject();
                    it.addProperty("createDay", day);
                    it.addProperty("recordStatus", any ? "1" : "0");
                    days.add(it);
                }
            } catch (java.text.ParseException e) {
                return Api.error("日期格式错误");
            }
            o.addProperty("name", s(stu, "name"));
            o.addProperty("head", s(Store.account(s(stu, "accountId")), "head"));
            o.add("status", days);
            return o;
        });
        Api.register("pingantong/queryAllStudentByClassId", SettingsApis::records);
    }

    /** The flowers given to the teacher: paid flower orders (product 2) whose extra names it as receiveId. */
    static List<JsonObject> flowers(JsonObject teacher) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject ord : Store.all("orders", "productId", "2")) {
            JsonObject x = ord.has("extra") && ord.get("extra").isJsonObject() ? ord.getAsJsonObject("extra") : null;
            if (x == null || !"1".equals(s(ord, "payStatus")) || !s(teacher, "roleId").equals(s(x, "receiveId"))) continue;
            JsonObject f = new JsonObject();
            f.addProperty("sender", s(Store.role(s(ord, "roleId"), s(ord, "roleType")), "name"));
            f.addProperty("flowerAmount", s(x, "flowerAmount"));
            f.addProperty("netAmount", s(ord, "fee"));
            f.addProperty("sendTime", s(ord, "payTime"));
            l.add(f);
        }
        return l;
    }

    /** Reads the role's switch (unset: dflt), or sets it when value is given. */
    static JsonObject flag(Api.Req r, String key, String value, String dflt) {
        JsonObject role = r.role(), o = Api.ok();
        if (role == null) return Api.error("角色不存在");
        if (value != null) {
            role.addProperty(key, value);
            o.addProperty("state", "设置成功");
        }
        o.addProperty(key, s(role, key).isEmpty() ? dflt : s(role, key));
        return o;
    }

    /**
     * Gate records of the students in the teacher's classes (narrowed by gradeId, classId, type 1 in/2 out, stuName,
     * fromDate..toDate as "yyyy年MM月dd日 HH:mm" or "yyyy-MM-dd HH:mm"), newest first, paged by lastCount/pageItems;
     * isRecord 0 lists instead the students without a record there (createtime " ", which the list shows as 未刷卡).
     */
    static JsonObject records(Api.Req r) {
        JsonObject role = r.role(), o = Api.ok();
        if (role == null) return Api.error("角色不存在");
        String from = day(r.s("fromDate")), to = day(r.s("toDate"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : Store.classesOf(role)) {
            if (!id(r.s("classId")).isEmpty() && !id(r.s("classId")).equals(s(c, "id"))) continue;
            if (!id(r.s("gradeId")).isEmpty() && !id(r.s("gradeId")).equals(s(c, "gradeId"))) continue;
            for (JsonObject stu : Store.rolesInClass(s(c, "id"))) {
                if (!"2".equals(s(stu, "roleType")) || !s(stu, "name").contains(r.s("stuName"))) continue;
                List<String> times = new ArrayList<>();
                for (JsonObject x : Store.all("gateRecords", "stuId", s(stu, "roleId"))) {
                    if (!id(r.s("type")).isEmpty() && !id(r.s("type")).equals(s(x, "type"))) continue;
                    if (!from.isEmpty() && s(x, "time").compareTo(from) < 0 || !to.isEmpty() && s(x, "time").compareTo(to) > 0) continue;
                    times.add(s(x, "time"));
                }
                if ("0".equals(r.s("isRecord"))) times = times.isEmpty() ? Collections.singletonList(" ") : Collections.emptyList();   // 未刷卡: the pupils without a swipe
                for (String t : times) {
                    JsonObject it = new JsonObject();
                    it.addProperty("name", s(stu, "name"));
                    it.addProperty("classname", s(c, "name"));
                    it.addProperty("createtime", t);
                    it.addProperty("mobile", s(Store.account(s(stu, "accountId")), "phone"));
                    rows.add(it);
                }
            }
        }
        rows.sort((a, b) -> s(b, "createtime").compareTo(s(a, "createtime")));
        int start = Math.min(num(r.s("lastCount")), rows.size()), size = r.s("pageItems").isEmpty() ? 30 : num(r.s("pageItems"));
        JsonArray a = new JsonArray();
        rows.subList(start, Math.min(start + size, rows.size())).forEach(a::add);
        o.add("classInfo", a);
        return o;
    }

    private static String id(String v) { return "-1".equals(v) || "0".equals(v) ? "" : v; }
    private static String day(String v) { return v.replace("年", "-").replace("月", "-").replace("日", "").trim(); }
    private static int num(String v) { try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return 0; } }
}
