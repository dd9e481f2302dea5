// Backend stand-in (a stand-in for the school's server): messaging APIs (groups, gagging, notices, announcements, templates, contacts).
package standin;

import com.google.gson.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import static standin.Store.s;

/**
 * Self-made groups live in "groups" {id, type "3" (the group type ImIqs routes by), kind (1 teachers, 2 students),
 * name, head, ownerRoleId, allSilent, roles[{id, roleId, roleType, isQuiet, isMute}], members[accountId]}; class groups
 * are the classes (their gag state in the class: silenced[roleId], allSilent). Departments {id, schoolId, name, roleIds}
 * hold the school's teachers: an admin teacher's (role adminRole "1") receivers. Notices {id, senderRoleId, title,
 * content, pictures, voices, receivers[roleId] or classId, time}; their replies in "noticeComments". A teacher's rights
 * come from its role: adminRole, gradeOf[gradeId], headOf[classId], teacherAdmin, messageAdmin.
 */
final class MessagingApis {
    static void register() {
        // ---- message templates (ModelMainTabsActivity)
        Api.register("msgModel/recent", r -> templates("msgPerentList", Comparator.comparing((JsonObject t) -> s(t, "time")).reversed(), null));
        Api.register("msgModel/rank", r -> templates("msgWeekList", Comparator.comparingInt((JsonObject t) -> num(t, "uses")).reversed(), null));
        Api.register("msgModel/second", r -> templates("msgList", null, t -> s(t, "childId").equals(r.s("childId"))));
        Api.register("msgModel/search", r -> {
            String key = URLDecoder.decode(r.s("key"), StandardCharsets.UTF_8);
            return templates("msgKeyList", null, t -> !key.isEmpty() && (s(t, "title").contains(key) || s(t, "content").contains(key)));
        });
        Api.register("msgModel/first", r -> {
            JsonObject o = Api.ok();
            o.add("msgInfoList", Store.list("msgCategories"));
            return o;
        });

        // ---- contacts
        shared("teacher/class/find", r -> {
            JsonObject role = Store.role(r.s("teacherId"), "1"), o = Api.ok();
            JsonArray a = new JsonArray();
            for (JsonObject c : Store.classesOf(role)) {
                JsonObject e = cls(c);
                e.addProperty("course", s(role, "subject"));
                e.addProperty("isMaster", Store.strings(role, "headOf").contains(s(c, "id")) ? 1 : 0);
                e.addProperty("studentCount", students(s(c, "id")).size());
                a.add(e);
            }
            o.add("classInfo", a);
            return o;
        });
        shared("student/class/find", r -> {
            JsonObject role = Store.role(r.s("studentId"), "2"), o = Api.ok();
            List<JsonObject> c = Store.classesOf(role);
            if (!c.isEmpty()) o.add("studentClassInfo", cls(c.get(0)));
            return o;
        });
        shared("invite/getNeedInvitePerson", r -> {       // people of the class (or department) whose account has never logged in
            JsonObject o = Api.ok();
            JsonArray stu = new JsonArray(), tea = new JsonArray();
            List<String> classes = new ArrayList<>();
            if (!r.s("classId").isEmpty()) classes.add(r.s("classId"));
            else if (r.s("departmentId").isEmpty()) for (JsonObject c : Store.classesOf(r.role())) classes.add(s(c, "id"));
            Set<JsonObject> people = new LinkedHashSet<>(teachers(r.s("departmentId")));
            for (String cid : classes) people.addAll(Store.rolesInClass(cid));
            for (JsonObject p : people) {
                JsonObject a = Store.account(s(p, "accountId"));
                if (a == null || !s(a, "lastLogin").isEmpty()) continue;
                JsonObject e = new JsonObject();
                e.addProperty("receiver", s(p, "name"));
                e.addProperty("mobile", s(a, "phone"));
                e.addProperty("receiveId", s(p, "roleId"));
                ("1".equals(s(p, "roleType")) ? tea : stu).add(e);
            }
            o.add("listStu", stu);
            o.add("listTea", tea);
            return o;
        });
        Api.register("student/saveStudent", r -> {
            JsonObject c = Store.cls(r.s("classId")), teacher = Store.role(r.s("roleId"), "1");
            if (c == null && "0".equals(r.s("classId")) && teacher != null && !Store.strings(teacher, "headOf").isEmpty())
                c = Store.cls(Store.strings(teacher, "headOf").get(0));   // opened from the contacts tab: the teacher's own class
            String name = r.s("name"), phone = r.s("phoneNumber");
            if (c == null) return Api.error("班级不存在");
            for (JsonObject p : students(s(c, "id"))) if (name.equals(s(p, "name"))) return Api.error("该学生已存在");
            JsonObject a = Store.account(phone);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("accountId", Store.nextId());
                a.addProperty("phone", phone);
                a.addProperty("password", phone.substring(Math.max(0, phone.length() - 6)));
                a.addProperty("name", name);
                a.addProperty("head", "");
                Store.list("accounts").add(a);
            }
            JsonObject p = new JsonObject();
            p.addProperty("roleId", Store.nextId());
            p.addProperty("roleType", "2");
            p.addProperty("accountId", s(a, "accountId"));
            p.addProperty("name", name);
            p.addProperty("schoolId", s(c, "schoolId"));
            JsonArray ids = new JsonArray();
            ids.add(s(c, "id"));
            p.add("classIds", ids);
            p.addProperty("adminRole", "0");
            Store.list("roles").add(p);
            return Api.ok();
        });

        // ---- groups
        Api.register("student/headteacher/find", r -> {
            JsonObject o = Api.ok();
            JsonArray a = new JsonArray();
            for (JsonObject c : Store.classesOf(r.role()))
                for (JsonObject t : Store.rolesInClass(s(c, "id"))) if (Store.strings(t, "headOf").contains(s(c, "id"))) a.add(idOnly(s(t, "roleId")));
            o.add("teachers", a);
            return o;
        });
        Api.register("group/find", r -> {
            JsonObject o = Api.ok();
            JsonArray a = new JsonArray();
            for (JsonObject g : Store.all("groups", "type", "3")) {
                JsonObject m = member(g, r.s("roleId"), r.s("roleType"));
                if (m == null) continue;
                JsonObject e = new JsonObject();
                e.addProperty("id", s(g, "id"));
                e.addProperty("name", s(g, "name"));
                e.addProperty("head", s(g, "head"));
                e.addProperty("isOwner", s(g, "ownerRoleId").equals(r.s("roleId")) ? "1" : "0");
                e.addProperty("type", s(g, "kind"));
                e.addProperty("isMute", s(m, "isMute").isEmpty() ? "0" : s(m, "isMute"));
                a.add(e);
            }
            o.add("groups", a);
            return o;
        });
        Api.register("group/add", r -> {
            JsonObject owner = r.role();
            if (owner == null) return Api.error("角色不存在");
            Set<JsonObject> picked = picked(r);
            if (picked.isEmpty()) return Api.error("请选择群成员");
            JsonObject g = new JsonObject();
            g.addProperty("type", "3");
            g.addProperty("kind", r.s("teacherIds").isEmpty() && r.s("departmentIds").isEmpty() ? "2" : "1");
            g.addProperty("ownerRoleId", s(owner, "roleId"));
            g.addProperty("head", "");
            g.addProperty("allSilent", "0");
            g.add("roles", new JsonArray());
            addRole(g, owner);
            StringBuilder name = new StringBuilder(s(owner, "name"));
            for (JsonObject p : picked) if (addRole(g, p) && name.length() < 20) name.append("、").append(s(p, "name"));
            g.addProperty("name", name.toString());
            Store.add("groups", g);
            JsonObject o = Api.ok();
            o.addProperty("id", s(g, "id"));
            return o;
        });
        Api.register("group/member/add", r -> {
            JsonObject g = group(r.s("groupId"));
            if (g == null) return Api.error("群不存在");
            for (JsonObject p : picked(r)) addRole(g, p);
            return Api.ok();
        });
        Api.register("group/member/find", r -> {
            JsonObject g = group(r.s("groupId")), o = Api.ok();
            if (g == null) return Api.error("群不存在");
            o.add("members", members(g, false));
            return o;
        });
        Api.register("group/member/delete", r -> {
            JsonObject g = group(r.s("groupId"));
            if (g == null) return Api.error("群不存在");
            if (!s(g, "ownerRoleId").equals(r.s("roleId"))) return Api.error("只有群主可以删除群成员");
            List<String> ids = csv(r.s("memberIds"));
            removeRoles(g, m -> ids.contains(s(m, "id")) && !s(m, "roleId").equals(s(g, "ownerRoleId")));
            return Api.ok();
        });
        Api.register("group/exit", r -> {
            JsonObject g = group(r.s("groupId"));
            if (g == null) return Api.error("群不存在");
            if (s(g, "ownerRoleId").equals(r.s("roleId"))) { Store.remove("groups", "id", s(g, "id")); return Api.ok(); }
            removeRoles(g, m -> s(m, "roleId").equals(r.s("roleId")));
            return Api.ok();
        });
        Api.register("group/edit", r -> {
            JsonObject g = group(r.s("groupId"));
            if (g == null) return Api.error("群不存在");
            if (member(g, r.s("roleId"), r.s("roleType")) == null) return Api.error("您不是该群成员");
            if (!r.s("name").isEmpty()) g.addProperty("name", r.s("name"));
            if (!r.s("head").isEmpty() && !"null".equals(r.s("head"))) g.addProperty("head", r.s("head"));
            return Api.ok();
        });
        Api.register("group/member/mute/edit", r -> {
            JsonObject g = group(r.s("groupId")), m = g == null ? null : member(g, r.s("roleId"), r.s("roleType"));
            if (m == null) return Api.error("您不是该群成员");
            m.addProperty("isMute", "true".equals(r.s("isMute")) || "1".equals(r.s("isMute")) ? "1" : "0");
            return Api.ok();
        });
        Api.register("group/member/checkPermission", r -> {
            JsonObject o = Api.ok(), g = group(r.s("groupId")), role = r.role();
            boolean manager = g != null ? s(g, "ownerRoleId").equals(r.s("roleId"))
                    : role != null && Store.strings(role, "headOf").contains(r.s("classId"));
            o.addProperty("isHaveAddOrDeletePermission", manager ? "1" : "0");
            o.addProperty("isHaveSilentPermission", manager ? "1" : "0");
            o.addProperty("isOpenSilent", s(g != null ? g : Store.cls(r.s("classId")), "allSilent").equals("1") ? "1" : "0");
            return o;
        });
        Api.register("member/silent/silentedList", r -> {   // type 1: the gagged only, 0: everybody with isQuiet
            boolean onlyQuiet = "1".equals(r.s("type"));
            JsonObject o = Api.ok(), g = group(r.s("groupId"));
            if (g != null) { o.add("members", members(g, onlyQuiet)); return o; }
            JsonObject c = Store.cls(r.s("classId"));
            if (c == null) return Api.error("班级不存在");
            JsonArray a = new JsonArray();
            for (JsonObject p : students(s(c, "id"))) {
                String q = quiet(c, s(p, "roleId"), false);
                if (onlyQuiet && !"1".equals(q)) continue;
                JsonObject e = new JsonObject();
                e.addProperty("id", s(p, "roleId"));
                e.addProperty("name", s(p, "name"));
                e.addProperty("head", s(Store.account(s(p, "accountId")), "head"));
                e.addProperty("isQuiet", q);
                e.addProperty("classId", s(c, "id"));
                a.add(e);
            }
            o.add("students", a);
            return o;
        });
        Api.register("member/silent/update/status", r -> {   // silentedType 1 gag, 0 lift; no studentIds: the whole group
            JsonObject g = group(r.s("groupId")), target = g != null ? g : Store.cls(r.s("classId"));
            if (target == null) return Api.error("群不存在");
            if (g != null && !s(g, "ownerRoleId").equals(r.s("roleId"))) return Api.error("只有群主可以设置禁言");
            boolean on = "1".equals(r.s("silentedType"));
            List<String> ids = csv(r.s("studentIds"));
            if (ids.isEmpty()) { target.addProperty("allSilent", on ? "1" : "0"); if (!on) target.add("silenced", new JsonArray()); return Api.ok(); }
            Set<String> set = new LinkedHashSet<>(Store.strings(target, "silenced"));
            if (on) set.addAll(ids); else set.removeAll(ids);
            target.add("silenced", Store.GSON.toJsonTree(set));
            return Api.ok();
        });

        // ---- notices
        Api.register("teacher/role/check", r -> {          // the teacher's rights, from the role
            JsonObject role = Store.role(r.s("teacherId").isEmpty() ? r.s("roleId") : r.s("teacherId"), "1"), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            o.addProperty("isAdmin", flag(role, "adminRole"));
            o.addProperty("isGradeAdvisor", Store.strings(role, "gradeOf").isEmpty() ? "0" : "1");
            o.addProperty("isClassAdvisor", Store.strings(role, "headOf").isEmpty() ? "0" : "1");
            o.addProperty("isTeacherAdmin", flag(role, "teacherAdmin"));
            o.addProperty("isMessageAdmin", flag(role, "messageAdmin"));
            return o;
        });
        Api.register("notice/checkRole", r -> {              // an admin sends to the school's departments, a teacher to its classes
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            boolean admin = "1".equals(flag(role, "adminRole"));
            o.addProperty("isAdmin", admin ? "1" : "0");
            JsonArray a = new JsonArray();
            for (JsonObject c : admin ? Store.all("departments", "schoolId", s(role, "schoolId")) : Store.classesOf(role)) a.add(cls(c));
            o.add(admin ? "departments" : "classInfo", a);
            return o;
        });
        Api.register("notice/reciever/find", r -> {
            JsonObject role = r.role() != null ? r.role() : Store.role(r.s("teacherId"), "1"), o = Api.ok();
            JsonArray a = new JsonArray();
            for (JsonObject c : Store.classesOf(role)) {
                JsonObject e = cls(c);
                JsonArray st = new JsonArray();
                for (JsonObject p : students(s(c, "id"))) st.add(receiver(p));
                e.add("students", st);
                a.add(e);
            }
            o.add("classes", a);
            if ("1".equals(flag(role, "adminRole"))) {           // an admin's choices: the school's departments with their teachers, its grades with their classes
                JsonArray ds = new JsonArray(), gs = new JsonArray();
                for (JsonObject d : Store.all("departments", "schoolId", s(role, "schoolId"))) {
                    JsonObject e = cls(d);
                    JsonArray t = new JsonArray();
                    for (JsonObject p : teachers(s(d, "id"))) t.add(receiver(p));
                    e.add("teachers", t);
                    ds.add(e);
                }
                for (JsonObject g : Store.all("grades", "schoolId", s(role, "schoolId"))) {
                    JsonObject e = cls(g);
                    JsonArray cs = new JsonArray();
                    for (JsonObject c : Store.all("classes", "gradeId", s(g, "id"))) cs.add(cls(c));
                    e.add("classes", cs);
                    gs.add(e);
                }
                o.add("departments", ds);
                o.add("grades", gs);
            }
            return o;
        });
        Api.register("notice/send", r -> {
            JsonObject role = r.role();
            if (role == null || !"1".equals(s(role, "roleType"))) return Api.error("只有老师可以发布通知");
            if (r.s("content").isEmpty() && r.s("pictures").isEmpty() && r.s("voices").isEmpty()) return Api.error("请添加内容");
            Set<String> to = new LinkedHashSet<>();
            for (String c : csv(r.s("classIds") + "," + r.s("reciever"))) for (JsonObject p : Store.rolesInClass(c)) to.add(s(p, "roleId"));
            to.addAll(csv(r.s("studentIds") + "," + r.s("teacherIds")));
            for (String dep : csv(r.s("departmentIds"))) for (JsonObject p : teachers(dep)) to.add(s(p, "roleId"));
            for (String gid : csv(r.s("groupIds"))) { JsonObject g = group(gid); if (g != null) for (JsonElement m : g.getAsJsonArray("roles")) to.add(s(m.getAsJsonObject(), "roleId")); }
            to.remove(s(role, "roleId"));
            if (to.isEmpty()) return Api.error("请选择接收人");
            JsonObject n = new JsonObject();
            n.addProperty("senderRoleId", s(role, "roleId"));
            n.addProperty("title", r.s("title").replace("&#39;", "'"));
            n.addProperty("content", r.s("content").replace("&#39;", "'"));
            n.add("pictures", Store.GSON.toJsonTree(csv(r.s("pictures"))));
            n.add("voices", Store.GSON.toJsonTree(csv(r.s("voices"))));
            n.add("receivers", Store.GSON.toJsonTree(to));
            n.addProperty("receipt", r.s("receipt"));
            if (!r.s("schedule").isEmpty()) n.addProperty("time", r.s("schedule"));
            Store.add("notices", n);
            return Api.ok();
        });
        Api.register("notice/get", r -> {                    // newest first, paged
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            String id = s(role, "roleId");
            List<JsonObject> list = new ArrayList<>();
            boolean own = "1".equals(r.s("isOwn"));             // isOwn 1: the role's sent box, else its received box
            for (JsonObject n : Store.all("notices", null, null))
                if (own ? id.equals(s(n, "senderRoleId")) : !id.equals(s(n, "senderRoleId")) && (Store.strings(n, "receivers").contains(id)
                        || (!n.has("receivers") && Store.strings(role, "classIds").contains(s(n, "classId"))))) list.add(n);
            list.sort(Comparator.comparing((JsonObject n) -> s(n, "time")).reversed());
            JsonArray a = new JsonArray();
            for (JsonObject n : page(list, r)) {
                JsonObject sender = Store.role(s(n, "senderRoleId"), null), e = new JsonObject();
                e.addProperty("id", num(n, "id"));
                e.addProperty("head", s(Store.account(s(sender, "accountId")), "head"));
                e.addProperty("poster", s(sender, "name"));
                e.addProperty("posttime", s(n, "time"));
                e.addProperty("title", s(n, "title"));
                e.addProperty("content", s(n, "content"));
                e.addProperty("commentCount", Store.all("noticeComments", "noticeId", s(n, "id")).size());
                e.add("pictures", files(n, "pictures"));
                e.add("voices", files(n, "voices"));
                a.add(e);
            }
            o.add(own ? "sentNotices" : "notices", a);
            return o;
        });
        shared("notice/delete", r -> {
            JsonObject n = Store.find("notices", "id", r.s("id"));
            if (n == null) return Api.error("通知不存在");
            if (!s(n, "senderRoleId").equals(r.s("roleId"))) return Api.error("只能删除自己发布的通知");
            Store.remove("notices", "id", r.s("id"));
            Store.remove("noticeComments", "noticeId", r.s("id"));
            return Api.ok();
        });
        Api.register("notice/comment/find", r -> {
            List<JsonObject> list = Store.all("noticeComments", "noticeId", r.s("noticeId"));
            Collections.reverse(list);                         // newest first, as the screen adds a new reply on top
            JsonObject o = Api.ok();
            JsonArray a = new JsonArray();
            for (JsonObject c : page(list, r)) a.add(comment(c, "createTime"));
            o.add("comments", a);
            o.addProperty("commentCount", list.size());
            return o;
        });
        Api.register("notice/comment/add", r -> {
            if (Store.find("notices", "id", r.s("noticeId")) == null) return Api.error("通知不存在");
            if (r.s("content").trim().isEmpty()) return Api.error("回复内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("noticeId", r.s("noticeId"));
            c.addProperty("roleId", r.s("operatorId"));
            c.addProperty("roleType", r.s("operatorType"));
            c.addProperty("content", r.s("content"));
            Store.add("noticeComments", c);
            JsonObject o = Api.ok();
            o.addProperty("id", num(c, "id"));
            o.addProperty("commentCount", Store.all("noticeComments", "noticeId", r.s("noticeId")).size());
            return o;
        });
        Api.register("notice/comment/template", r -> {
            JsonObject o = Api.ok();
            o.add("templates", Store.list("noticeCommentTemplates"));
            return o;
        });

        // ---- announcements
        Api.register("announcement/list/get", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : Store.all("announcements", "schoolId", s(role, "schoolId"))) list.add(a);
            list.sort(Comparator.comparing((JsonObject a) -> s(a, "top")).thenComparing(a -> s(a, "editTime")).reversed());
            JsonArray arr = new JsonArray();
            for (JsonObject a : page(list, r)) {
                JsonObject e = a.deepCopy();
                e.addProperty("id", num(a, "id"));
                e.addProperty("isRead", Store.strings(a, "readBy").contains(s(role, "roleId") + "_" + s(role, "roleType")) ? "1" : "0");
                e.remove("readBy");
                arr.add(e);
            }
            o.add("announcements", arr);
            return o;
        });
        Api.register("announcement/comment/get", r -> {
            JsonObject o = Api.ok();
            JsonArray a = new JsonArray();
            List<JsonObject> list = Store.all("announcementComments", "aId", r.s("aId"));
            Collections.reverse(list);
            for (JsonObject c : page(list, r)) {
                JsonObject e = comment(c, "postTime");
                e.addProperty("roleId", s(c, "roleId"));
                e.addProperty("roleType", s(c, "roleType"));
                a.add(e);
            }
            o.add("comments", a);
            return o;
        });
        Api.register("announcement/comment/new", r -> {
            if (Store.find("announcements", "id", r.s("aId")) == null) return Api.error("公告不存在");
            if (r.s("content").trim().isEmpty()) return Api.error("评论内容不能为空");
            JsonObject c = new JsonObject();
            for (String k : new String[]{"aId", "roleId", "roleType", "parentId", "content"}) c.addProperty(k, r.s(k));
            Store.add("announcementComments", c);
            JsonObject o = Api.ok();
            o.addProperty("id", num(c, "id"));
            return o;
        });
        Api.register("announcement/comment/delete", r -> {
            JsonObject c = Store.find("announcementComments", "id", r.s("id"));
            if (c == null) return Api.error("评论不存在");
            Store.remove("announcementComments", "id", r.s("id"));
            return Api.ok();
        });
        Api.register("announcement/toArticle", r -> {        // the detail page (also marks the announcement read)
            JsonObject a = Store.find("announcements", "id", r.s("announcementId")), o = Api.ok();
            if (a == null) return Api.error("公告不存在");
            JsonArray read = a.has("readBy") ? a.getAsJsonArray("readBy") : new JsonArray();
            String who = r.s("roleId") + "_" + r.s("roleType");
            if (!Store.strings(a, "readBy").contains(who)) read.add(who);
            a.add("readBy", read);
            int comments = Store.all("announcementComments", "aId", s(a, "id")).size();
            o.addProperty("_type", "text/html; charset=utf-8");
            o.addProperty("_raw", "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + Xml.esc(s(a, "title")) + "</title>"
                    + "<script>function commentCount(){}</script></head><body><h3>" + Xml.esc(s(a, "title")) + "</h3><p>" + Xml.esc(s(a, "editTime"))
                    + "</p><p>" + Xml.esc(s(a, "content")) + "</p><a href='javascript:Android.getAnnouncementCommentDo()'>评论(" + comments + ")</a></body></html>");
            return o;
        });
    }

    /** First handler wins: another area may serve the same API from the same store. */
    private static void shared(String api, Api.Handler h) { Api.HANDLERS.putIfAbsent(api, h); }

    private static JsonObject templates(String key, Comparator<JsonObject> order, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : Store.all("msgTemplates", null, null)) if (keep == null || keep.test(t)) list.add(t);
        if (order != null) list.sort(order);
        JsonObject o = Api.ok();
        JsonArray a = new JsonArray();
        for (JsonObject t : list.subList(0, Math.min(20, list.size()))) a.add(t);
        o.add(key, a);
        return o;
    }

    static int num(JsonObject o, String k) {
        try { return Integer.parseInt(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }
    static List<String> csv(String v) {
        List<String> r = new ArrayList<>();
        for (String x : v.split(",")) if (!x.trim().isEmpty() && !"null".equals(x.trim())) r.add(x.trim());
        return r;
    }
    private static String flag(JsonObject role, String k) { return "1".equals(s(role, k)) ? "1" : "0"; }
    private static JsonObject idOnly(String id) { JsonObject o = new JsonObject(); o.addProperty("id", id); return o; }
    private static JsonObject cls(JsonObject c) {
        JsonObject e = new JsonObject();
        e.addProperty("id", num(c, "id"));
        e.addProperty("name", s(c, "name"));
        e.addProperty("code", s(c, "id"));
        return e;
    }
    /** The teachers of a department ("departments" {id, schoolId, name, roleIds}). */
    /** A receiver of the picker: the role's id, name, head and phone. */
    private static JsonObject receiver(JsonObject p) {
        JsonObject x = idOnly(s(p, "roleId"));
        x.addProperty("name", s(p, "name"));
        x.addProperty("head", s(Store.account(s(p, "accountId")), "head"));
        x.addProperty("mobile", s(Store.account(s(p, "accountId")), "phone"));
        return x;
    }
    static List<JsonObject> teachers(String departmentId) {
        List<JsonObject> r = new ArrayList<>();
        for (String id : Store.strings(Store.find("departments", "id", departmentId), "roleIds")) { JsonObject p = Store.role(id, "1"); if (p != null) r.add(p); }
        return r;
    }
    private static List<JsonObject> students(String classId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : Store.rolesInClass(classId)) if ("2".equals(s(p, "roleType"))) r.add(p);
        return r;
    }
    /** The slice a list call asks for: lastCount items skipped, pSize (or pageSize) items, all when absent. */
    private static List<JsonObject> page(List<JsonObject> list, Api.Req r) {
        int from = Math.min(list.size(), Math.max(0, num(r.info, "lastCount"))), size = Math.max(num(r.info, "pSize"), num(r.info, "pageSize"));
        return list.subList(from, size > 0 ? Math.min(list.size(), from + size) : list.size());
    }
    private static JsonArray files(JsonObject n, String k) {
        JsonArray a = new JsonArray();
        for (String f : Store.strings(n, k)) { JsonObject e = idOnly(f); e.addProperty("name", f); a.add(e); }
        return a;
    }
    private static JsonObject comment(JsonObject c, String timeKey) {
        JsonObject p = Store.role(s(c, "roleId"), s(c, "roleType")), e = new JsonObject();
        e.addProperty("id", num(c, "id"));
        e.addProperty("content", s(c, "content"));
        e.addProperty("poster", s(p, "name"));
        e.addProperty("head", s(Store.account(s(p, "accountId")), "head"));
        e.addProperty(timeKey, s(c, "time"));
        return e;
    }

    static JsonObject group(String id) {
        for (JsonObject g : Store.all("groups", "id", id)) if ("3".equals(s(g, "type"))) return g;
        return null;
    }
    private static JsonObject member(JsonObject g, String roleId, String roleType) {
        for (JsonElement e : g.getAsJsonArray("roles"))
            if (s(e.getAsJsonObject(), "roleId").equals(roleId) && (roleType.isEmpty() || s(e.getAsJsonObject(), "roleType").equals(roleType))) return e.getAsJsonObject();
        return null;
    }
    /** The roles a group/add or group/member/add call names: whole classes (or departments) and single students/teachers. */
    private static Set<JsonObject> picked(Api.Req r) {
        Set<JsonObject> out = new LinkedHashSet<>();
        boolean teachers = !r.s("teacherIds").isEmpty() || !r.s("departmentIds").isEmpty();
        for (String c : csv(r.s("classIds")))
            for (JsonObject p : Store.rolesInClass(c)) if (s(p, "roleType").equals(teachers ? "1" : "2")) out.add(p);
        for (String d : csv(r.s("departmentIds"))) out.addAll(teachers(d));
        for (String id : csv(r.s("studentIds"))) { JsonObject p = Store.role(id, "2"); if (p != null) out.add(p); }
        for (String id : csv(r.s("teacherIds"))) { JsonObject p = Store.role(id, "1"); if (p != null) out.add(p); }
        return out;
    }
    private static boolean addRole(JsonObject g, JsonObject p) {
        if (member(g, s(p, "roleId"), s(p, "roleType")) != null) return false;
        JsonObject m = new JsonObject();
        m.addProperty("id", Store.nextId());
        m.addProperty("roleId", s(p, "roleId"));
        m.addProperty("roleType", s(p, "roleType"));
        m.addProperty("isMute", "0");
        g.getAsJsonArray("roles").add(m);
        syncMembers(g);
        return true;
    }
    private static void removeRoles(JsonObject g, java.util.function.Predicate<JsonObject> drop) {
        for (Iterator<JsonElement> it = g.getAsJsonArray("roles").iterator(); it.hasNext(); ) if (drop.test(it.next().getAsJsonObject())) it.remove();
        syncMembers(g);
    }
    /** members[] (account ids) is what the XMPP group IQ fans out to. */
    private static void syncMembers(JsonObject g) {
        Set<String> acc = new LinkedHashSet<>();
        for (JsonElement e : g.getAsJsonArray("roles")) acc.add(s(Store.role(s(e.getAsJsonObject(), "roleId"), s(e.getAsJsonObject(), "roleType")), "accountId"));
        g.add("members", Store.GSON.toJsonTree(acc));
    }
    /** "1" when the role is gagged: named in silenced, or the whole group is gagged and the role does not run it. */
    private static String quiet(JsonObject target, String roleId, boolean manager) {
        return Store.strings(target, "silenced").contains(roleId) || ("1".equals(s(target, "allSilent")) && !manager) ? "1" : "0";
    }
    private static JsonArray members(JsonObject g, boolean onlyQuiet) {
        JsonArray a = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("roles")) {
            JsonObject m = e.getAsJsonObject(), p = Store.role(s(m, "roleId"), s(m, "roleType"));
            String q = quiet(g, s(m, "roleId"), s(m, "roleId").equals(s(g, "ownerRoleId")));
            if (p == null || onlyQuiet && !"1".equals(q)) continue;
            JsonObject x = new JsonObject();
            x.addProperty("id", num(m, "id"));
            x.addProperty("roleId", num(m, "roleId"));
            x.addProperty("roleType", num(m, "roleType"));
            x.addProperty("name", s(p, "name"));
            x.addProperty("head", s(Store.account(s(p, "accountId")), "head"));
            x.addProperty("type", s(g, "kind"));
            x.addProperty("isQuiet", q);
            a.add(x);
        }
        return a;
    }
}
