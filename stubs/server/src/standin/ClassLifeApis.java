// Backend stand-in (a stand-in for the school's server): class life: moments, homework, competitions, my class,
// message scores, dormitory records, registration, passwords, class change, feedback.
package standin;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;
import static standin.Store.s;

/** The class-life APIs of the app (com.zalterix.moments), all computed from the store. */
final class ClassLifeApis {
    static void register() {
        // ---- class moments ----
        Api.register("moments/get", ClassLifeApis::momentsGet);
        Api.register("moments/new", r -> {
            JsonObject role = r.role();
            if (role == null) return Api.error("角色不存在");
            String content = r.s("content").replace("&#39;", "'");
            List<String> pics = csv(r.s("pictures").replace(';', ','));
            if (content.trim().isEmpty() && pics.isEmpty()) return Api.error("请输入内容");
            JsonObject m = new JsonObject();
            m.addProperty("roleId", s(role, "roleId"));
            m.addProperty("roleType", s(role, "roleType"));
            m.addProperty("schoolId", s(role, "schoolId"));
            m.add("classIds", role.has("classIds") ? role.get("classIds").deepCopy() : new JsonArray());
            m.addProperty("title", r.s("title"));
            m.addProperty("tags", r.s("tags"));
            m.addProperty("content", content);
            m.add("pictures", Store.GSON.toJsonTree(pics));
            m.add("voices", Store.GSON.toJsonTree(csv(r.s("voices").replace(';', ','))));
            m.add("likes", new JsonArray());
            JsonObject o = Api.ok();
            o.addProperty("id", s(Store.add("moments", m), "id"));
            return o;
        });
        Api.register("moments/delete", r -> {
            JsonObject m = Store.find("moments", "id", r.s("postId"));
            if (m == null) return Api.error("该动态已删除");
            if (!s(m, "roleId").equals(r.s("roleId")) || !s(m, "roleType").equals(r.s("roleType"))) return Api.error("只能删除自己的动态");
            Store.remove("moments", "id", r.s("postId"));
            Store.remove("momentComments", "postId", r.s("postId"));
            return Api.ok();
        });
        Api.register("moments/like", r -> {   // a second like takes the like back
            JsonObject m = Store.find("moments", "id", r.s("postId"));
            if (m == null) return Api.error("该动态已删除");
            JsonArray likes = arr(m, "likes");
            for (Iterator<JsonElement> it = likes.iterator(); it.hasNext(); ) {
                JsonObject l = it.next().getAsJsonObject();
                if (s(l, "roleId").equals(r.s("roleId")) && s(l, "roleType").equals(r.s("roleType"))) { it.remove(); praised(m, -1); return Api.ok(); }
            }
            likes.add(obj("roleId", r.s("roleId"), "roleType", r.s("roleType")));
            praised(m, 1);
            return Api.ok();
        });
        Api.register("moments/like/find", r -> {
            JsonObject m = Store.find("moments", "id", r.s("postId"));
            if (m == null) return Api.error("该动态已删除");
            JsonArray all = arr(m, "likes"), likes = new JsonArray();
            boolean mine = false;
            for (JsonElement e : all) {
                JsonObject l = e.getAsJsonObject(), p = Store.role(s(l, "roleId"), s(l, "roleType"));
                mine |= s(l, "roleId").equals(r.s("roleId")) && s(l, "roleType").equals(r.s("roleType"));
                likes.add(obj("roleId", s(l, "roleId"), "roleType", s(l, "roleType"), "name", s(p, "name"), "head", head(p), "postId", s(m, "id")));
            }
            JsonObject o = Api.ok();
            o.add("likes", page(likes, r));
            o.addProperty("likeCount", all.size());
            o.addProperty("isLiked", mine ? 1 : 0);
            return o;
        });
        Api.register("moments/comment", r -> {
            JsonObject m = Store.find("moments", "id", r.s("postId"));
            if (m == null) return Api.error("该动态已删除");
            if (r.s("content").trim().isEmpty()) return Api.error("请输入评论内容");
            JsonObject c = obj("postId", s(m, "id"), "parentId", r.s("parentId").isEmpty() ? "0" : r.s("parentId"),
                    "roleId", r.s("roleId"), "roleType", r.s("roleType"), "content", r.s("content").replace("&#39;", "'"));
            Store.add("momentComments", c);
            remind(m, c);
            JsonObject o = Api.ok();
            o.addProperty("id", s(c, "id"));
            o.addProperty("parentId", s(c, "parentId"));
            return o;
        });
        Api.register("moments/comment/delete", r -> {
            JsonObject c = Store.find("momentComments", "id", r.s("commentId"));
            if (c == null) return Api.error("该评论已删除");
            if (!s(c, "roleId").equals(r.s("roleId"))) return Api.error("只能删除自己的评论");
            Store.remove("momentComments", "id", r.s("commentId"));
            Store.remove("momentComments", "parentId", r.s("commentId"));
            return Api.ok();
        });
        Api.register("moments/comment/find", r -> {
            JsonArray all = comments(r.s("postId"));
            JsonObject o = Api.ok();
            o.add("comments", page(all, r));
            o.addProperty("commentCount", all.size());
            return o;
        });
        Api.register("user/profile/find", r -> {   // the poster (roleId/roleType) as seen by the operator
            JsonObject p = Store.role(r.s("roleId"), r.s("roleType")), me = Store.role(r.s("operatorId"), r.s("operatorType"));
            if (p == null) return Api.error("该用户不存在");
            List<JsonObject> classes = Store.classesOf(p);
            JsonObject o = Api.ok();
            o.addProperty("name", s(p, "name"));
            o.addProperty("schoolName", s(Store.school(s(p, "schoolId")), "name"));
            o.addProperty("className", classes.isEmpty() ? "" : s(classes.get(0), "name"));
            o.addProperty("gradeName", classes.isEmpty() ? "" : s(classes.get(0), "grade"));
            o.addProperty("head", head(p));
            o.addProperty("isFriend", me != null && (me == p || shareClass(me, p)) ? "1" : "0");
            return o;
        });

        // the moments file service (AudioUploadUtil, ImageFileUploader): the url is the file's download address, whose
        // "filename=" value the callers keep
        Api.register("mediafileservice/moments/upload", r -> {
            if (r.files.isEmpty()) return Api.error("请选择文件");
            JsonObject o = Api.ok();
            o.addProperty("url", "http://im.service.example:8088/mediafileservice/moments/download.do?filename=" + r.files.values().iterator().next());
            return o;
        });

        // ---- homework ----
        Api.register("HomeWork/send", r -> {
            JsonObject role = r.role();
            if (role == null || !"1".equals(s(role, "roleType"))) return Api.error("只有老师可以布置作业");
            Set<String> classes = new LinkedHashSet<>(csv(r.s("classIds")));
            for (String stu : csv(r.s("studentIds"))) classes.addAll(Store.strings(Store.role(stu, "2"), "classIds"));
            if (classes.isEmpty()) return Api.error("请选择接收班级");
            String content = r.s("content").replace("&#39;", "'");
            List<String> pics = csv(r.s("pictures").replace(';', ',')), voices = csv(r.s("voices").replace(';', ','));
            if (content.trim().isEmpty() && pics.isEmpty() && voices.isEmpty()) return Api.error("请输入作业内容");
            JsonObject h = obj("senderRoleId", s(role, "roleId"), "schoolId", s(role, "schoolId"), "title", r.s("title"), "subject", r.s("subject"),
                    "content", content, "deadline", r.s("deadline"), "speaking", r.s("speaking").isEmpty() ? "0" : r.s("speaking"));
            h.add("classIds", Store.GSON.toJsonTree(classes));
            h.add("pictures", Store.GSON.toJsonTree(pics));
            h.add("voices", Store.GSON.toJsonTree(voices));
            if (!r.s("schedule").isEmpty()) h.addProperty("time", r.s("schedule"));
            Store.add("homeworks", h);
            return Api.ok();
        });
        Api.register("teacher/course/find", r -> {   // the subject the teacher teaches
            JsonObject t = Store.role(r.s("teacherId"), "1");
            if (t == null) return Api.error("角色不存在");
            JsonObject o = Api.ok();
            o.addProperty("course", s(t, "subject"));
            return o;
        });
        Api.register("class/findTeaching", r -> {   // the teacher's classes with their pupils, to send homework to
            JsonObject t = Store.role(r.s("teacherId"), "1");
            if (t == null) return Api.error("角色不存在");
            JsonArray a = new JsonArray();
            for (JsonObject c : Store.classesOf(t)) {
                JsonArray stus = new JsonArray();
                for (JsonObject p : pupils(List.of(s(c, "id")))) stus.add(obj("id", s(p, "roleId"), "name", s(p, "name"), "head", head(p), "mobile", mobile(p)));
                JsonObject e = obj("id", s(c, "id"), "name", s(c, "name"));
                e.add("students", stus);
                a.add(e);
            }
            JsonObject o = Api.ok();
            o.add("classInfo", a);
            return o;
        });
        Api.register("HomeWork/get", r -> {
            JsonObject role = r.role();
            if (role == null) return Api.error("角色不存在");
            boolean teacher = "1".equals(s(role, "roleType"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject h : Store.all("homeworks", null, null)) {
                if (teacher ? !s(h, "senderRoleId").equals(s(role, "roleId")) : Collections.disjoint(Store.strings(h, "classIds"), Store.strings(role, "classIds"))) continue;
                if (!teacher && s(h, "time").compareTo(Store.now()) > 0) continue;   // scheduled for later
                JsonObject e = obj("id", num(h, "id"), "posttime", s(h, "time"), "title", s(h, "title"), "subject", s(h, "subject"),
                        "content", s(h, "content"), "speaking", s(h, "speaking"));
                e.add("pictures", files(h, "pictures"));
                e.add("voices", files(h, "voices"));
                if (teacher) {
                    int unchecked = 0;
                    for (JsonObject sub : Store.all("homeworkSubmissions", "homeworkId", s(h, "id"))) if (!"1".equals(s(sub, "checked"))) unchecked++;
                    e.addProperty("unchecked", String.valueOf(unchecked));
                } else {
                    JsonObject sender = Store.role(s(h, "senderRoleId"), "1"), sub = submission(s(h, "id"), s(role, "roleId"));
                    e.addProperty("head", head(sender));
                    e.addProperty("poster", s(sender, "name"));
                    e.addProperty("finished", sub == null ? "0" : "1");
                    e.addProperty("score", sub == null || !"1".equals(s(sub, "checked")) ? "" : s(sub, "score"));
                }
                list.add(e);
            }
            list.sort((a, b) -> s(b, "posttime").compareTo(s(a, "posttime")));
            JsonObject o = Api.ok();
            o.add("homeworks", page(Store.GSON.toJsonTree(list).getAsJsonArray(), r));
            return o;
        });
        Api.register("HomeWork/delete", r -> {
            JsonObject h = Store.find("homeworks", "id", r.s("id"));
            if (h == null) return Api.error("该作业已删除");
            if (!s(h, "senderRoleId").equals(r.s("roleId"))) return Api.error("只能删除自己布置的作业");
            Store.remove("homeworks", "id", r.s("id"));
            Store.remove("homeworkSubmissions", "homeworkId", r.s("id"));
            return Api.ok();
        });
        Api.register("HomeWork/detail", r -> {   // who has handed the homework in and who has not
            JsonObject h = Store.find("homeworks", "id", r.s("hwId"));
            if (h == null) return Api.error("该作业已删除");
            JsonArray finish = new JsonArray(), unfinish = new JsonArray();
            for (JsonObject stu : pupils(Store.strings(h, "classIds"))) {
                JsonObject sub = submission(s(h, "id"), s(stu, "roleId"));
                JsonObject e = obj("id", sub == null ? 0 : num(sub, "id"), "head", head(stu), "checked", sub == null ? "0" : s(sub, "checked"),
                        "studentId", num(stu, "roleId"), "studentName", s(stu, "name"), "finished", sub == null ? "0" : "1");
                if (sub != null) e.addProperty("finishTime", s(sub, "time"));
                (sub == null ? unfinish : finish).add(e);
            }
            JsonObject o = Api.ok();
            o.add("finish", finish);
            o.add("unfinish", unfinish);
            return o;
        });
        Api.register("HomeWork/finishSubmit", r -> {
            JsonObject h = Store.find("homeworks", "id", r.s("homeworkId")), stu = Store.role(r.s("roleId"), "2");
            if (h == null) return Api.error("该作业已删除");
            if (stu == null || Collections.disjoint(Store.strings(h, "classIds"), Store.strings(stu, "classIds"))) return Api.error("这不是你的作业");
            if ("1".equals(s(h, "speaking")) && r.s("answer").isEmpty()) return Api.error("请先录制作业语音");
            JsonObject sub = submission(s(h, "id"), s(stu, "roleId"));
            if (sub != null && "1".equals(s(sub, "checked"))) return Api.error("作业已批改，不能再提交");
            if (sub == null) {
                sub = obj("homeworkId", s(h, "id"), "studentId", s(stu, "roleId"), "classId", Store.strings(stu, "classIds").get(0), "checked", "0", "score", "0");
                Store.add("homeworkSubmissions", sub);
            }
            sub.addProperty("parentMsg", r.s("parentMsg"));
            sub.addProperty("answer", r.s("answer"));
            sub.addProperty("time", Store.now());
            return Api.ok();
        });
        Api.register("HomeWork/toCheck", r -> {
            JsonObject sub = Store.find("homeworkSubmissions", "id", r.s("postId"));
            if (sub == null) return Api.error("该学生还没有提交作业");
            JsonObject stu = Store.role(s(sub, "studentId"), "2"), o = Api.ok();
            o.addProperty("studentId", num(sub, "studentId"));
            o.addProperty("studentName", s(stu, "name"));
            o.addProperty("finished", "1");
            o.addProperty("score", num(sub, "score"));
            o.addProperty("parentMsg", s(sub, "parentMsg"));
            o.addProperty("answer", s(sub, "answer"));
            o.addProperty("finishTime", s(sub, "time"));
            o.addProperty("className", s(Store.cls(s(sub, "classId")), "name"));
            return o;
        });
        Api.register("HomeWork/checkSubmit", r -> {
            JsonObject sub = Store.find("homeworkSubmissions", "id", r.s("postId"));
            if (sub == null) return Api.error("该学生还没有提交作业");
            int score = num(r.info, "score");
            if (score <= 0 || score > 10) return Api.error("请给作业打分");
            sub.addProperty("score", String.valueOf(score));
            sub.addProperty("checked", "1");
            sub.addProperty("checkTime", Store.now());
            return Api.ok();
        });
        Api.register("homework/hurryUp", r -> {   // a reminder to every pupil who has not handed in yet
            JsonObject h = Store.find("homeworks", "id", r.s("homeworkId"));
            if (h == null) return Api.error("该作业已删除");
            int n = 0;
            for (JsonObject stu : pupils(Store.strings(h, "classIds")))
                if (submission(s(h, "id"), s(stu, "roleId")) == null) {
                    Store.add("reminders", obj("kind", "homework", "homeworkId", s(h, "id"), "roleId", s(stu, "roleId")));
                    n++;
                }
            return n == 0 ? Api.error("所有学生都已完成作业") : okState("已提醒" + n + "名学生交作业");
        });

        // ---- competitions ----
        Api.register("activity/list/get", r -> {
            JsonObject role = r.role();
            if (role == null) return Api.error("角色不存在");
            JsonArray a = new JsonArray();
            List<JsonObject> list = Store.all("activities", "schoolId", s(role, "schoolId"));
            list.sort((x, y) -> s(y, "createTime").compareTo(s(x, "createTime")));
            for (JsonObject ac : list)
                a.add(obj("id", num(ac, "id"), "title", s(ac, "title"), "picture", s(ac, "picture"), "isOver", s(ac, "endTime").compareTo(Store.now()) < 0 ? "1" : "0",
                        "isAttend", Store.strings(ac, "entrants").contains(s(role, "roleId")) ? "1" : "0", "startTime", s(ac, "startTime"), "endTime", s(ac, "endTime"),
                        "createTime", s(ac, "createTime"), "isManager", manager(ac, role) ? "1" : "0", "isShow", s(ac, "isShow"), "type", num(ac, "type"),
                        "isShowClassRank", s(ac, "isShowClassRank")));
            JsonObject o = Api.ok();
            o.add("activities", page(a, r));
            return o;
        });
        shared("activity/attend", r -> {
            JsonObject ac = Store.find("activities", "id", r.s("activityId")), role = r.role();
            if (ac == null || role == null) return Api.error("活动不存在");
            if (!"2".equals(s(role, "roleType"))) return Api.error("只有学生可以参赛");
            JsonArray e = arr(ac, "entrants");
            if (Store.strings(ac, "entrants").contains(s(role, "roleId"))) {
                JsonObject o = Api.error("您已经参加了该活动");
                o.addProperty("isAttend", "1");
                return o;
            }
            e.add(s(role, "roleId"));
            return Api.ok();
        });
        Api.register("activity/stage/get", r -> {   // the groups (for managers) and the caller's stages with scores
            JsonObject ac = Store.find("activities", "id", r.s("activityId")), role = r.role();
            if (ac == null) return Api.error("活动不存在");
            JsonObject o = Api.ok();
            o.add("groups", arr(ac, "groups").deepCopy());
            JsonArray stages = new JsonArray();
            double total = 0;
            for (JsonObject st : stages(ac)) {
                JsonObject sc = score(s(ac, "id"), s(st, "id"), s(role, "roleId"));
                double v = sc == null ? 0 : sc.get("score").getAsDouble();
                total += v;
                JsonObject e = st.deepCopy();
                e.addProperty("isOver", sc == null ? 0 : 1);
                e.addProperty("score", v);
                stages.add(e);
            }
            o.add("stages", stages);
            o.addProperty("totalScore", total);
            return o;
        });
        Api.register("activity/checkStageCanOpen", r -> {
            JsonObject ac = Store.find("activities", "id", r.s("activityId"));
            JsonObject st = null;
            if (ac == null) return null;                                  // an English competition's stage (EnglishApis)
            for (JsonObject x : stages(ac)) if (s(x, "id").equals(r.s("stageId"))) st = x;
            if (st == null) return Api.error("该环节不存在");
            JsonObject o = Api.ok();
            boolean open = num(st, "isStart") == 1;
            o.addProperty("isopen", open ? "1" : "0");
            o.addProperty("stageId", r.s("stageId"));
            o.addProperty("activityId", r.s("activityId"));
            o.addProperty("msg", open ? "" : "该环节尚未开启，请耐心等待");
            o.addProperty("isShowOrderOption", "0");
            return o;
        });
        Api.register("activity/group/get", r -> {
            JsonObject ac = Store.find("activities", "id", r.s("activityId"));
            if (ac == null) return Api.error("活动不存在");
            JsonObject o = Api.ok();
            o.add("groups", arr(ac, "groups").deepCopy());
            return o;
        });
        Api.register("activity/stage/find", r -> {   // stages of an activity as {id,name}
            JsonObject ac = Store.find("activities", "id", r.s("activityId"));
            if (ac == null) return Api.error("活动不存在");
            JsonArray a = new JsonArray();
            for (JsonObject st : stages(ac)) a.add(obj("id", num(st, "id"), "name", s(st, "name")));
            JsonObject o = Api.ok();
            o.add("stages", a);
            return o;
        });
        Api.register("activity/score/get", r -> ranking(r, r.s("classId"), r.s("stageId"), r.s("groupId")));
        Api.register("activity/score/find", r -> {   // with roleId (我的点赞积分): the role's own line, with its rank
            JsonObject o = ranking(r, "", "", "");
            if (r.s("roleId").isEmpty() || !o.has("scores")) return o;
            JsonArray own = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("scores")) if (r.s("roleId").equals(s(e.getAsJsonObject(), "roleId"))) own.add(e);
            o.add("scores", own);
            return o;
        });
        Api.register("activity/praise", r -> {   // the praise goes to the class's moments
            JsonObject role = r.role(), c = Store.cls(r.s("classId"));
            if (role == null || !"1".equals(s(role, "roleType"))) return Api.error("只有老师可以发送表扬");
            if (c == null) return Api.error("班级不存在");
            if (r.s("content").trim().isEmpty()) return Api.error("请输入表扬内容");
            Store.add("activityPraises", obj("activityId", r.s("activityId"), "stageId", r.s("stageId"), "classId", r.s("classId"), "top", r.s("top"),
                    "roleId", s(role, "roleId"), "content", r.s("content")));
            JsonObject m = obj("roleId", s(role, "roleId"), "roleType", "1", "schoolId", s(role, "schoolId"), "title", "表扬", "tags", "表扬", "content", r.s("content"));
            JsonArray cls = new JsonArray();
            cls.add(r.s("classId"));
            m.add("classIds", cls);
            m.add("pictures", new JsonArray());
            m.add("voices", new JsonArray());
            m.add("likes", new JsonArray());
            Store.add("moments", m);
            return okState("表扬已发送到班级圈");
        });
        Api.register("activity/message/get", r -> {
            List<JsonObject> list = Store.all("activityMessages", "activityId", r.s("activityId"));
            JsonArray a = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject m = list.get(i), p = Store.role(s(m, "roleId"), s(m, "roleType"));
                a.add(obj("id", num(m, "id"), "name", s(p, "name"), "head", head(p), "content", s(m, "content"), "postTime", s(m, "time"), "faceCode", "", "reply", "", "replyName", ""));
            }
            JsonObject o = Api.ok();
            o.add("messages", page(a, r));
            return o;
        });
        Api.register("activity/message/add", r -> {
            if (r.s("content").trim().isEmpty()) return Api.error("请输入评论内容");
            if (Store.find("activities", "id", r.s("activityId")) == null) return Api.error("活动不存在");
            JsonObject m = Store.add("activityMessages", obj("activityId", r.s("activityId"), "roleId", r.s("roleId"), "roleType", r.s("roleType"), "content", r.s("content")));
            JsonObject o = Api.ok();
            o.addProperty("id", s(m, "id"));
            return o;
        });
        Api.register("activity/message/delete", r -> {
            if (Store.find("activityMessages", "id", r.s("id")) == null) return Api.error("评论不存在");
            Store.remove("activityMessages", "id", r.s("id"));
            return Api.ok();
        });
        Api.register("activity/isShowActivity", r -> {
            JsonObject role = r.role(), o = Api.ok();
            o.addProperty("isShow", role != null && !Store.all("activities", "schoolId", s(role, "schoolId")).isEmpty() ? "1" : "0");
            return o;
        });

        // ---- my class, message scores, dormitory ----
        Api.register("student/find", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : pupils(Collections.singletonList(r.s("classId"))))
                a.add(obj("id", s(p, "roleId"), "name", s(p, "name"), "head", head(p), "mobile", mobile(p)));
            JsonObject o = Api.ok();
            o.add("students", a);
            return o;
        });
        Api.register("student/edit", r -> {
            if (r.s("teacherId").isEmpty()) return null;                 // a pupil renaming itself (SettingsApis)
            JsonObject p = Store.role(r.s("studentId"), "2");
            if (p == null) return Api.error("该学生不存在");
            if (!headTeacherOf(r.s("teacherId"), p)) return Api.error("只有班主任可以修改学生信息");
            if (r.s("name").trim().isEmpty()) return Api.error("请输入学生姓名");
            p.addProperty("name", r.s("name").trim());
            return okState("修改成功");
        });
        Api.register("student/delete", r -> {
            JsonObject p = Store.role(r.s("studentId"), "2");
            if (p == null) return Api.error("该学生不存在");
            if (!headTeacherOf(r.s("teacherId"), p)) return Api.error("只有班主任可以删除学生");
            JsonObject t = Store.role(r.s("teacherId"), "1");
            JsonArray keep = new JsonArray();
            for (String c : Store.strings(p, "classIds")) if (!Store.strings(t, "headOf").contains(c)) keep.add(c);
            p.add("classIds", keep);
            return okState("删除成功");
        });
        shared("invite/sendInviteMsg", r -> {   // one SMS record per person invited
            Set<String> to = new LinkedHashSet<>(csv(r.s("stuIds") + "," + r.s("teaIds")));
            if (!"0".equals(r.s("classId")) && !r.s("classId").isEmpty())
                for (JsonObject p : Store.rolesInClass(r.s("classId"))) if (Store.account(s(p, "accountId")) == null) to.add(s(p, "roleId"));
            if (to.isEmpty()) return Api.error("没有需要邀请的人");
            for (String id : to) Store.add("invites", obj("senderRoleId", r.s("roleId"), "receiveId", id));
            return okState("邀请短信已发送");
        });
        Api.register("msg/points/find", r -> {   // a point for each message the teacher's account sent in the month (as msg/points/total counts)
            JsonObject t = Store.role(r.s("teacherId"), "1");
            JsonArray a = new JsonArray();
            List<JsonObject> list = t == null ? new ArrayList<>() : Store.all("messages", "from", s(t, "accountId"));
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject m = list.get(i);
                if (!r.s("month").isEmpty() && !s(m, "time").startsWith(r.s("month"))) continue;
                a.add(obj("messageId", num(m, "id"), "point", 1, "content", s(m, "body"), "createTime", s(m, "time")));
            }
            JsonObject o = Api.ok();
            o.add("points", page(a, r));
            return o;
        });
        Api.register("class/findClassByRole", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            JsonArray a = new JsonArray();
            for (JsonObject c : Store.classesOf(role)) a.add(obj("id", num(c, "id"), "name", s(c, "name")));
            o.add("classInfo", a);
            o.addProperty("course", s(role, "subject"));
            return o;
        });
        Api.register("grade/find", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            o.add("grades", grades(s(role, "schoolId"), true));
            return o;
        });

        // ---- registration, passwords, class change, feedback ----
        Api.register("school/findGrades", r -> {
            JsonObject o = Api.ok();
            o.add("grades", grades(null, false));
            return o;
        });
        Api.register("userInfo/sendValidateCodeByJsonVersion", r -> {   // registration: only for a phone not yet registered
            JsonObject o = Api.ok();
            if (!r.s("mobile").matches("1\\d{10}")) { o.addProperty("isSend", "0"); o.addProperty("state", "请输入正确的手机号"); return o; }
            if (Store.account(r.s("mobile")) != null) { o.addProperty("isSend", "0"); o.addProperty("state", "该手机号已注册"); return o; }
            sendCode(r.s("mobile"), "register");
            o.addProperty("isSend", "1");
            return o;
        });
        Api.register("userInfo/checkValidateCodeByJsonVersion", r -> {
            JsonObject o = Api.ok(), code = code(r.s("mobile"), r.s("validateCode"));
            if (code == null) { o.addProperty("isValidate", "0"); o.addProperty("state", "验证码错误"); return o; }
            if (r.s("pwd").length() < 6) { o.addProperty("isValidate", "0"); o.addProperty("state", "密码不能少于6位"); return o; }
            code.addProperty("verified", "1");
            code.addProperty("pwd", r.s("pwd"));
            o.addProperty("isValidate", "1");
            return o;
        });
        Api.register("userInfo/addUserInfoByJsonVersion", ClassLifeApis::addUser);
        shared("userInfo/sendValidateCodeByJson", r -> {   // password recovery: only for a registered phone
            JsonObject a = Store.account(r.s("mobile"));
            if (!r.s("mobile").matches("1\\d{10}")) return Api.error("请输入正确的手机号");
            JsonObject o = Api.ok();
            o.addProperty("sessionId", s(sendCode(r.s("mobile"), "findPassword"), "id"));
            o.addProperty("state", a == null ? "1" : "0");   // "1": not registered
            return o;
        });
        Api.register("userInfo/checkValidateCodeByJson", r -> {
            JsonObject c = Store.find("smsCodes", "id", r.s("sessionId")), o;
            if (c == null || !s(c, "mobile").equals(r.s("mobile")) || !s(c, "code").equals(r.s("validateCode"))) o = Api.error("验证码错误");
            else { c.addProperty("verified", "1"); o = Api.ok(); }
            o.addProperty("text", "success".equals(s(o, "result")) ? "验证成功" : s(o, "state"));
            return o;
        });
        Api.register("userInfo/resetPasswordByJson", r -> {
            JsonObject a = Store.account(r.s("mobile")), o;
            boolean verified = false;
            for (JsonObject c : Store.all("smsCodes", "mobile", r.s("mobile"))) verified |= "1".equals(s(c, "verified")) && "findPassword".equals(s(c, "kind"));
            if (a == null) o = Api.error("该账号不存在");
            else if (!verified) o = Api.error("请先验证手机号");
            else if (r.s("newPassword").length() < 6) o = Api.error("密码不能少于6位");
            else {
                a.addProperty("password", r.s("newPassword"));
                Store.remove("smsCodes", "mobile", r.s("mobile"));
                o = Api.ok();
            }
            o.addProperty("text", "success".equals(s(o, "result")) ? "密码修改成功" : s(o, "state"));
            return o;
        });
        Api.register("userInfo/changePassword", r -> {
            JsonObject role = r.role(), a = role == null ? null : Store.account(s(role, "accountId"));
            if (a == null) return Api.error("账号不存在");
            if (!s(a, "password").equals(r.s("oldPassword"))) return Api.error("旧密码不正确");
            if (r.s("newPassword").length() < 6) return Api.error("新密码不能少于6位");
            a.addProperty("password", r.s("newPassword"));
            return Api.ok();
        });
        Api.register("student/changeClass", ClassLifeApis::changeClass);
        Api.register("class/findClassById", r -> {
            JsonObject c = Store.cls(r.s("classId"));
            if (c == null) return Api.error("班级不存在");
            JsonObject o = Api.ok();
            o.add("coreClass", obj("id", s(c, "id"), "name", s(c, "name"), "classCode", s(c, "id"), "schoolId", s(c, "schoolId"),
                    "schoolName", s(Store.school(s(c, "schoolId")), "name")));
            return o;
        });
        Api.register("feedback/new", r -> {
            if (r.s("content").trim().isEmpty()) return Api.error("请输入反馈内容");
            Store.add("feedbacks", obj("roleId", r.s("roleId"), "roleType", r.s("roleType"), "content", r.s("content"), "mobile", r.s("mobile"),
                    "version", r.s("version"), "osVersion", r.s("osVersion")));
            JsonObject o = Api.ok();
            o.addProperty("state", "提交成功");             // the bracelet's question page shows it
            return o;
        });
        Api.register("register/addProfile", r -> {   // the registration page RegisterWebActivity opens
            JsonObject o = new JsonObject();
            o.addProperty("_type", "text/html");
            o.addProperty("_raw", "<!DOCTYPE html><html><head><meta charset='utf-8'><title>注册</title></head><body><h3>注册优学通</h3>"
                    + "<p>手机号 <input id='mobile'></p><p>验证码 <input id='code'><button onclick=\"post('userInfo/sendValidateCodeByJsonVersion',{mobile:v('mobile')})\">获取验证码</button></p>"
                    + "<p>密码 <input id='pwd' type='password'></p><p>姓名 <input id='name'></p><p>老师手机号或班级码 <input id='teacher'></p><p id='classes'></p>"
                    + "<button onclick=\"post('userInfo/checkValidateCodeByJsonVersion',{mobile:v('mobile'),validateCode:v('code'),pwd:v('pwd')},function(){"
                    + "post('userInfo/addUserInfoByJsonVersion',{mobile:v('mobile'),name:v('name'),teacherMobile:v('teacher')},function(){window.Android.backToLogin();});})\">注册</button>"
                    + "<p id='msg'></p><script>function v(i){return document.getElementById(i).value;}"
                    + "function post(api,o,ok){var x=new XMLHttpRequest();x.open('POST',api.split('/').length>1?'../'+api+'.do':api);"
                    + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){var j=JSON.parse(x.responseText);"
                    + "document.getElementById('msg').innerText=j.state||'';if(j.listTeachers)pick(j.listTeachers,api,o,ok);else if(j.result=='success'&&j.isValidate!='0'&&j.isSend!='0'&&ok)ok();};"
                    + "x.send('jsonInfo='+encodeURIComponent(JSON.stringify(o)));}"
                    + "function pick(l,api,o,ok){var d=document.getElementById('classes');d.innerText='请选择班级：';l.forEach(function(c){var b=document.createElement('button');"
                    + "b.innerText=c.className;b.onclick=function(){o.areaId=c.areaid;o.schoolId=c.schoolid;o.gradeId=c.gradeId;o.classId=c.classId;post(api,o,ok);};d.appendChild(b);});}"
                    + "</script></body></html>");
            return o;
        });
    }

    // ---- replies ----

    static JsonObject momentsGet(Api.Req r) {
        JsonObject me = r.role();
        if (me == null) return Api.error("角色不存在");
        String poster = r.s("posterId"), postId = r.s("postId");
        boolean own = "1".equals(r.s("isOwn"));
        List<JsonObject> list = new ArrayList<>(Store.all("moments", null, null));
        list.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
        JsonArray a = new JsonArray();
        for (JsonObject m : list) {
            boolean mine = s(m, "roleId").equals(s(me, "roleId")) && s(m, "roleType").equals(s(me, "roleType"));
            if (!postId.isEmpty() && !"0".equals(postId) && !s(m, "id").equals(postId)) continue;
            if (own && !mine) continue;
            if (!poster.isEmpty() && !"null".equals(poster) && !(s(m, "roleId").equals(poster) && s(m, "roleType").equals(r.s("posterType")))) continue;
            if (!r.s("tag").isEmpty() && !s(m, "tags").contains(r.s("tag"))) continue;
            if (!mine && Collections.disjoint(Store.strings(m, "classIds"), Store.strings(me, "classIds"))) continue;
            JsonObject p = Store.role(s(m, "roleId"), s(m, "roleType"));
            JsonObject e = obj("id", num(m, "id"), "roleId", s(m, "roleId"), "roleType", s(m, "roleType"), "head", head(p), "isOwn", mine ? "1" : "0",
                    "poster", s(p, "name"), "tags", s(m, "tags"), "title", s(m, "title"), "content", s(m, "content"), "postTime", s(m, "time"));
            e.add("pictures", files(m, "pictures"));
            e.add("voices", files(m, "voices"));
            e.add("comments", comments(s(m, "id")));
            JsonArray likes = new JsonArray();
            for (JsonElement l : arr(m, "likes")) {
                JsonObject lo = l.getAsJsonObject();
                likes.add(obj("roleId", s(lo, "roleId"), "roleType", s(lo, "roleType"), "name", s(Store.role(s(lo, "roleId"), s(lo, "roleType")), "name"), "postId", s(m, "id")));
            }
            e.add("likes", likes);
            a.add(e);
        }
        JsonObject o = Api.ok();
        o.add("posts", page(a, r));
        return o;
    }

    /** A post's comments, oldest first; a reply names the poster of the comment it answers. */
    static JsonArray comments(String postId) {
        JsonArray a = new JsonArray();
        for (JsonObject c : Store.all("momentComments", "postId", postId)) {
            JsonObject p = Store.role(s(c, "roleId"), s(c, "roleType"));
            boolean reply = !"0".equals(s(c, "parentId")) && !s(c, "parentId").isEmpty();
            JsonObject e = obj("id", num(c, "id"), "parentId", num(c, "parentId"), "isReply", reply ? "1" : "0", "roleId", s(c, "roleId"),
                    "roleType", s(c, "roleType"), "poster", s(p, "name"), "content", s(c, "content"));
            if (reply) {
                JsonObject parent = Store.find("momentComments", "id", s(c, "parentId"));
                JsonObject to = parent == null ? null : Store.role(s(parent, "roleId"), s(parent, "roleType"));
                e.addProperty("recieverId", s(parent, "roleId"));
                e.addProperty("recieverType", s(parent, "roleType"));
                e.addProperty("reciever", s(to, "name"));
            }
            a.add(e);
        }
        return a;
    }

    /**
     * A comment or reply by another user reaches the moment's author as a "remind" message (评论与回复): the commenter's
     * text (fromuser) and the author's own text that it answers (touser: the replied comment when it is the author's, else the moment).
     */
    static void remind(JsonObject moment, JsonObject c) {
        JsonObject author = Store.role(s(moment, "roleId"), s(moment, "roleType")), by = Store.role(s(c, "roleId"), s(c, "roleType"));
        if (author == null || by == null || s(author, "accountId").equals(s(by, "accountId"))) return;
        JsonObject parent = Store.find("momentComments", "id", s(c, "parentId"));
        boolean own = parent != null && s(parent, "roleId").equals(s(moment, "roleId")) && s(parent, "roleType").equals(s(moment, "roleType"));
        Xml msg = new Xml("message").attr("type", "remind").attr("id", "remind" + s(c, "id"))
                .attr("from", s(by, "accountId") + "@" + Xmpp.domain).attr("to", s(author, "accountId") + "@" + Xmpp.domain);
        msg.kids.add(textEl("commentid", s(c, "id")));
        msg.kids.add(user("fromuser", s(c, "content")));
        msg.kids.add(user("touser", own ? s(parent, "content") : s(moment, "content")));
        msg.kids.add(textEl("date", s(c, "time")));
        Xmpp.deliver(s(author, "accountId"), msg);
    }
    private static Xml user(String name, String text) {
        Xml body = new Xml("body").attr("type", "text"), u = new Xml(name);
        body.kids.add(textEl("text", text));
        u.kids.add(body);
        return u;
    }
    private static Xml textEl(String name, String text) {
        Xml e = new Xml(name);
        e.kids.add(text);
        return e;
    }

    /** Ranking by summed stage scores: of a class and/or a stage or a group, or of the whole activity. */
    static JsonObject ranking(Api.Req r, String classId, String stageId, String groupId) {
        JsonObject ac = Store.find("activities", "id", r.s("activityId"));
        if (ac == null && !stageId.isEmpty()) for (JsonObject x : Store.all("activities", null, null)) for (JsonObject st : stages(x)) if (s(st, "id").equals(stageId)) ac = x;
        if (ac == null) return Api.error("活动不存在");
        Set<String> allowed = new HashSet<>();
        for (JsonElement g : arr(ac, "groups")) if (groupId.isEmpty() || s(g.getAsJsonObject(), "id").equals(groupId))
            for (JsonElement st : arr(g.getAsJsonObject(), "stages")) if (stageId.isEmpty() || s(st.getAsJsonObject(), "id").equals(stageId)) allowed.add(s(st.getAsJsonObject(), "id"));
        Map<String, Double> sum = new LinkedHashMap<>();
        for (JsonObject sc : Store.all("activityScores", "activityId", s(ac, "id"))) {
            JsonObject p = Store.role(s(sc, "roleId"), "2");
            if (!allowed.contains(s(sc, "stageId")) || p == null || (!classId.isEmpty() && !Store.strings(p, "classIds").contains(classId))) continue;
            sum.merge(s(sc, "roleId"), sc.get("score").getAsDouble(), Double::sum);
        }
        List<Map.Entry<String, Double>> order = new ArrayList<>(sum.entrySet());
        order.sort((x, y) -> Double.compare(y.getValue(), x.getValue()));
        JsonArray a = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            JsonObject p = Store.role(order.get(i).getKey(), "2");
            a.add(obj("roleId", order.get(i).getKey(), "name", s(p, "name"), "head", head(p), "className", Store.firstClassName(p), "schoolName", s(Store.school(s(p, "schoolId")), "name"),
                    "rank", i + 1, "score", (int) Math.round(order.get(i).getValue())));
        }
        JsonObject o = Api.ok();
        o.add("scores", page(a, r));
        return o;
    }

    /** Registration after the SMS check: a teacher's phone (or a class code, the class id) and a grade pick the class; several: the page's choice sends its classId. */
    static JsonObject addUser(Api.Req r) {
        JsonObject o = Api.ok(), pending = null;
        for (JsonObject c : Store.all("smsCodes", "mobile", r.s("mobile"))) if ("1".equals(s(c, "verified")) && "register".equals(s(c, "kind"))) pending = c;
        String fail = pending == null ? "请先验证手机号" : Store.account(r.s("mobile")) != null ? "该手机号已注册" : r.s("name").trim().isEmpty() ? "请输入姓名" : null;
        List<JsonObject> classes = new ArrayList<>();
        if (fail == null) {
            String t = r.s("teacherMobile"), grade = r.s("gradeId");
            if (!r.s("classId").isEmpty()) classes.add(Store.cls(r.s("classId")));
            else if (Store.account(t) == null && Store.cls(t) != null) classes.add(Store.cls(t));   // a class code is the class's id (as in changeClass)
            else if (!t.isEmpty()) {
                JsonObject ta = Store.account(t);
                for (JsonObject tr : ta == null ? Collections.<JsonObject>emptyList() : Store.rolesOf(s(ta, "accountId")))
                    if ("1".equals(s(tr, "roleType"))) for (JsonObject c : Store.classesOf(tr)) if (grade.isEmpty() || "0".equals(grade) || s(c, "gradeId").equals(grade)) classes.add(c);
            } else for (JsonObject c : Store.all("classes", "gradeId", grade)) classes.add(c);
            classes.removeIf(Objects::isNull);
            if (classes.isEmpty()) fail = "没有找到对应的班级，请检查老师手机号或班级码";
        }
        if (fail != null) { o.addProperty("isValidate", "0"); o.addProperty("state", fail); return o; }
        if (classes.size() > 1) {
            JsonArray a = new JsonArray();
            for (JsonObject c : classes)
                a.add(obj("areaid", "1", "schoolid", s(c, "schoolId"), "gradeId", s(c, "gradeId"), "classId", s(c, "id"), "className", s(c, "name")));
            o.add("listTeachers", a);
            return o;
        }
        JsonObject c = classes.get(0), acc = obj("accountId", Store.nextId(), "phone", r.s("mobile"), "password", s(pending, "pwd"), "name", r.s("name").trim(), "head", "");
        Store.list("accounts").add(acc);
        JsonObject role = obj("roleId", Store.nextId(), "roleType", "2", "accountId", s(acc, "accountId"), "name", r.s("name").trim(), "schoolId", s(c, "schoolId"), "adminRole", "0");
        JsonArray cls = new JsonArray();
        cls.add(s(c, "id"));
        role.add("classIds", cls);
        Store.list("roles").add(role);
        Store.remove("smsCodes", "mobile", r.s("mobile"));
        o.addProperty("isValidate", "1");
        return o;
    }

    /** A pupil moves to the class of a teacher (phone) or a class code; several classes: the pupil picks one. */
    static JsonObject changeClass(Api.Req r) {
        JsonObject stu = Store.role(r.s("studentId"), "2");
        if (stu == null) return Api.error("学生不存在");
        JsonObject target = Store.cls(r.s("classId"));
        if (target == null) {
            String t = r.s("teacherMobile");
            JsonObject ta = Store.account(t);
            if (ta == null && Store.cls(t) != null) target = Store.cls(t);
            else if (ta == null) return Api.error("请输入正确的老师手机号或班级码");
            else {
                JsonArray a = new JsonArray();
                for (JsonObject tr : Store.rolesOf(s(ta, "accountId"))) if ("1".equals(s(tr, "roleType")))
                    for (JsonObject c : Store.classesOf(tr)) a.add(obj("id", num(tr, "roleId"), "name", s(tr, "name"), "classId", s(c, "id"), "className", s(c, "name")));
                if (a.size() == 0) return Api.error("该老师还没有班级");
                if (a.size() > 1) { JsonObject o = Api.ok(); o.add("listTeachers", a); return o; }
                target = Store.cls(s(a.get(0).getAsJsonObject(), "classId"));
            }
        }
        if (Store.strings(stu, "classIds").contains(s(target, "id"))) return Api.error("你已经在" + s(target, "name") + "了");
        JsonArray cls = new JsonArray();
        cls.add(s(target, "id"));
        stu.add("classIds", cls);
        stu.addProperty("schoolId", s(target, "schoolId"));
        return okState("调班成功");
    }

    /**
     * Dormitory swipes (dormRecords) for the class-life screens: a pupil's month ("month": days with swipe times), or
     * a class's day ("classId" + "day": who has and has not swiped). Returns null for other calls.
     */
    static JsonObject dormRecords(Api.Req r) {
        if (r.s("month").isEmpty() && r.s("classId").isEmpty()) return null;
        JsonObject o = Api.ok();
        JsonObject window = ServicesApis.dormitory(r.role());     // the school's window for coming back
        o.addProperty("from", s(window, "from"));
        o.addProperty("to", s(window, "to"));
        if (!r.s("month").isEmpty()) {
            JsonObject stu = r.role();
            Map<String, JsonArray> days = new TreeMap<>(Comparator.reverseOrder());
            for (JsonObject x : Store.all("dormRecords", "stuId", s(stu, "roleId"))) {
                String t = when(s(x, "time"));
                if (t.startsWith(r.s("month"))) days.computeIfAbsent(t.substring(0, 10), k -> new JsonArray()).add(obj("createTime", t));
            }
            JsonArray a = new JsonArray();
            String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            for (Map.Entry<String, JsonArray> d : days.entrySet()) {
                Calendar c = Calendar.getInstance();
                try { c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(d.getKey())); } catch (Exception ignored) { }
                JsonObject e = obj("day", d.getKey(), "dayOfWeek", week[c.get(Calendar.DAY_OF_WEEK) - 1]);
                e.add("records", d.getValue());
                a.add(e);
            }
            o.add("days", a);
            o.addProperty("isNoRecords", a.size() == 0 ? 1 : 0);
            o.addProperty("noRecordsTip", "本月没有刷卡记录");
            return o;
        }
        JsonArray checked = new JsonArray(), unchecked = new JsonArray();
        for (JsonObject p : pupils(Collections.singletonList(r.s("classId")))) {
            String last = null;
            for (JsonObject x : Store.all("dormRecords", "stuId", s(p, "roleId"))) if (when(s(x, "time")).startsWith(r.s("day"))) last = when(s(x, "time"));
            JsonObject e = obj("code", num(p, "roleId"), "head", head(p), "name", s(p, "name"), "mobile", mobile(p));
            if (last != null) e.addProperty("createTime", last);
            (last == null ? unchecked : checked).add(e);
        }
        o.add("checked", checked);
        o.add("unchecked", unchecked);
        o.addProperty("isNoRecords", checked.size() + unchecked.size() == 0 ? 1 : 0);
        o.addProperty("noRecordsTip", "该班级没有住校生");
        return o;
    }

    // ---- helpers ----

    private static void shared(String api, Api.Handler h) { Api.HANDLERS.putIfAbsent(api, h); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }
    static JsonObject okState(String state) {
        JsonObject o = Api.ok();
        o.addProperty("state", state);
        return o;
    }
    static int num(JsonObject o, String k) {
        try { return (int) Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }
    static List<String> csv(String v) {
        List<String> r = new ArrayList<>();
        for (String x : v.split(",")) if (!x.trim().isEmpty() && !"null".equals(x.trim())) r.add(x.trim());
        return r;
    }
    static JsonArray arr(JsonObject o, String k) {
        if (o == null) return new JsonArray();
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }
    static JsonArray page(JsonArray a, Api.Req r) {
        int from = Math.min(a.size(), Math.max(0, num(r.info, "lastCount"))), size = Math.max(num(r.info, "pSize"), num(r.info, "pageSize"));
        JsonArray p = new JsonArray();
        for (int i = from; i < a.size() && (size <= 0 || i < from + size); i++) p.add(a.get(i));
        return p;
    }
    static JsonArray files(JsonObject o, String k) {
        JsonArray a = new JsonArray();
        for (String f : Store.strings(o, k)) a.add(obj("id", f, "name", f));
        return a;
    }
    static String head(JsonObject role) {
        return role == null ? "" : s(role, "head").isEmpty() ? s(Store.account(s(role, "accountId")), "head") : s(role, "head");
    }
    static String mobile(JsonObject role) {
        return s(role, "mobile").isEmpty() ? s(Store.account(s(role, "accountId")), "phone") : s(role, "mobile");
    }
    static boolean shareClass(JsonObject a, JsonObject b) { return !Collections.disjoint(Store.strings(a, "classIds"), Store.strings(b, "classIds")); }
    static boolean headTeacherOf(String teacherId, JsonObject pupil) {
        return !Collections.disjoint(Store.strings(Store.role(teacherId, "1"), "headOf"), Store.strings(pupil, "classIds"));
    }
    static boolean manager(JsonObject ac, JsonObject role) { return role != null && "1".equals(s(role, "roleType")) && Store.strings(ac, "managers").contains(s(role, "roleId")); }
    /** Pupils (role type 2) in any of the classes. */
    static List<JsonObject> pupils(List<String> classIds) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : Store.all("roles", "roleType", "2")) if (!Collections.disjoint(Store.strings(p, "classIds"), classIds)) r.add(p);
        return r;
    }
    static JsonObject submission(String homeworkId, String studentId) {
        for (JsonObject sub : Store.all("homeworkSubmissions", "homeworkId", homeworkId)) if (s(sub, "studentId").equals(studentId)) return sub;
        return null;
    }
    static List<JsonObject> stages(JsonObject ac) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement g : arr(ac, "groups")) for (JsonElement st : arr(g.getAsJsonObject(), "stages")) r.add(st.getAsJsonObject());
        return r;
    }
    /**
     * A praise (d 1) or its taking back (d -1) on a pupil's moment counts in each praise activity (type 1) of its school
     * that the pupil entered and that ran when the moment was posted: the pupil's score of the activity's stage.
     */
    static void praised(JsonObject m, int d) {
        for (JsonObject ac : Store.all("activities", "schoolId", s(m, "schoolId")))
            if (num(ac, "type") == 1 && "2".equals(s(m, "roleType")) && Store.strings(ac, "entrants").contains(s(m, "roleId"))
                    && s(m, "time").compareTo(s(ac, "startTime")) >= 0 && s(m, "time").compareTo(s(ac, "endTime")) <= 0) {
                String st = s(stages(ac).get(0), "id");
                JsonObject sc = score(s(ac, "id"), st, s(m, "roleId"));
                if (sc == null) sc = Store.add("activityScores", obj("activityId", s(ac, "id"), "stageId", st, "roleId", s(m, "roleId"), "score", 0));
                sc.addProperty("score", sc.get("score").getAsInt() + d);
            }
    }
    static JsonObject score(String activityId, String stageId, String roleId) {
        for (JsonObject sc : Store.all("activityScores", "activityId", activityId)) if (s(sc, "stageId").equals(stageId) && s(sc, "roleId").equals(roleId)) return sc;
        return null;
    }
    /** Grades (of a school, or all) with their classes when asked. */
    static JsonArray grades(String schoolId, boolean withClasses) {
        JsonArray a = new JsonArray();
        for (JsonObject g : Store.all("grades", "schoolId", schoolId)) {
            JsonObject e = obj("id", num(g, "id"), "name", s(g, "name"));
            if (withClasses) {
                JsonArray cs = new JsonArray();
                for (JsonObject c : Store.all("classes", "gradeId", s(g, "id"))) cs.add(obj("id", num(c, "id"), "name", s(c, "name")));
                e.add("classes", cs);
            }
            a.add(e);
        }
        return a;
    }
    /** Records an SMS code for the phone (the code the user would receive). */
    static JsonObject sendCode(String mobile, String kind) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        return Store.add("smsCodes", obj("mobile", mobile, "code", code, "kind", kind));
    }
    static JsonObject code(String mobile, String code) {
        for (JsonObject c : Store.all("smsCodes", "mobile", mobile)) if (s(c, "code").equals(code) && !code.isEmpty()) return c;
        return null;
    }
    /** A seed time "today[-n] HH:mm:ss" as a date n days back. */
    static String when(String t) {
        if (!t.startsWith("today")) return t;
        int sp = t.indexOf(' '), back = sp > 6 ? Integer.parseInt(t.substring(6, sp)) : 0;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -back);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + t.substring(sp);
    }
}
