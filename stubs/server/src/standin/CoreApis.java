// Backend stand-in (a stand-in for the school's server): login, start flow and home page APIs.
package standin;

import com.google.gson.*;
import java.util.*;
import static standin.Store.s;

/** userlogin/*, userInfo/getAllRoles, MINA/logincheck, menus, banners, ads, guide, home page checks, stats. */
final class CoreApis {
    static void register() {
        Api.register("userlogin/logincheck", CoreApis::loginCheck);
        Api.register("MINA/logincheck", r -> {           // settings page: only roleList[].schoolName is read
            JsonObject a = Store.account(r.s("mobile")), o = Api.ok();
            if (a == null || !s(a, "password").equals(r.s("pwd"))) return Api.error("用户名或密码错误");
            o.add("roleList", roleList(a));
            return o;
        });
        Api.register("userInfo/getAllRoles", r -> {
            JsonObject a = Store.account(r.s("mobile"));
            if (a == null) return Api.error("该账号不存在");
            JsonObject o = Api.ok();
            o.addProperty("accountId", s(a, "accountId"));
            o.add("roleList", roleList(a));
            o.add("userList", userList(a));
            return o;
        });
        Api.register("userlogin/logout", r -> {
            JsonObject a = Store.account(r.s("mobile"));
            if (a != null) a.addProperty("token", "");
            return Api.ok();
        });
        Api.register("lessongroup/isEncrypt", r -> {      // "0" switches request/reply DES off for the course modules
            JsonObject o = Api.ok();
            o.addProperty("isEncrypt", "0");
            return o;
        });
        Api.register("userlogin/getMenusByRole", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            JsonObject menus = Store.obj("menus").getAsJsonObject(s(role, "roleType"));
            if (menus != null) menus.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            o.addProperty("appType", s(Store.school(s(role, "schoolId")), "appType"));
            o.addProperty("kinderLessonBanner", s(Store.school(s(role, "schoolId")), "kinderLessonBanner"));   // a kindergarten's course banner
            return o;
        });
        Api.register("banner/find", r -> {
            JsonObject role = r.role(), o = Api.ok();
            JsonArray list = new JsonArray();
            for (JsonObject b : Store.all("banners", null, null))
                if (role != null && fits(b, "roleType", s(role, "roleType")) && fits(b, "schoolId", s(role, "schoolId"))) list.add(b);
            o.add("banners", list);
            return o;
        });
        Api.register("banner/addReadCount", r -> {
            JsonObject b = Store.find("banners", "id", r.s("id"));
            if (b != null) b.addProperty("readCount", (b.has("readCount") ? b.get("readCount").getAsInt() : 0) + 1);
            return Api.ok();
        });
        Api.register("advertise/getmsg", r -> Store.merge(Store.obj("advertise"), Api.ok()));
        Api.register("guidePage/get", r -> {           // jsonString is itself JSON (com.app.bean.Guide)
            JsonObject o = Api.ok();
            o.addProperty("jsonString", Store.obj("guide").toString());
            return o;
        });
        Api.register("functionValidate/check", r -> {   // isCanEnter "0" makes the app ask for SMS re-verification
            JsonObject role = r.role(), o = Api.ok();
            boolean need = role != null && "1".equals(s(role, "needValidate"))
                    && Store.all("validations", "roleId", s(role, "roleId")).isEmpty();
            o.addProperty("isCanEnter", need ? "0" : "1");
            return o;
        });
        // Campus gate (checkSchoolIsPatByRole) and dormitory (isOpen) switches: school settings overlaid with role settings.
        Api.register("pingantong/checkSchoolIsPatByRole", r -> flags(r, "gates", "isOpen", "0", "isCanUse", "0", "isShowMobilePay", "0",
                "cannotUseTip", "贵校暂未开通门禁服务", "expireTime", "", "state", "0"));
        Api.register("pingantong/isOpen", r -> flags(r, "dormitory", "isOpen", "0", "isManager", "0", "isDormManager", "0",
                "isCanUse", "0", "isShowOrder", "0", "cannotUseTip", "贵校暂未开通宿管服务", "state", "0"));
        Api.register("remind/hasNew", CoreApis::remind);
        Api.register("stats/send", r -> {
            JsonObject st = new JsonObject();
            for (String k : new String[]{"roleId", "roleType", "mobile", "moduleNumber", "systemid"}) st.addProperty(k, r.s(k));
            JsonObject o = Api.ok();
            o.addProperty("id", s(Store.add("stats", st), "id"));
            return o;
        });
        Api.register("stats/update", r -> {
            JsonObject st = Store.find("stats", "id", r.s("Id"));
            if (st == null) return Api.error("no such record");
            st.addProperty("endTime", Store.now());
            return Api.ok();
        });
    }

    /** Wrong phone or password gives result success with isLogin "0" and the text in state: LoginActivity shows state only then. */
    static JsonObject loginCheck(Api.Req r) {
        JsonObject a = Store.account(r.s("mobile")), o = Api.ok();
        if (a == null || !s(a, "password").equals(r.s("pwd"))) {
            o.addProperty("isLogin", "0");
            o.addProperty("state", a == null ? "该账号不存在" : "用户名或密码错误");
            return o;
        }
        for (String k : new String[]{"expire_state", "isInBlacklist", "remain_state"})   // account gates, from the store
            if (!s(a, k).isEmpty()) {
                o.addProperty("isLogin", "0");
                o.addProperty(k, s(a, k));
                o.addProperty("state", s(a, "stateText").isEmpty() ? s(a, k) : s(a, "stateText"));
                o.addProperty("isUnionHN", s(a, "isUnionHN").isEmpty() ? "1" : s(a, "isUnionHN"));
                return o;
            }
        String token = UUID.randomUUID().toString().replace("-", "");
        a.addProperty("token", token);
        a.addProperty("lastLogin", Store.now());          // from now on no invitation is needed (invite/getNeedInvitePerson)
        JsonArray users = userList(a);
        o.addProperty("isLogin", "1");
        o.addProperty("isEmergency", s(a, "isEmergency").isEmpty() ? "0" : s(a, "isEmergency"));
        o.addProperty("token", token);
        o.addProperty("accountId", s(a, "accountId"));
        o.addProperty("isOneType", users.size() == 1 ? "1" : "0");
        o.addProperty("hadAvatar", s(a, "head").isEmpty() ? "0" : "1");
        o.addProperty("bindPhone", s(a, "phone").isEmpty() ? "0" : "1");
        o.add("userList", users);
        return o;
    }

    /** The login role list as the app stores it (com.app.bean.User): id, identity, accountId, userName, className, adminRole. */
    static JsonArray userList(JsonObject account) {
        JsonArray l = new JsonArray();
        for (JsonObject role : Store.rolesOf(s(account, "accountId"))) {
            JsonObject u = new JsonObject();
            u.addProperty("id", s(role, "roleId"));
            u.addProperty("identity", s(role, "roleType"));
            u.addProperty("accountId", s(account, "accountId"));
            u.addProperty("userName", Store.displayName(role));
            u.addProperty("className", Store.firstClassName(role));
            u.addProperty("adminRole", s(role, "adminRole").isEmpty() ? "0" : s(role, "adminRole"));
            l.add(u);
        }
        return l;
    }

    /** roleList[] as userInfo/getAllRoles and MINA/logincheck callers read it. */
    static JsonArray roleList(JsonObject account) {
        JsonArray l = new JsonArray();
        for (JsonObject role : Store.rolesOf(s(account, "accountId"))) {
            JsonObject school = Store.school(s(role, "schoolId")), u = new JsonObject();
            List<JsonObject> cls = Store.classesOf(role);
            u.addProperty("roleId", s(role, "roleId"));
            u.addProperty("roleType", s(role, "roleType"));
            u.addProperty("roleName", Store.displayName(role));
            u.addProperty("name", s(role, "name"));
            u.addProperty("schoolId", s(role, "schoolId"));
            u.addProperty("schoolName", s(school, "name"));
            u.addProperty("classId", cls.isEmpty() ? "" : s(cls.get(0), "id"));
            u.addProperty("className", cls.isEmpty() ? "" : s(cls.get(0), "name"));
            l.add(u);
        }
        return l;
    }

    private static boolean fits(JsonObject item, String key, String value) { return !item.has(key) || s(item, key).equals(value); }

    private static JsonObject flags(Api.Req r, String name, String... defaults) {
        JsonObject role = r.role(), o = Api.ok();
        for (int i = 0; i < defaults.length; i += 2) o.addProperty(defaults[i], defaults[i + 1]);
        if (role == null) return Api.error("角色不存在");
        JsonObject school = Store.school(s(role, "schoolId"));
        JsonObject set = Store.merge(school == null ? null : school.getAsJsonObject(name), role.getAsJsonObject(name));
        set.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    /** Home page badges: items of each list, in the role's classes/school, newer than the time the app last looked. */
    static JsonObject remind(Api.Req r) {
        JsonObject role = r.role(), o = Api.ok();
        if (role == null) return Api.error("角色不存在");
        String key = s(role, "roleType") + "_" + s(role, "roleId");
        o.addProperty("notice", count(role, "notices", "", key));
        o.addProperty("moments", count(role, "moments", r.s("lastMomentsTime"), null));
        o.addProperty("announcement", count(role, "announcements", r.s("lastAnnouncementTime"), null));
        o.addProperty("activity", count(role, "activities", r.s("lastActivityTime"), null));
        o.addProperty("homework", count(role, "homeworks", r.s("lastHomeworkTime"), null));
        o.addProperty("engHomework", count(role, "engHomeworks", r.s("lastEngHomeworkTime"), null));
        o.addProperty("uncheck", count(role, "homeworkSubmissions", "", "checked"));
        int uncheckedEng = 0, checked = 0;                   // a teacher's English hand-ins without a remark; a pupil's homework checked since lastReadTime
        for (JsonObject hw : Store.all("engHomeworks", "teacherId", s(role, "roleId")))
            for (JsonObject st : Store.all("engHomeworkStudents", "homeworkId", s(hw, "id")))
                if ("1".equals(s(st, "isSubmit")) && s(st, "checkTime").isEmpty() && s(st, "checkName").isEmpty()) uncheckedEng++;
        for (JsonObject sub : Store.all("homeworkSubmissions", "studentId", s(role, "roleId")))
            if ("1".equals(s(sub, "checked")) && s(sub, "checkTime").compareTo(r.s("lastReadTime")) > 0) checked++;
        o.addProperty("uncheckEngHomework", "1".equals(s(role, "roleType")) ? uncheckedEng : 0);
        o.addProperty("checked", "2".equals(s(role, "roleType")) ? checked : 0);
        o.addProperty("tuitionFee", count(role, "tuitionFees", r.s("lastTuitionFeeTime"), null));
        return o;
    }
    /** Counts items visible to the role (by classId/schoolId when set) newer than since and, with readKey, not yet marked read. */
    private static int count(JsonObject role, String list, String since, String readKey) {
        List<String> classes = Store.strings(role, "classIds");
        int n = 0;
        for (JsonObject it : Store.all(list, null, null)) {
            if (it.has("classId") && !classes.contains(s(it, "classId"))) continue;
            if (it.has("schoolId") && !s(it, "schoolId").equals(s(role, "schoolId"))) continue;
            if (!since.isEmpty() && s(it, "time").compareTo(since) <= 0) continue;
            if (readKey != null && (Store.strings(it, "readBy").contains(readKey) || "1".equals(s(it, readKey)))) continue;
            n++;
        }
        return n;
    }
}
