// Backend stand-in (a stand-in for the school's server): English practice, homework, test papers, camps, Q&A.
package standin;

import com.google.gson.*;
import java.util.*;
import static standin.Store.s;

/**
 * English module. Textbook data: engDictItems (type 4 versions, 5 grades, 6 terms), engVersionGrades, engUnits,
 * engSections and the words list; each role's chosen book in engSettings. The English order (isOrder) is "1" only
 * for a paid order of product 0 for the role (a test marks it paid through /standin/markPaid).
 */
final class EnglishApis {
    static void register() {
        Api.register("userInfo/queryEngDictVerUnitsByJson", EnglishApis::dictVerUnits);
        Api.register("userInfo/updateEngDictVerUnits", r -> {     // the role's book is the one of the chosen unit
            JsonObject role = r.role(), unit = Store.find("engUnits", "id", r.s("unitId"));
            if (role == null) return Api.error("角色不存在");
            if (unit == null) return Api.error("该单元不存在");
            JsonObject set = setting(role, true);
            for (String k : new String[]{"version", "grade", "term"}) set.addProperty(k, s(unit, k));
            set.addProperty("unitId", s(unit, "id"));
            if (!"-1".equals(r.s("issms")) && !r.s("issms").isEmpty()) set.addProperty("issms", r.s("issms"));
            JsonObject o = Api.ok();
            o.addProperty("isOrder", isOrder(role) ? "1" : "0");
            return o;
        });
        Api.register("section/findEngSectionListByUnitId", r -> raw(array(Store.all("engSections", "unitid", r.s("unitId")))));
        Api.register("word/queryWordCorrelationByUnitId", r -> wordTables(r.s("unitId")));
        Api.register("student/queryEngStuOrderstateByJson", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            JsonObject paid = paidOrder(role);
            o.addProperty("isOrder", isOrder(role) ? "1" : "0");
            o.addProperty("isUnicomHN", s(role, "isUnicomHN").isEmpty() ? "0" : s(role, "isUnicomHN"));
            o.addProperty("isNotHeNanMobile", s(role, "isNotHeNanMobile").isEmpty() ? "1" : s(role, "isNotHeNanMobile"));
            o.addProperty("isShowOrderOption", "1");
            if (paid != null) o.addProperty("webOrderExpireTime", expireTime(paid));
            return o;
        });
        registerPractice();
        registerHomework();
        registerLessons();
        registerAsk();
        registerPapers();
        registerCompetitions();
        registerCamps();
        // kindergarten course groups (com.selronex): the role's kindergarten's own courses, with their praises
        Api.register("kindergroup/findKinderGroupList", r -> {   // these two replies come DES-encrypted, as the app reads them
            JsonObject o = Api.ok(), role = r.role();
            JsonArray l = new JsonArray();
            for (JsonObject c : Store.all("kinderCourses", "schoolId", role == null ? "" : s(role, "schoolId"))) {
                JsonObject x = new JsonObject();
                x.addProperty("id", s(c, "id"));
                x.addProperty("schoolName", s(c, "title"));
                x.addProperty("teacherName", s(c, "teacher"));
                x.addProperty("bannerSmall", s(c, "bannerCover"));
                x.addProperty("praiseCount", String.valueOf(Store.all("praises", "groupId", s(c, "id")).size()));
                l.add(x);
            }
            o.add("groupList", l);
            return des(o);
        });
        Api.register("kindergroup/getkinderGroupDetail", r -> {
            JsonObject c = Store.find("kinderCourses", "id", r.s("groupId"));
            if (c == null) return des(Api.error("课程不存在"));
            JsonObject o = Api.ok(), g = MediaApis.courseView(c, r.role());
            g.addProperty("praiseCount", String.valueOf(Store.all("praises", "groupId", s(c, "id")).size()));
            g.addProperty("schoolName", s(c, "title"));      // the group's name, as the list shows it
            o.add("group", g);
            return des(o);
        });
    }

    // ---- training camps: engCamps (grades, stages with a test paper), engCampResults (stage tests: a pupil who handed one in takes part), engPlans (own plans with days) ----

    static void registerCamps() {
        Api.register("ttl/camp/find", r -> {             // isOwnSchool, isOver, isAttend filter the school's camps
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : Store.all("engCamps", null, null)) {
                boolean own = s(c, "schoolId").equals(s(role, "schoolId")), over = s(c, "endTime").compareTo(Store.now()) <= 0;
                boolean attend = Store.all("engCampResults", "campId", s(c, "campId")).stream().anyMatch(x -> s(x, "roleId").equals(s(role, "roleId")));
                if ("1".equals(r.s("isOwnSchool")) && !own || "1".equals(r.s("isOver")) != over || "1".equals(r.s("isAttend")) && !attend) continue;
                JsonObject x = new JsonObject();
                for (String k : new String[]{"campId", "title", "description", "picture", "period"}) x.addProperty(k, s(c, k));
                x.addProperty("isShowAttend", attend || "1".equals(s(role, "roleType")) ? 0 : 1);
                x.addProperty("isShowRank", 1);
                l.add(x);
            }
            o.add("camps", array(page(l, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/camp/detail", r -> {           // the page gets the camp as cid
            JsonObject c = Store.find("engCamps", "campId", r.s("cid").isEmpty() ? r.s("campId") : r.s("cid"));
            if (c == null) return html("<p>该训练营不存在</p>");
            StringBuilder b = new StringBuilder("<h3>" + esc(s(c, "title")) + "</h3><p>" + esc(s(c, "description")) + "</p><p>" + esc(s(c, "period")) + "</p>");
            for (JsonElement g : c.getAsJsonArray("grades")) for (JsonElement st : g.getAsJsonObject().getAsJsonArray("stages")) b.append("<p>").append(esc(s(st.getAsJsonObject(), "name"))).append("</p>");
            return html(b.toString());
        });
        Api.register("ttl/camp/news", r -> {             // the latest stage results
            JsonArray l = new JsonArray();
            List<JsonObject> res = new ArrayList<>(Store.all("engCampResults", null, null));
            Collections.reverse(res);
            for (JsonObject x : res.subList(0, Math.min(10, res.size()))) {
                JsonObject c = Store.find("engCamps", "campId", s(x, "campId")), stu = Store.role(s(x, "roleId"), "2"), n = new JsonObject();
                n.addProperty("campName", c == null ? "" : s(c, "title"));
                n.addProperty("studentName", stu == null ? "" : s(stu, "name"));
                n.addProperty("point", Integer.parseInt(s(x, "score")));
                l.add(n);
            }
            JsonObject o = Api.ok();
            o.add("news", l);
            return o;
        });
        Api.register("ttl/camp/stage", r -> {            // grades with stages (teacher) and the flat stage list (student)
            JsonObject c = Store.find("engCamps", "campId", r.s("campId")), o = Api.ok();
            if (c == null) return Api.error("该训练营不存在");
            JsonArray stages = new JsonArray();
            for (JsonElement g : c.getAsJsonArray("grades")) g.getAsJsonObject().getAsJsonArray("stages").forEach(stages::add);
            o.add("grades", c.get("grades"));
            o.add("stages", stages);
            return o;
        });
        Api.register("ttl/camp/statistics", r -> {       // how many of a stage's questions are often, sometimes, seldom answered wrong
            Map<String, Integer> groups = errorGroups(r.s("stageId"));
            JsonArray l = new JsonArray();
            String[] names = {"高频错题", "中频错题", "低频错题"};
            for (int g = 1; g <= 3; g++) {
                JsonObject x = idName(String.valueOf(g), names[g - 1]);
                x.addProperty("count", Collections.frequency(groups.values(), g));
                l.add(x);
            }
            JsonObject o = Api.ok();
            o.add("statistics", l);
            return o;
        });
        Api.register("ttl/camp/rank", r -> {             // best score per student in the camp (or stage)
            Map<String, Integer> best = new LinkedHashMap<>();
            for (JsonObject x : Store.all("engCampResults", "campId", r.s("campId")))
                if (r.s("stageId").isEmpty() || s(x, "stageId").equals(r.s("stageId"))) best.merge(s(x, "roleId"), Integer.parseInt(s(x, "score")), Math::max);
            List<String> ids = new ArrayList<>(best.keySet());
            ids.sort((a, b) -> best.get(b) - best.get(a));
            List<JsonObject> rows = new ArrayList<>();
            JsonObject c = Store.find("engCamps", "campId", r.s("campId"));
            for (String id : ids) {
                JsonObject stu = Store.role(id, "2"), x = new JsonObject();
                x.addProperty("name", stu == null ? "" : s(stu, "name"));
                x.addProperty("rank", rows.size() + 1);
                x.addProperty("score", best.get(id));
                x.addProperty("schoolName", stu == null ? "" : s(Store.school(s(stu, "schoolId")), "name"));
                x.addProperty("campName", c == null ? "" : s(c, "title"));
                x.addProperty("className", stu == null ? "" : Store.firstClassName(stu));
                x.addProperty("head", "");
                rows.add(x);
            }
            JsonObject o = Api.ok();
            o.add("ranks", array(page(rows, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/camp/school/testPaperContent", r -> {   // the stage paper (tid); a student answers it on the page's form
            JsonObject p = Store.find("engPapers", "id", r.s("tid"));
            if (p == null || !"2".equals(r.s("otype"))) return paperPage(r.s("tid"));
            StringBuilder b = new StringBuilder("<h3>" + esc(s(p, "title")) + "</h3><form method=\"post\" action=\"stageSubmit.do\">");
            for (String k : new String[]{"oid", "tid", "sid", "cid"}) b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.s(k))).append("\">");
            List<JsonObject> words = paperWords(p);
            for (JsonObject w : words) b.append("<p>").append(esc(s(w, "word"))).append("</p>").append(choices("q" + s(w, "id"), s(w, "meaning"), words));
            return html(b.append("<button>提交</button></form>").toString());
        });
        Api.register("ttl/camp/school/stageSubmit", r -> {       // one stage test: score and wrong words, for ranks and error statistics
            JsonObject p = Store.find("engPapers", "id", r.s("tid"));
            if (p == null) return html("<p>该试卷不存在</p>");
            int t = 0;
            JsonArray wrong = new JsonArray();
            List<JsonObject> words = paperWords(p);
            for (JsonObject w : words) if (r.s("q" + s(w, "id")).equals(s(w, "meaning"))) t++; else wrong.add(s(w, "id"));
            JsonObject x = new JsonObject();
            x.addProperty("roleId", r.s("oid"));
            x.addProperty("campId", r.s("cid"));
            x.addProperty("stageId", r.s("sid"));
            x.addProperty("score", String.valueOf(words.isEmpty() ? 0 : 100 * t / words.size()));
            x.add("wrongWords", wrong);
            x.addProperty("createTime", Store.now());
            Store.add("engCampResults", x);
            return html("<p>得分 " + s(x, "score") + "</p>");
        });
        Api.register("ttl/camp/school/statisticsInfo", r -> {    // the questions of group gid; each opens its explanation
            StringBuilder b = new StringBuilder("<h3>错题</h3>");
            errorGroups(r.s("sid")).forEach((id, g) -> {
                JsonObject w = Store.find("words", "id", id);
                if (w != null && String.valueOf(g).equals(r.s("gid")))
                    b.append("<p onclick=\"Android.getQlbExplain('").append(esc(id)).append("')\">").append(esc(s(w, "word"))).append(" ").append(esc(s(w, "meaning"))).append("</p>");
            });
            return html(b.toString());
        });
        Api.register("ttl/camp/private/test", r -> {     // a grade test of the student's own: the words of the role's current unit
            List<JsonObject> words = campWords(Store.role(r.s("roleId"), r.s("roleType").isEmpty() ? "2" : r.s("roleType")));
            boolean train = "2".equals(r.s("tp"));             // a day (pid) of an own plan (cid): sent to train.do
            StringBuilder b = new StringBuilder("<h3>能力测试</h3><form method=\"post\" action=\"" + (train ? "train.do" : "../../record/submit.do") + "\"><input type=\"hidden\" name=\"oid\" value=\"" + esc(r.s("roleId")) + "\"><input type=\"hidden\" name=\"title\" value=\"能力测试\">");
            if (train) for (String k : new String[]{"pid", "cid"}) b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.s(k))).append("\">");
            for (JsonObject w : words) b.append("<p>").append(esc(s(w, "word"))).append("</p>").append(choices("q" + s(w, "id"), s(w, "meaning"), words));
            return html(b.append("<button>提交</button></form>").toString());
        });
        Api.register("ttl/camp/private/train", r -> {    // a plan day's training: a learning record of the answers, and the day done
            JsonObject p = Store.find("engPlans", "id", r.s("cid"));
            if (p == null || !s(p, "roleId").equals(r.s("oid"))) return html("<p>该计划不存在</p>");
            JsonObject rec = Api.HANDLERS.get("ttl/record/submit").handle(r);
            String day = r.s("pid").substring(r.s("pid").lastIndexOf('_') + 1);
            boolean inPlan = day.matches("\\d+") && Integer.parseInt(day) >= 1 && Integer.parseInt(day) <= p.get("days").getAsInt();
            if (rec.has("_raw") && inPlan && !Store.strings(p, "doneDays").contains(day)) p.getAsJsonArray("doneDays").add(day);
            if (rec.has("_raw") && inPlan) {                  // the day's questions (those of its test page) with the pupil's answers
                JsonObject given = new JsonObject();
                for (JsonObject w : campWords(Store.role(r.s("oid"), "2"))) given.addProperty(s(w, "id"), r.s("q" + s(w, "id")));
                if (!p.has("answers")) p.add("answers", new JsonObject());
                p.getAsJsonObject("answers").add(day, given);
            }
            return rec.has("_raw") ? rec : html("<p>" + esc(s(rec, "state")) + "</p>");
        });
        Api.register("ttl/camp/private/answer", r -> {   // a trained day (pid) of the role's plan (cid): its questions, the right answers and the pupil's
            JsonObject p = Store.find("engPlans", "id", r.s("cid")), role = r.role();
            if (p == null || role == null || !s(p, "roleId").equals(s(role, "roleId")) || !r.s("pid").startsWith(s(p, "id") + "_")) return html("<p>该计划不存在</p>");
            String day = r.s("pid").substring(s(p, "id").length() + 1);
            JsonObject given = p.has("answers") && p.getAsJsonObject("answers").has(day) ? p.getAsJsonObject("answers").getAsJsonObject(day) : null;
            if (given == null) return html("<h3>答案</h3><p>该天尚未训练</p>");
            StringBuilder b = new StringBuilder("<h3>" + esc(s(p, "name")) + " 第" + esc(day) + "天 答案</h3>");
            for (Map.Entry<String, JsonElement> e : given.entrySet()) {
                JsonObject w = Store.find("words", "id", e.getKey());
                if (w != null) b.append("<p>").append(esc(s(w, "word"))).append(" ").append(esc(s(w, "meaning"))).append("，你的答案：")
                        .append(esc(e.getValue().getAsString().isEmpty() ? "未作答" : e.getValue().getAsString())).append("</p>");
            }
            return html(b.toString());
        });
        Api.register("ttl/camp/private/histogram", r -> html("<h3>成绩</h3><p>词汇 " + esc(r.s("t1")) + "/" + esc(r.s("f1")) + "，语法 " + esc(r.s("t2")) + "/" + esc(r.s("f2")) + "，阅读 " + esc(r.s("t3")) + "/" + esc(r.s("f3")) + "</p>"));
        Api.register("ttl/camp/private/findTest", r -> {  // the student's tests as grade tests (t1/f1 from each record)
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject rec : Store.all("engRecords", "roleId", r.s("operatorId"))) {
                if (!"能力测试".equals(s(rec, "title"))) continue;        // the camp's own test page, not the other practice
                JsonObject x = new JsonObject();
                x.addProperty("createTime", s(rec, "createTime"));
                x.addProperty("t1", s(rec, "t"));
                x.addProperty("f1", s(rec, "f"));
                for (String k : new String[]{"t2", "f2", "t3", "f3"}) x.addProperty(k, "0");
                x.addProperty("grade", s(rec, "score"));
                l.add(x);
            }
            Collections.reverse(l);
            JsonObject o = Api.ok();
            o.add("testRecords", array(page(l, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/camp/private/addPlan", r -> {
            if (r.s("name").trim().isEmpty()) return Api.error("请填写计划名称");
            int days = r.s("days").matches("\\d+") ? Integer.parseInt(r.s("days")) : 0;
            if (days <= 0 || days > 100) return Api.error("训练天数应为1到100天");
            JsonObject p = new JsonObject();
            p.addProperty("roleId", r.s("operatorId"));
            p.addProperty("name", r.s("name").trim());
            p.addProperty("type", r.s("type"));
            p.addProperty("days", days);
            p.addProperty("createTime", Store.now());
            p.add("doneDays", new JsonArray());
            Store.add("engPlans", p);
            return Api.ok();
        });
        Api.register("ttl/camp/private/findPlan", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : Store.all("engPlans", "roleId", r.s("operatorId"))) {
                JsonObject x = new JsonObject();
                x.addProperty("id", s(p, "id"));
                x.addProperty("name", s(p, "name"));
                x.addProperty("type", "1");          // the list reads type as the plan's state (1 running), not its kind: a plan runs until deleted
                x.addProperty("finishRate", 100 * p.getAsJsonArray("doneDays").size() / Math.max(1, p.get("days").getAsInt()) + "%");   // the list reads a percent text
                l.add(x);
            }
            Collections.reverse(l);
            JsonObject o = Api.ok();
            o.add("planList", array(page(l, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/camp/private/peroid", r -> {   // the plan's days
            JsonObject p = Store.find("engPlans", "id", r.s("cid"));
            if (p == null) return Api.error("该计划不存在");
            List<JsonObject> l = new ArrayList<>();
            for (int d = 1; d <= p.get("days").getAsInt(); d++) {
                JsonObject x = new JsonObject();
                x.addProperty("id", s(p, "id") + "_" + d);
                x.addProperty("campId", s(p, "id"));
                x.addProperty("scheduledDay", java.time.LocalDate.parse(s(p, "createTime").substring(0, 10)).plusDays(d - 1).toString());   // day 1 is the day it was made
                x.addProperty("finishOnTime", Store.strings(p, "doneDays").contains(String.valueOf(d)) ? "1" : "0");
                x.addProperty("content", s(p, "name") + " 第" + d + "天");
                l.add(x);
            }
            JsonObject o = Api.ok();
            o.add("periodList", array(page(l, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/camp/private/deletePlan", r -> {
            JsonObject p = Store.find("engPlans", "id", r.s("cid"));
            if (p == null || !s(p, "roleId").equals(r.s("operatorId"))) return Api.error("该计划不存在");
            Store.remove("engPlans", "id", s(p, "id"));
            return Api.ok();
        });
        Api.register("ttl/camp/private/findRank", r -> {   // points: ten per finished plan day
            Map<String, Integer> pts = new LinkedHashMap<>();
            for (JsonObject p : Store.all("engPlans", null, null)) pts.merge(s(p, "roleId"), 10 * p.getAsJsonArray("doneDays").size(), Integer::sum);
            List<String> ids = new ArrayList<>(pts.keySet());
            ids.sort((a, b) -> pts.get(b) - pts.get(a));
            List<JsonObject> rows = new ArrayList<>();
            for (String id : ids) {
                JsonObject stu = Store.role(id, "2"), x = new JsonObject();
                x.addProperty("stuName", stu == null ? "" : s(stu, "name"));
                x.addProperty("sortNum", String.valueOf(rows.size() + 1));
                for (String k : new String[]{"actualPoints", "monthPoints", "quarterPoints", "totalPoints"}) x.addProperty(k, String.valueOf(pts.get(id)));
                rows.add(x);
            }
            JsonObject o = Api.ok();
            o.add("rankpoints", array(page(rows, r.s("lastCount"), r.s("pSize"))));
            return o;
        });
    }

    /** Each word answered wrong in a stage's tests: group 1 when wrong in two thirds of them or more, 2 in a third or more, else 3. */
    static Map<String, Integer> errorGroups(String stageId) {
        List<JsonObject> res = Store.all("engCampResults", "stageId", stageId);
        Map<String, Integer> wrong = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
        for (JsonObject x : res) for (String w : Store.strings(x, "wrongWords")) wrong.merge(w, 1, Integer::sum);
        wrong.forEach((w, n) -> groups.put(w, 3 * n >= 2 * res.size() ? 1 : 3 * n >= res.size() ? 2 : 3));
        return groups;
    }
    /** The questions of a role's grade test or plan day: the words of its current unit. */
    static List<JsonObject> campWords(JsonObject role) {
        JsonObject set = role == null ? null : setting(role, false);
        return Store.all("words", "unitId", set == null ? "1" : s(set, "unitId"));
    }

    // ---- English competitions: engCompetitions (stages, topic groups, managers), engCompetitionResults ----

    static void registerCompetitions() {
        Api.register("activity/queryActivityListByJson", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : Store.all("engCompetitions", "schoolId", s(role, "schoolId"))) {
                JsonObject x = new JsonObject();
                for (String k : new String[]{"id", "name", "subject", "picPath", "starttime", "endtime"}) x.addProperty(k, s(c, k));
                l.add(x);
            }
            o.add("Activity", array(page(l, r.s("lastCount"), r.s("pageItems"))));
            return o;
        });
        Api.register("activity/checkActivityCanOpen", r -> {
            JsonObject c = Store.find("engCompetitions", "id", r.s("activityId")), o = Api.ok();
            if (c == null) return Api.error("该活动不存在");
            boolean open = s(c, "starttime").compareTo(Store.now()) <= 0 && s(c, "endtime").compareTo(Store.now()) > 0;
            JsonArray stages = c.getAsJsonArray("stages");
            o.addProperty("isopen", open ? "1" : "0");
            o.addProperty("state", open ? "" : "活动未开始或已结束");
            o.addProperty("activityId", s(c, "id"));
            o.addProperty("isManager", Store.strings(c, "managers").contains(r.s("roleId")) ? "1" : "0");
            o.addProperty("stageId", stages.size() == 0 ? "" : s(stages.get(0).getAsJsonObject(), "id"));
            return o;
        });
        Api.register("activity/queryEngActivityStagesByStageId", r -> {
            JsonObject c = Store.find("engCompetitions", "id", r.s("activityId")), o = Api.ok();
            if (c == null) return Api.error("该活动不存在");
            JsonArray l = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("stages")) {
                JsonObject st = e.getAsJsonObject(), x = new JsonObject();
                x.addProperty("id", s(st, "id"));
                x.addProperty("activityid", s(c, "id"));
                x.addProperty("name", s(st, "name"));
                x.addProperty("starttime", s(st, "starttime"));
                x.addProperty("endtime", s(st, "endtime"));
                boolean done = false;
                for (JsonObject res : Store.all("engCompetitionResults", "stageId", s(st, "id"))) done |= s(res, "roleId").equals(r.s("roleId"));
                x.addProperty("isFinish", done ? 1 : 0);
                l.add(x);
            }
            o.add("listStages", l);
            return o;
        });
        Api.register("activity/checkStageCanOpen", r -> {
            JsonObject st = competitionStage(r.s("stageId")), o = Api.ok();
            if (st == null) return null;                                  // a class-life activity's stage (ClassLifeApis)
            boolean open = s(st, "starttime").compareTo(Store.now()) <= 0 && s(st, "endtime").compareTo(Store.now()) > 0;
            boolean done = false;
            for (JsonObject res : Store.all("engCompetitionResults", "stageId", s(st, "id"))) done |= s(res, "roleId").equals(r.s("roleId"));
            o.addProperty("isopen", open && !done ? "1" : "0");
            o.addProperty("stageId", s(st, "id"));
            o.addProperty("msg", done ? "您已经完成该阶段的比赛" : open ? "" : "该阶段未开始或已结束");
            return o;
        });
        Api.register("activity/queryActivityIndividual", r -> {
            JsonObject c = Store.find("engCompetitions", "id", r.s("activityId")), o = Api.ok();
            if (c == null) return Api.error("该活动不存在");
            o.add("groupInfo", c.get("groups"));
            return o;
        });
        Api.register("activity/queryManagerOpenEngTestTopic", r -> {   // a topic of the activity (an English competition's group or a class-life stage), for its managers only
            JsonObject c = Store.find("engCompetitions", "id", r.s("activityId"));
            if (c == null) c = Store.find("activities", "id", r.s("activityId"));
            if (c == null || !Store.strings(c, "managers").contains(r.s("roleId"))) return Api.error("您不是该活动的管理者");
            Set<String> topics = new HashSet<>();
            for (JsonElement g : c.getAsJsonArray("groups"))
                for (JsonElement t : g.getAsJsonObject().has("listChild") ? g.getAsJsonObject().getAsJsonArray("listChild") : g.getAsJsonObject().getAsJsonArray("stages")) topics.add(s(t.getAsJsonObject(), "topicId"));
            if (!topics.contains(r.s("topicId"))) return Api.error("该试题不属于该活动");
            return paperContent(r.s("topicId"));
        });
        Api.register("activity/queryEngActTestTopic", r -> {   // a stage of an English competition, or of a class-life activity (its topic's paper)
            JsonObject st = competitionStage(r.s("stageId"));
            if (st == null) st = activityStage(r.s("stageId"));
            String closed = st == null ? "该阶段不存在" : stageClosed(st, r);
            if (!closed.isEmpty()) return Api.error(closed);
            JsonObject o = paperContent(s(st, "paperId"));
            o.addProperty("stageId", s(st, "id"));
            return o;
        });
        Api.register("activity/submitEngActTestTopic", r -> {   // the student's answers of a stage (posted by the competition page)
            JsonObject st = competitionStage(r.s("stageId"));
            if (st == null) st = activityStage(r.s("stageId"));
            String closed = st == null ? "该阶段不存在" : stageClosed(st, r);
            if (!closed.isEmpty()) return html("<p>" + closed + "</p>");
            JsonObject paper = paperContent(s(st, "paperId"));
            int right = 0, n = 0;
            for (JsonElement e : paper.getAsJsonArray("questions")) { n++; if (s(e.getAsJsonObject(), "answer").equals(r.s("q" + s(e.getAsJsonObject(), "id")))) right++; }
            JsonObject res = new JsonObject();
            res.addProperty("stageId", s(st, "id"));
            res.addProperty("roleId", r.s("roleId"));
            res.addProperty("score", n == 0 ? 0 : 100 * right / n);
            res.addProperty("createTime", Store.now());
            if (st.has("activityId")) {                             // a class-life stage: the pupil's score of it (the stage list and the rankings read activityScores)
                JsonObject sc = ClassLifeApis.score(s(st, "activityId"), s(st, "id"), r.s("roleId"));
                if (sc == null) sc = Store.add("activityScores", ServicesApis.obj("activityId", s(st, "activityId"), "stageId", s(st, "id"), "roleId", r.s("roleId")));
                sc.add("score", res.get("score"));
            } else Store.add("engCompetitionResults", res);
            return html("<p>提交成功，得分 " + s(res, "score") + "</p>");
        });
    }

    /** A class-life activity's stage (a copy) with its activity's id and its topic's paper (paperId). */
    static JsonObject activityStage(String stageId) {
        for (JsonObject ac : Store.all("activities", null, null))
            for (JsonObject st : ClassLifeApis.stages(ac))
                if (s(st, "id").equals(stageId)) {
                    JsonObject x = st.deepCopy();
                    x.addProperty("activityId", s(ac, "id"));
                    x.addProperty("paperId", s(st, "topicId"));
                    return x;
                }
        return null;
    }

    /** Why a class-life stage's paper is closed to the caller, as its video is (MediaApis.stageClosed); "" when open, and for an English competition's stage. */
    static String stageClosed(JsonObject st, Api.Req r) {
        return st.has("activityId") ? MediaApis.stageClosed(Store.find("activities", "id", s(st, "activityId")), st, r.role()) : "";
    }

    static JsonObject competitionStage(String stageId) {
        for (JsonObject c : Store.all("engCompetitions", null, null))
            for (JsonElement e : c.getAsJsonArray("stages")) if (s(e.getAsJsonObject(), "id").equals(stageId)) return e.getAsJsonObject();
        return null;
    }

    // ---- test papers: engTestTypes, engPapers (type 0 the school's, 1 uploaded, 2 composed by a teacher, 3 the topics of the class-life activities' stages); questions: those chosen for the paper (qlbIds), else the words of its unit ----

    static void registerPapers() {
        Api.register("test/queryTestTopicByTypeStageJson", r -> {
            JsonObject o = Api.ok();
            o.add("dictItems", Store.list("engTestTypes"));
            return o;
        });
        Api.register("test/queryTestTopicListByTestTopicJson", r -> {   // school papers of a type (and unit)
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : Store.all("engPapers", "type", "0"))
                if ((r.s("typeid").isEmpty() || s(p, "typeid").equals(r.s("typeid"))) && (r.s("unitId").isEmpty() || "0".equals(r.s("unitId")) || s(p, "unitId").equals(r.s("unitId")))) l.add(paperRow(p));
            JsonObject o = Api.ok();
            o.add("testTopic", array(page(l, r.s("lastCount"), r.s("pageItems"))));
            return o;
        });
        Api.register("tpcompose/findTestTopicList", r -> {            // the teacher's composed papers
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : Store.all("engPapers", "ownerId", r.s("roleId"))) l.add(paperRow(p));
            Collections.reverse(l);
            JsonObject o = Api.ok();
            o.add("list", array(page(l, r.s("lastCount"), r.s("pageItems"))));
            return o;
        });
        Api.register("tpcompose/delPaper", r -> {
            JsonObject p = Store.find("engPapers", "id", r.s("topicId"));
            if (p == null || !s(p, "ownerId").equals(r.s("roleId"))) return Api.error("只能删除自己的试卷");
            Store.remove("engPapers", "id", s(p, "id"));
            JsonObject o = Api.ok();
            o.addProperty("message", "删除成功");
            return o;
        });
        Api.register("tpcompose/addPaper", r -> {                     // a paper of the questions chosen in the bank (qlbIds), else of a unit's words
            if (r.s("title").trim().isEmpty()) return Api.error("请填写试卷名称");
            if (Store.find("engUnits", "id", r.s("unitId")) == null) return Api.error("请选择单元");
            List<String> qlb = new ArrayList<>();
            for (String id : r.s("qlbIds").split(",")) if (Store.find("words", "id", id.trim()) != null) qlb.add(id.trim());
            if (!r.s("qlbIds").trim().isEmpty() && qlb.isEmpty()) return Api.error("所选试题不存在");
            JsonObject p = new JsonObject();
            p.addProperty("title", r.s("title").trim());
            p.addProperty("unitId", r.s("unitId"));
            if (!qlb.isEmpty()) p.add("qlbIds", Store.GSON.toJsonTree(qlb));
            p.addProperty("typeid", "");
            p.addProperty("ownerId", r.s("roleId").isEmpty() ? r.s("operatorId") : r.s("roleId"));
            p.addProperty("type", "2");
            p.addProperty("createTime", Store.now());
            Store.add("engPapers", p);
            JsonObject o = Api.ok();
            o.addProperty("id", s(p, "id"));
            return o;
        });
        Api.register("teaPaperManager/viewPaper", r -> paperContent(r.s("topicId")));
        Api.register("test/previewTestTopic", r -> paperContent(r.s("topicId").isEmpty() ? r.s("id") : r.s("topicId")));
        Api.register("test/testTopicBodyContent", r -> paperContent(r.s("topicId")));
        Api.register("ttl/test/testPaper", r -> {        // the student's paper page: questions, answers posted to ttl/test/submit
            JsonObject p = Store.find("engPapers", "id", r.s("topicId"));
            if (p == null) return html("<p>该试卷不存在</p>");
            StringBuilder b = new StringBuilder("<h3>" + esc(s(p, "title")) + "</h3><form method=\"post\" action=\"../record/submit.do\"><input type=\"hidden\" name=\"oid\" value=\""
                    + esc(r.s("roleId")) + "\"><input type=\"hidden\" name=\"pid\" value=\"" + s(p, "id") + "\"><input type=\"hidden\" name=\"title\" value=\"" + esc(s(p, "title")) + "\">");
            List<JsonObject> words = paperWords(p);
            for (JsonObject w : words) b.append("<p>").append(esc(s(w, "word"))).append("</p>").append(choices("q" + s(w, "id"), s(w, "meaning"), words));
            return html(b.append("<button>提交</button></form>").toString());
        });
        Api.register("ttl/paper/classify/find", r -> {   // the compose and assign screens' groups (Gson TestPaperClassify): group -v holds
            JsonArray l = new JsonArray();                //  paper kind v as its tab (the lesson, uploaded and holiday groups get theirs from the app)
            for (JsonObject t : Store.all("engTestTypes", null, null)) {
                int v = Integer.parseInt(s(t, "value"));
                JsonObject x = new JsonObject(), sub = new JsonObject();
                x.addProperty("id", -v);
                x.addProperty("name", s(t, "name"));
                x.addProperty("classify", v);
                x.add("subTypes", new JsonArray());
                sub.addProperty("id", v);
                sub.addProperty("name", s(t, "name"));
                sub.addProperty("classify", v);
                if (v != 1) x.getAsJsonArray("subTypes").add(sub);
                l.add(x);
            }
            for (String[] g : new String[][]{{"-4", "已上传试卷"}, {"-7", "寒假作业"}}) {
                JsonObject x = new JsonObject();
                x.addProperty("id", Integer.parseInt(g[0]));
                x.addProperty("name", g[1]);
                x.add("subTypes", new JsonArray());
                l.add(x);
            }
            JsonObject o = Api.ok();
            o.add("classifies", l);
            return o;
        });
        for (String api : new String[]{"homework/findComposedTopic", "homework/findTeaTopic", "homework/findTestTopic", "ttl/paper/find"})
            Api.register(api, r -> {                     // papers to assign: the teacher's own, or the school's of an exam type (typeId: the paper's typeid)
                String owner = r.s("roleId").isEmpty() ? r.s("operatorId") : r.s("roleId"), kind = r.s("typeId").isEmpty() ? r.s("classify") : r.s("typeId");
                String field = r.s("typeId").isEmpty() ? "classify" : "typeid";   // or of a training kind (classify 3 lesson, 4 winter, 5 summer holiday: the paper's classify)
                boolean own = r.api.equals("homework/findComposedTopic") || r.api.equals("homework/findTeaTopic");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject p : Store.all("engPapers", null, null)) {
                    if (own ? !s(p, "ownerId").equals(owner) : !"0".equals(s(p, "type"))) continue;
                    if (!own && !kind.isEmpty() && !kind.equals(s(p, field))) continue;
                    JsonObject x = paperRow(p);
                    boolean assigned = false;
                    for (JsonObject hw : Store.all("engHomeworks", "teacherId", owner)) assigned |= "1".equals(s(hw, "type")) && Store.strings(hw, "contentIds").contains(s(p, "id"));
                    x.addProperty("isAssigned", assigned ? "1" : "0");
                    l.add(x);
                }
                JsonObject o = Api.ok();
                o.add("testTopic", array(page(l, r.s("lastCount"), r.s("pageSize"))));
                o.add("topics", o.get("testTopic"));
                return o;
            });
        // test exercises: knowledge points (the unit's sections and their words), question kinds, the units of the book
        Api.register("question/queryKnowledgePointsByUnitId", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject sec : Store.all("engSections", "unitid", r.s("unitId"))) {
                JsonObject g = new JsonObject();
                g.addProperty("name", s(sec, "section"));
                JsonArray child = new JsonArray();
                child.add(idName(s(sec, "id"), s(sec, "content")));
                g.add("child", child);
                l.add(g);
            }
            JsonObject o = Api.ok();
            o.add("knowledgePoints", l);
            return o;
        });
        Api.register("question/queryEngDictItemsListByTypeStage", r -> {
            JsonArray kinds = new JsonArray(), cp = new JsonArray();
            for (JsonObject t : Store.all("engTestTypes", null, null)) kinds.add(idName(s(t, "value"), s(t, "name")));
            String[] cps = {"单词选择", "单词听写"};
            for (int i = 0; i < cps.length; i++) { JsonObject x = new JsonObject(); x.addProperty("id", i + 1); x.addProperty("cptype", cps[i]); cp.add(x); }
            JsonObject o = Api.ok();
            o.add("dictItems", kinds);
            o.add("cptype", cp);
            return o;
        });
        Api.register("question/queryUnitByUnitId", r -> {
            JsonObject unit = Store.find("engUnits", "id", r.s("unitId")), o = Api.ok();
            JsonArray l = new JsonArray();
            if (unit != null)
                for (JsonObject u : Store.all("engUnits", "version", s(unit, "version")))
                    if (s(u, "grade").equals(s(unit, "grade")) && s(u, "term").equals(s(unit, "term"))) {
                        JsonObject x = new JsonObject();
                        x.addProperty("id", s(u, "id"));
                        x.addProperty("title", s(u, "name") + " " + s(u, "title"));
                        l.add(x);
                    }
            o.add("unitJson", l);
            return o;
        });
        Api.register("ttl/compose/question", r -> {      // the exercise page of the unit: getContent(...) is called by the app with the chosen kind
            List<JsonObject> words = Store.all("words", "unitId", r.s("unitId"));
            StringBuilder b = new StringBuilder("<h3>练习</h3><form method=\"post\" action=\"../record/submit.do\"><input type=\"hidden\" name=\"oid\" value=\"" + esc(r.s("roleId")) + "\"><input type=\"hidden\" name=\"title\" value=\"同步练习\">");
            for (JsonObject w : words) b.append("<p>").append(esc(s(w, "word"))).append("</p>").append(choices("q" + s(w, "id"), s(w, "meaning"), words));
            return html(b.append("<button>提交</button></form><script>function getContent(type, hard, cp, unit, point, f) {"   // f 1: a unit chosen on the tabs
                    + " if (f == 1) location.search = location.search.replace(/unitId=\\d*/, 'unitId=' + unit); } function pclear(){}</script>").toString());
        });
        Api.register("ttl/compose/toAdd", r -> {         // compose a paper of the chosen questions (qlbIds), else of a unit's words: posted to tpcompose/addPaper
            StringBuilder b = new StringBuilder("<h3>组卷</h3><form method=\"post\" action=\"../../tpcompose/addPaper.do\"><input type=\"hidden\" name=\"roleId\" value=\""
                    + esc(r.s("roleId")) + "\"><input type=\"hidden\" name=\"qlbIds\" value=\"" + esc(r.s("qlbIds")) + "\">");
            for (String id : r.s("qlbIds").split(",")) { JsonObject w = Store.find("words", "id", id.trim()); if (w != null) b.append("<p>").append(esc(s(w, "word") + " " + s(w, "meaning"))).append("</p>"); }
            b.append("<p>试卷名称 <input name=\"title\"></p><p>单元 <select name=\"unitId\">");
            for (JsonObject u : Store.all("engUnits", null, null)) b.append("<option value=\"").append(s(u, "id")).append("\">").append(esc(s(u, "name") + " " + s(u, "title"))).append("</option>");
            return html(b.append("</select></p><button>保存</button></form>").toString());
        });
        Api.register("ttl/compose/view", r -> paperPage(r.s("topicId")));
        Api.register("ttl/paper/edit", r -> paperPage(r.s("tid"), true));   // the teacher's page (TestPaperComposeDoActivity): its button assigns the paper
    }

    static JsonObject paperRow(JsonObject p) {
        JsonObject x = new JsonObject();
        x.addProperty("id", s(p, "id"));
        x.addProperty("title", s(p, "title"));
        x.addProperty("createTime", s(p, "createTime"));
        x.addProperty("type", s(p, "type"));
        return x;
    }
    /** A paper's questions: the words chosen for it (qlbIds), else the words of its unit. */
    static List<JsonObject> paperWords(JsonObject p) {
        if (!p.has("qlbIds")) return Store.all("words", "unitId", s(p, "unitId"));
        List<JsonObject> l = new ArrayList<>();
        for (String id : Store.strings(p, "qlbIds")) { JsonObject w = Store.find("words", "id", id); if (w != null) l.add(w); }
        return l;
    }
    /** A paper for the pages: title and questions (word, choices, answer). */
    static JsonObject paperContent(String id) {
        JsonObject p = Store.find("engPapers", "id", id);
        if (p == null) return Api.error("该试卷不存在");
        List<JsonObject> words = paperWords(p);
        JsonArray qs = new JsonArray();
        for (JsonObject w : words) {
            JsonObject q = new JsonObject();
            q.addProperty("id", s(w, "id"));
            q.addProperty("question", s(w, "word"));
            q.addProperty("answer", s(w, "meaning"));
            q.add("options", Store.GSON.toJsonTree(meaningOptions(s(w, "meaning"), words)));
            qs.add(q);
        }
        JsonObject o = Api.ok();
        o.addProperty("id", s(p, "id"));
        o.addProperty("title", s(p, "title"));
        o.add("questions", qs);
        return o;
    }
    static JsonObject paperPage(String id) { return paperPage(id, false); }
    /** assign: a button that hands the paper's id to the page bridge "Android" (assignHomeworkByPaperId opens 布置作业). */
    static JsonObject paperPage(String id, boolean assign) {
        JsonObject c = paperContent(id);
        if (!"success".equals(s(c, "result"))) return html("<p>该试卷不存在</p>");
        StringBuilder b = new StringBuilder("<h3>" + esc(s(c, "title")) + "</h3>");
        for (JsonElement e : c.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            b.append("<p>").append(esc(s(q, "question"))).append("：").append(esc(String.join(" / ", Store.GSON.fromJson(q.get("options"), String[].class)))).append("</p>");
        }
        if (assign) b.append("<button onclick=\"Android.assignHomeworkByPaperId('").append(esc(s(c, "id"))).append("')\">布置作业</button>");
        return html(b.toString());
    }

    // ---- question-and-answer community: engQuestions, engAnswers (usefulBy / uselessBy hold role keys) ----

    static void registerAsk() {
        Api.register("ttl/ask/question/add", r -> {
            JsonObject role = r.role();
            if (role == null) return Api.error("角色不存在");
            if (r.s("content").trim().isEmpty()) return Api.error("请输入问题内容");
            JsonObject q = new JsonObject();
            q.addProperty("roleId", s(role, "roleId"));
            q.addProperty("roleType", s(role, "roleType"));
            q.addProperty("name", s(role, "name"));
            q.addProperty("content", r.s("content"));
            q.addProperty("picture", r.s("pictures"));
            q.addProperty("createTime", Store.now());
            Store.add("engQuestions", q);
            return Api.ok();
        });
        Api.register("ttl/ask/question/find", r -> {     // all, own (isOwn 1) or answered by me (isAnswered 1), newest first
            String me = r.s("operatorId");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject q : Store.all("engQuestions", null, null)) {
                if ("1".equals(r.s("isOwn")) && !me.equals(s(q, "roleId"))) continue;
                if ("1".equals(r.s("isAnswered")) && Store.all("engAnswers", "questionId", s(q, "id")).stream().noneMatch(a -> me.equals(s(a, "roleId")))) continue;
                l.add(questionRow(q));
            }
            Collections.reverse(l);
            JsonObject o = Api.ok();
            o.add("questions", array(page(l, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/ask/question/search", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject q : Store.all("engQuestions", null, null)) if (!r.s("keyword").isEmpty() && s(q, "content").contains(r.s("keyword"))) l.add(questionRow(q));
            Collections.reverse(l);
            JsonObject o = Api.ok();
            o.add("questions", array(page(l, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/ask/question/delete", r -> {
            JsonObject q = Store.find("engQuestions", "id", r.s("questionId"));
            if (q == null || !s(q, "roleId").equals(r.s("operatorId"))) return Api.error("只能删除自己的问题");
            Store.remove("engAnswers", "questionId", s(q, "id"));
            Store.remove("engQuestions", "id", s(q, "id"));
            return Api.ok();
        });
        Api.register("ttl/ask/answer/add", r -> {
            JsonObject role = r.role(), q = Store.find("engQuestions", "id", r.s("questionId"));
            if (role == null) return Api.error("角色不存在");
            if (q == null) return Api.error("该问题已删除");
            if (r.s("content").trim().isEmpty()) return Api.error("请输入回答内容");
            JsonObject a = new JsonObject();
            a.addProperty("questionId", s(q, "id"));
            a.addProperty("roleId", s(role, "roleId"));
            a.addProperty("roleType", s(role, "roleType"));
            a.addProperty("name", s(role, "name"));
            a.addProperty("content", r.s("content"));
            a.addProperty("picture", r.s("picture"));
            a.addProperty("createTime", Store.now());
            a.add("usefulBy", new JsonArray());
            a.add("uselessBy", new JsonArray());
            Store.add("engAnswers", a);
            return Api.ok();
        });
        Api.register("ttl/ask/answer/find", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject a : Store.all("engAnswers", "questionId", r.s("questionId"))) {
                JsonObject x = new JsonObject();
                x.addProperty("id", s(a, "id"));
                x.addProperty("content", s(a, "content"));
                x.addProperty("createTime", s(a, "createTime"));
                x.addProperty("picture", s(a, "picture"));
                x.addProperty("name", s(a, "name"));
                x.addProperty("head", "");
                x.addProperty("usefulCount", a.getAsJsonArray("usefulBy").size());
                x.addProperty("uselessCount", a.getAsJsonArray("uselessBy").size());
                x.addProperty("isOwn", s(a, "roleId").equals(r.s("operatorId")) ? 1 : 0);
                l.add(x);
            }
            JsonObject o = Api.ok();
            List<JsonObject> all = new ArrayList<>();
            l.forEach(e -> all.add(e.getAsJsonObject()));
            o.add("answers", array(page(all, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/ask/answer/delete", r -> {
            JsonObject a = Store.find("engAnswers", "id", r.s("answerId"));
            if (a == null || !s(a, "roleId").equals(r.s("operatorId"))) return Api.error("只能删除自己的回答");
            Store.remove("engAnswers", "id", s(a, "id"));
            return Api.ok();
        });
        Api.register("ttl/ask/answer/used/add", r -> {   // isUseful 1 useful, else useless; once per role and answer
            JsonObject a = Store.find("engAnswers", "id", r.s("answerId"));
            if (a == null) return Api.error("该回答已删除");
            String key = r.s("operatorType") + "_" + r.s("operatorId");
            if (Store.strings(a, "usefulBy").contains(key) || Store.strings(a, "uselessBy").contains(key)) return Api.error("您已经评价过了");
            a.getAsJsonArray("1".equals(r.s("isUseful")) ? "usefulBy" : "uselessBy").add(key);
            JsonObject o = Api.ok();
            o.addProperty("state", "评价成功");
            return o;
        });
        Api.register("ttl/ask/rank/findGrade", r -> {
            JsonObject role = r.role(), o = Api.ok();              // the grades of the operator's school (the screen starts with 一年级, value 1)
            if (role == null) return Api.error("角色不存在");
            JsonArray l = new JsonArray();
            for (JsonObject d : Store.all("grades", "schoolId", s(role, "schoolId"))) {
                JsonObject g = new JsonObject();
                g.addProperty("gradeValue", s(d, "id"));
                g.addProperty("gradeName", s(d, "name"));
                l.add(g);
            }
            o.add("grades", l);
            return o;
        });
        Api.register("ttl/ask/rank/find", r -> {         // roles by number of questions asked; with a grade, the askers in a class of that grade
            Map<String, Integer> count = new LinkedHashMap<>();
            Map<String, String> names = new HashMap<>();
            for (JsonObject q : Store.all("engQuestions", null, null)) {
                JsonObject asker = Store.role(s(q, "roleId"), s(q, "roleType"));
                if (!r.s("grade").isEmpty() && (asker == null || Store.classesOf(asker).stream().noneMatch(c -> r.s("grade").equals(s(c, "gradeId"))))) continue;
                count.merge(s(q, "roleId"), 1, Integer::sum);
                names.put(s(q, "roleId"), s(q, "name"));
            }
            List<String> ids = new ArrayList<>(count.keySet());
            ids.sort((a, b) -> count.get(b) - count.get(a));
            List<JsonObject> rows = new ArrayList<>();
            for (String id : ids) {
                JsonObject x = new JsonObject();
                x.addProperty("id", id);
                x.addProperty("name", names.get(id));
                x.addProperty("head", "");
                x.addProperty("questionCount", count.get(id));
                x.addProperty("rank", rows.size() + 1);
                rows.add(x);
            }
            JsonObject o = Api.ok();
            o.add("ranks", array(page(rows, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
    }

    static JsonObject questionRow(JsonObject q) {
        JsonObject x = new JsonObject();
        x.addProperty("id", s(q, "id"));
        x.addProperty("content", s(q, "content"));
        x.addProperty("createTime", s(q, "createTime"));
        x.addProperty("picture", s(q, "picture"));
        x.addProperty("name", s(q, "name"));
        x.addProperty("answerCount", Store.all("engAnswers", "questionId", s(q, "id")).size());
        return x;
    }

    // ---- homework: engHomeworks (one per kind of a publish: titleId groups them), engHomeworkStudents (one per student) ----

    static final String[][] HW_KINDS = {      // form field, type (1 paper, 2 reading, 3 dictation, 4 text recital), title; lesson fields hold texts
            {"wordReadIds", "2", "单词朗读"}, {"wordEToEIds", "3", "单词听写"}, {"wordCToEIds", "3", "单词听写"},
            {"lessonReadIds", "2", "课文朗读"}, {"lessonRecitalIds", "4", "课文背诵"}, {"phraseDictationIds", "3", "短语听写"}, {"paperIds", "1", "试卷作业"}};

    static void registerHomework() {
        Api.register("classTtl/queryClassInfoByTeacherId", r -> {
            JsonObject role = Store.role(r.s("teacherId"), "1"), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            JsonArray cl = new JsonArray();
            for (JsonObject c : Store.classesOf(role)) cl.add(idName(s(c, "id"), s(c, "name")));
            o.add("classList", cl);
            o.add("groupList", new JsonArray());
            return o;
        });
        Api.register("word/queryWordsByJsonInfo", r -> {
            JsonObject o = Api.ok();
            JsonArray l = new JsonArray();
            for (JsonObject w : Store.all("words", "unitId", r.s("unitId"))) l.add(wordRow(w));
            o.add("words", l);
            return o;
        });
        Api.register("ttl/homework/add", EnglishApis::addHomework);
        Api.register("ttl/homework/find", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            List<JsonObject> rows = new ArrayList<>();
            if ("1".equals(s(role, "roleType"))) {
                for (JsonObject hw : Store.all("engHomeworks", "teacherId", s(role, "roleId")))
                    if ((r.s("classId").isEmpty() || Store.strings(hw, "classIds").contains(r.s("classId")))
                            && ("1".equals(r.s("isSchedule")) == (s(hw, "schedule").compareTo(Store.now()) > 0))) rows.add(hwRow(hw, null));
            } else {
                for (JsonObject st : Store.all("engHomeworkStudents", "stuId", s(role, "roleId"))) {
                    JsonObject hw = Store.find("engHomeworks", "id", s(st, "homeworkId"));
                    if (hw != null && s(hw, "schedule").compareTo(Store.now()) <= 0) rows.add(hwRow(hw, st));
                }
            }
            Collections.reverse(rows);
            o.add("homeworks", array(page(rows, r.s("lastCount"), r.s("pageSize"))));
            return o;
        });
        Api.register("ttl/homework/hurry", r -> {
            int n = 0;
            for (JsonObject hw : Store.all("engHomeworks", "titleId", r.s("mainId")))
                for (JsonObject st : Store.all("engHomeworkStudents", "homeworkId", s(hw, "id")))
                    if (!"1".equals(s(st, "isSubmit"))) { st.addProperty("hurried", Store.now()); n++; }
            if (n == 0) return Api.error("学生都已完成作业");
            return Api.ok();
        });
        Api.register("ttl/homework/delete", r -> {
            List<JsonObject> l = Store.all("engHomeworks", "titleId", r.s("mainId"));
            if (l.isEmpty()) return Api.error("该作业不存在");
            for (JsonObject hw : l) { Store.remove("engHomeworkStudents", "homeworkId", s(hw, "id")); Store.remove("engHomeworks", "id", s(hw, "id")); }
            return Api.ok();
        });
        Api.register("ttl/homework/queryHomeWorkDetail", r -> {   // the submitters of one homework
            JsonObject hw = Store.find("engHomeworks", "id", r.s("workId"));
            if (hw == null) return Api.error("该作业不存在");
            List<JsonObject> sts = Store.all("engHomeworkStudents", "homeworkId", s(hw, "id"));
            JsonArray subs = new JsonArray();
            int done = 0;
            for (JsonObject st : sts) {
                JsonObject stu = Store.role(s(st, "stuId"), "2"), x = new JsonObject();
                if ("1".equals(s(st, "isSubmit"))) done++;
                x.addProperty("id", s(st, "id"));
                x.addProperty("name", stu == null ? "" : s(stu, "name"));
                x.addProperty("finishtime", s(st, "finishtime"));
                x.addProperty("scoring", s(st, "rate").isEmpty() ? "0" : s(st, "rate"));
                for (String k : new String[]{"fileName", "filePath", "checkName", "checkPath", "comments"}) x.addProperty(k, s(st, k));
                x.addProperty("scores", s(st, "score").isEmpty() ? "0" : s(st, "score"));
                x.addProperty("star", s(st, "star").isEmpty() ? "0" : s(st, "star"));
                x.addProperty("usedTime", s(st, "usedTime").isEmpty() ? "0" : s(st, "usedTime"));
                x.addProperty("head", "");
                subs.add(x);
            }
            JsonObject o = Api.ok();
            o.addProperty("title", s(hw, "title"));
            o.addProperty("date", s(hw, "createTime"));
            o.addProperty("totalcount", String.valueOf(sts.size()));
            o.addProperty("completecount", String.valueOf(done));
            o.addProperty("rate", sts.isEmpty() ? "0" : String.valueOf(100 * done / sts.size()));
            o.addProperty("type", s(hw, "type"));
            o.addProperty("traintype", s(hw, "type"));
            o.add("submitterList", subs);
            return o;
        });
        Api.register("ttl/homework/comment", r -> {      // the teacher's remark and stars on one submission
            JsonObject st = Store.find("engHomeworkStudents", "id", r.s("hwStuId"));
            if (st == null) return Api.error("该作业不存在");
            if (r.s("comment").isEmpty()) return Api.error("请填写批语");
            st.addProperty("comments", r.s("comment"));
            st.addProperty("star", r.s("star"));
            st.addProperty("checkTime", Store.now());
            JsonObject o = Api.ok();
            o.addProperty("state", "批语已发送");
            return o;
        });
        Api.register("ttl/homework/queryHomeWorkeReadWord", r -> {   // what a reading homework reads: words or texts
            JsonObject hw = Store.find("engHomeworks", "id", r.s("workId")), o = Api.ok();
            if (hw == null) return Api.error("该作业不存在");
            JsonArray words = new JsonArray(), texts = new JsonArray();
            boolean text = s(hw, "kind").startsWith("lesson");         // a text reading or recital
            for (String id : Store.strings(hw, "contentIds")) {
                if (text) {
                    JsonObject sec = Store.find("engSections", "id", id);
                    if (sec == null) continue;
                    JsonObject t = new JsonObject();
                    t.addProperty("id", s(sec, "id"));
                    t.addProperty("path", "text");
                    t.addProperty("voicecode", "text_" + s(sec, "id"));
                    t.addProperty("voicecontent", s(sec, "content"));
                    t.addProperty("wordName", s(sec, "content"));
                    texts.add(t);
                } else {
                    JsonObject w = Store.find("words", "id", id);
                    if (w != null) words.add(wordRow(w));
                }
            }
            o.add(text ? "texts" : "words", text ? texts : words);   // the screen reads texts whenever that key is there
            return o;
        });
        Api.register("homework/upLoadAudio", r -> {      // the student's recording: the submission
            JsonObject st = Store.find("engHomeworkStudents", "id", r.s("homeworkStudentId"));
            if (st == null) return Api.error("该作业不存在");
            if (r.files.isEmpty()) return Api.error("请先录音");
            String f = r.files.values().iterator().next();
            st.addProperty("fileName", f);
            st.addProperty("filePath", "im.service.example:8088/mediafileservice");
            st.addProperty("isSubmit", "1");
            st.addProperty("finishtime", Store.now());
            st.addProperty("rate", "100");
            return Api.ok();
        });
        Api.register("homework/upLoadCheckHomeWrokAudio", r -> {   // the teacher's spoken remark
            JsonObject st = Store.find("engHomeworkStudents", "id", r.s("homeworkStudentId"));
            if (st == null) return Api.error("该作业不存在");
            if (r.files.isEmpty()) return Api.error("请先录音");
            st.addProperty("checkName", r.files.values().iterator().next());
            st.addProperty("checkPath", "im.service.example:8088/mediafileservice");
            return Api.ok();
        });
        Api.register("ttl/homework/queryHomeWorkContent", r -> {   // a paper or dictation homework: the questions, or (f=t) the result
            JsonObject hw = Store.find("engHomeworks", "id", r.s("wid")), st = Store.find("engHomeworkStudents", "id", r.s("sid"));
            if (hw == null || st == null) return html("<p>该作业不存在</p>");
            if ("t".equals(r.s("f")) || "1".equals(s(st, "isSubmit")))
                return html("<h3>" + esc(s(hw, "title")) + "</h3><p>" + ("1".equals(s(st, "isSubmit")) ? "得分 " + s(st, "score") + "，正确率 " + s(st, "rate") + "%" : "尚未提交") + "</p>");
            StringBuilder b = new StringBuilder("<h3>" + esc(s(hw, "title")) + "</h3><form method=\"post\" action=\"submit.do\"><input type=\"hidden\" name=\"sid\" value=\"" + s(st, "id") + "\">");
            List<JsonObject> words = hwWords(hw);
            for (JsonObject w : words) b.append("<p>").append(esc(s(w, "meaning"))).append(" <input name=\"q").append(s(w, "id")).append("\"></p>");
            return html(b.append("<button>提交</button></form>").toString());
        });
        for (String api : new String[]{"homework/queryHomeWorkPageByVersion", "homework/queryHomeWorkContent"})
            Api.register(api, r -> {                     // a dictation / paper homework for the bridge pages (id or hsid: the student's row)
                JsonObject st = Store.find("engHomeworkStudents", "id", r.s("hsid").isEmpty() ? r.s("id") : r.s("hsid"));
                JsonObject hw = st == null ? null : Store.find("engHomeworks", "id", s(st, "homeworkId"));
                if (hw == null) return Api.error("该作业不存在");
                JsonArray qs = new JsonArray();
                JsonObject given = st.has("answers") ? st.getAsJsonObject("answers") : new JsonObject();
                for (JsonObject w : hwWords(hw)) {
                    JsonObject q = new JsonObject();
                    q.addProperty("id", s(w, "id"));
                    q.addProperty("meaning", s(w, "meaning"));
                    q.addProperty("word", s(w, "word"));
                    q.addProperty("voice", "word/" + s(w, "word") + ".mp3");
                    q.addProperty("given", s(given, s(w, "id")));
                    qs.add(q);
                }
                JsonObject o = Api.ok();
                o.addProperty("hsid", s(st, "id"));
                o.addProperty("title", s(hw, "title"));
                o.addProperty("submitted", "1".equals(s(st, "isSubmit")));
                o.addProperty("score", s(st, "score"));
                o.add("questions", qs);
                return o;
            });
        Api.register("homework/submitHomeWork", r -> {   // homeWork = {hsid, answers: {wordId: word}}
            JsonObject hwJson = Api.parseInfo(r.s("homeWork")), st = Store.find("engHomeworkStudents", "id", s(hwJson, "hsid"));
            JsonObject hw = st == null ? null : Store.find("engHomeworks", "id", s(st, "homeworkId"));
            if (hw == null) return Api.error("该作业不存在");
            JsonObject answers = hwJson.has("answers") && hwJson.get("answers").isJsonObject() ? hwJson.getAsJsonObject("answers") : new JsonObject();
            List<JsonObject> words = hwWords(hw);
            int right = 0;
            for (JsonObject w : words) if (s(answers, s(w, "id")).trim().equalsIgnoreCase(s(w, "word"))) right++;
            int rate = words.isEmpty() ? 0 : 100 * right / words.size();
            st.add("answers", answers);
            st.addProperty("isSubmit", "1");
            st.addProperty("score", String.valueOf(rate));
            st.addProperty("rate", String.valueOf(rate));
            st.addProperty("finishtime", Store.now());
            return Api.ok();
        });
        Api.register("student/queryStudentByTeaId", r -> {   // the teacher's classes with their students (stuCode is the student's role id)
            JsonObject role = Store.role(r.s("teaId"), "1"), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            JsonArray l = new JsonArray();
            for (JsonObject c : Store.classesOf(role)) {
                JsonObject g = new JsonObject();
                g.addProperty("classId", s(c, "id"));
                g.addProperty("className", s(c, "name"));
                JsonArray stus = new JsonArray();
                for (JsonObject st : Store.rolesInClass(s(c, "id")))
                    if ("2".equals(s(st, "roleType"))) { JsonObject x = new JsonObject(); x.addProperty("stuCode", s(st, "roleId")); x.addProperty("stuName", s(st, "name")); stus.add(x); }
                g.add("lstStus", stus);
                l.add(g);
            }
            o.add("STU", l);
            return o;
        });
        Api.register("ttl/homework/queryClassAndGroup", r -> {   // the classes a homework went to (wId: homework and class, for the report)
            JsonObject hw = Store.find("engHomeworks", "id", r.s("wid")), o = Api.ok();
            if (hw == null) return Api.error("该作业不存在");
            JsonArray cl = new JsonArray();
            for (String c : Store.strings(hw, "classIds")) { JsonObject x = new JsonObject(); x.addProperty("wId", s(hw, "id") + "_" + c); x.addProperty("name", s(Store.cls(c), "name")); cl.add(x); }
            o.add("classes", cl);
            o.add("groups", new JsonArray());
            return o;
        });
        Api.register("ttl/homework/teacher/report", r -> {       // a class's report (wid of queryClassAndGroup): scores (a_score), wrong questions (a_wrong)
            String[] w = r.s("wid").split("_");
            JsonObject hw = Store.find("engHomeworks", "id", w[0]);
            if (hw == null) return html("<p>该作业不存在</p>");
            StringBuilder b = new StringBuilder("<h3>" + esc(s(hw, "title")) + "</h3><div id=\"a_score\">");
            Map<String, Integer> wrong = new LinkedHashMap<>();
            for (JsonObject st : Store.all("engHomeworkStudents", "homeworkId", s(hw, "id"))) {
                JsonObject stu = Store.role(s(st, "stuId"), "2");
                if (stu == null || w.length > 1 && !Store.strings(stu, "classIds").contains(w[1])) continue;
                b.append("<p>").append(esc(s(stu, "name"))).append("：").append("1".equals(s(st, "isSubmit")) ? "得分 " + s(st, "score") : "未提交").append("</p>");
                for (String id : Store.strings(st, "wrongWords")) wrong.merge(id, 1, Integer::sum);
            }
            b.append("</div><div id=\"a_wrong\">");
            wrong.forEach((id, n) -> b.append("<p onclick=\"Android.getQlbExplain('").append(esc(id)).append("')\">").append(esc(s(Store.find("words", "id", id), "word"))).append("：错 ").append(n).append(" 人</p>"));
            return html(b.append("</div><script>function getContent(id) { ['a_score', 'a_wrong'].forEach(function (d) { document.getElementById(d).style.display = d === id ? '' : 'none'; }); }</script>").toString());
        });
        Api.register("ttl/homework/camp/school/explain", r -> {  // the words behind a homework question
            JsonObject w = Store.find("words", "id", r.s("qlbId").isEmpty() ? r.s("id") : r.s("qlbId"));
            return html(w == null ? "<p>暂无解析</p>" : "<h3>" + esc(s(w, "word")) + "</h3><p>" + esc(s(w, "phonetic")) + " " + esc(s(w, "meaning")) + "</p><p>" + esc(s(w, "example")) + "</p>");
        });
        Api.register("ttl/homework/submit", r -> {       // the answers of that page: score and rate, the submission
            JsonObject st = Store.find("engHomeworkStudents", "id", r.s("sid"));
            JsonObject hw = st == null ? null : Store.find("engHomeworks", "id", s(st, "homeworkId"));
            if (hw == null) return html("<p>该作业不存在</p>");
            List<JsonObject> words = hwWords(hw);
            int right = 0;
            JsonArray wrong = new JsonArray();
            for (JsonObject w : words) if (r.s("q" + s(w, "id")).trim().equalsIgnoreCase(s(w, "word"))) right++; else wrong.add(s(w, "id"));
            int rate = words.isEmpty() ? 0 : 100 * right / words.size();
            st.add("wrongWords", wrong);
            st.addProperty("isSubmit", "1");
            st.addProperty("score", String.valueOf(rate));
            st.addProperty("rate", String.valueOf(rate));
            st.addProperty("finishtime", Store.now());
            st.addProperty("usedTime", r.s("usedTime").isEmpty() ? "0" : r.s("usedTime"));
            return html("<p>已提交：答对 " + right + "/" + words.size() + "，得分 " + rate + "</p>");
        });
    }

    static JsonObject addHomework(Api.Req r) {
        JsonObject role = r.role();
        if (role == null || !"1".equals(s(role, "roleType"))) return Api.error("只有老师可以布置作业");
        Set<String> students = new LinkedHashSet<>();
        List<String> classIds = new ArrayList<>();
        for (String c : r.s("classIds").split(",")) if (!c.trim().isEmpty()) {
            classIds.add(c.trim());
            for (JsonObject st : Store.rolesInClass(c.trim())) if ("2".equals(s(st, "roleType"))) students.add(s(st, "roleId"));
        }
        for (String id : r.s("studentIds").split(",")) if (!id.trim().isEmpty()) students.add(id.trim());
        if (students.isEmpty()) return Api.error("请选择接收作业的班级或学生");
        String titleId = Store.nextId(), now = Store.now();
        int made = 0;
        for (String[] k : HW_KINDS) {
            String ids = r.s(k[0]).trim();
            if (ids.isEmpty()) continue;
            JsonObject hw = new JsonObject();
            hw.addProperty("titleId", titleId);
            hw.addProperty("teacherId", s(role, "roleId"));
            hw.addProperty("classId", classIds.isEmpty() ? "" : classIds.get(0));
            hw.add("classIds", Store.GSON.toJsonTree(classIds));
            hw.addProperty("type", k[1]);
            hw.addProperty("kind", k[0]);
            hw.addProperty("title", k[2]);
            hw.addProperty("mainTitle", "英语作业");
            hw.addProperty("description", r.s("msg"));
            hw.addProperty("createTime", now);
            hw.addProperty("time", now);
            hw.addProperty("deadline", r.s("deadline"));
            hw.addProperty("schedule", r.s("schedule").isEmpty() ? now : r.s("schedule"));
            hw.add("contentIds", Store.GSON.toJsonTree(Arrays.asList(ids.split(","))));
            Store.add("engHomeworks", hw);
            for (String stu : students) {
                JsonObject st = new JsonObject();
                st.addProperty("homeworkId", s(hw, "id"));
                st.addProperty("stuId", stu);
                st.addProperty("isSubmit", "0");
                Store.add("engHomeworkStudents", st);
            }
            made++;
        }
        if (made == 0) return Api.error("请选择作业内容");
        JsonObject o = Api.ok();
        o.addProperty("titleId", titleId);
        return o;
    }

    /** A homework as the lists show it; with st, that student's own state. */
    static JsonObject hwRow(JsonObject hw, JsonObject st) {
        List<JsonObject> sts = Store.all("engHomeworkStudents", "homeworkId", s(hw, "id"));
        int done = 0;
        for (JsonObject x : sts) if ("1".equals(s(x, "isSubmit"))) done++;
        JsonObject o = new JsonObject();
        for (String k : new String[]{"createTime", "deadline", "description", "mainTitle", "title", "titleId"}) o.addProperty(k, s(hw, k));
        o.addProperty("homeworkId", s(hw, "id"));
        o.addProperty("type", s(hw, "type"));
        o.addProperty("finishedCount", done);
        o.addProperty("totalCount", sts.size());
        o.addProperty("isShowHurry", done < sts.size() ? 1 : 0);
        o.addProperty("isSubmit", st == null ? 0 : Integer.parseInt(s(st, "isSubmit")));
        o.addProperty("hwstuId", st == null ? "" : s(st, "id"));
        o.addProperty("score", st == null || s(st, "score").isEmpty() ? 0 : Integer.parseInt(s(st, "score")));
        o.addProperty("scoreType", st != null && !s(st, "star").isEmpty() ? 2 : 1);
        return o;
    }
    /** The words a homework asks (its word ids, or for a paper its paper's questions). */
    static List<JsonObject> hwWords(JsonObject hw) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : Store.strings(hw, "contentIds")) {
            JsonObject w = Store.find("words", "id", id);
            if (w != null) l.add(w);
            JsonObject p = Store.find("engPapers", "id", id);
            if (p != null) l.addAll(paperWords(p));
        }
        return l;
    }
    static JsonObject wordRow(JsonObject w) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(w, "id"));
        o.addProperty("unitId", s(w, "unitId"));
        o.addProperty("wordName", s(w, "word"));
        o.addProperty("wordMark", s(w, "phonetic"));
        o.addProperty("wordExplain", s(w, "meaning"));
        o.addProperty("path", "word");
        o.addProperty("voiceCode", s(w, "word"));
        o.addProperty("voicecode", s(w, "word"));
        return o;
    }
    static JsonObject idName(String id, String name) { JsonObject o = new JsonObject(); o.addProperty("id", id); o.addProperty("name", name); return o; }

    /** Letters, phonics, phonemes, learning records and the wrong-answer notebook, online class, the unicom card. */
    static void registerPractice() {
        Api.register("ttl/letterlearn/letterLearnRequest", r -> {
            JsonObject o = Api.ok();
            JsonArray l = new JsonArray();
            for (JsonObject w : Store.all("engAlphabetWords", null, null)) {
                JsonObject x = w.deepCopy();
                x.addProperty("wordpic", s(w, "id") + ".png");
                x.addProperty("wordvoicecode", s(w, "id") + "_w");
                x.addProperty("sentencevoicecode", s(w, "id") + "_s");
                l.add(x);
            }
            o.add("engalphabets", l);
            return o;
        });
        Api.register("ttl/letter/find", r -> {           // groups, letters and their sounds (no word lists)
            JsonObject o = Api.ok();
            JsonArray groups = new JsonArray();
            for (JsonObject g : Store.all("engLetterGroups", null, null)) {
                JsonObject cg = g.deepCopy();
                for (JsonElement le : cg.getAsJsonArray("letters"))
                    for (JsonElement pe : le.getAsJsonObject().getAsJsonArray("pronounces")) {
                        pe.getAsJsonObject().remove("words");
                        pe.getAsJsonObject().remove("sentences");
                    }
                groups.add(cg);
            }
            o.add("letterGroups", groups);
            return o;
        });
        Api.register("ttl/letter/pronounce/content", r -> {
            for (JsonObject g : Store.all("engLetterGroups", null, null))
                for (JsonElement le : g.getAsJsonArray("letters"))
                    for (JsonElement pe : le.getAsJsonObject().getAsJsonArray("pronounces"))
                        if (s(pe.getAsJsonObject(), "pronounceId").equals(r.s("pronounceId"))) {
                            JsonObject o = Api.ok();
                            o.add("pronounceContent", pe);
                            return o;
                        }
            return Api.error("该发音不存在");
        });
        Api.register("ttl/phoneme/find", r -> {          // phonemeTypes[]: typeName, content, phonemeGroups[[...]]
            Map<String, JsonObject> types = new LinkedHashMap<>();
            Map<String, Map<String, JsonArray>> groups = new LinkedHashMap<>();
            for (JsonObject p : Store.all("engPhonemes", null, null)) {
                types.computeIfAbsent(s(p, "typeName"), k -> { JsonObject t = new JsonObject(); t.addProperty("typeName", k); t.addProperty("content", s(p, "typeContent")); return t; });
                JsonObject ph = new JsonObject();
                ph.addProperty("phonemeId", s(p, "phonemeId"));
                ph.addProperty("type", s(p, "type"));
                ph.addProperty("soundmark", s(p, "soundmark"));
                groups.computeIfAbsent(s(p, "typeName"), k -> new LinkedHashMap<>()).computeIfAbsent(s(p, "group"), k -> new JsonArray()).add(ph);
            }
            JsonArray l = new JsonArray();
            types.forEach((k, t) -> { JsonArray gs = new JsonArray(); groups.get(k).values().forEach(gs::add); t.add("phonemeGroups", gs); l.add(t); });
            JsonObject o = Api.ok();
            o.add("phonemeTypes", l);
            return o;
        });
        Api.register("ttl/phoneme/groupfind", r -> {     // the phoneme table: vowels and consonants
            JsonArray vowel = new JsonArray(), consonant = new JsonArray();
            int n = 0;
            for (JsonObject p : Store.all("engPhonemes", null, null)) {
                JsonObject e = new JsonObject();
                e.addProperty("id", s(p, "phonemeId"));
                e.addProperty("classid", s(p, "tableClass"));   // the table's column: vowels 10-13, consonants 5-9
                e.addProperty("groupnum", s(p, "group"));
                e.addProperty("phoneticsymbols", s(p, "soundmark"));
                e.addProperty("pronouncemethod", s(p, "pronounceMethods"));
                e.addProperty("pronouncevideo", "phoneme/video/" + s(p, "phonemeId") + ".mp4");
                e.addProperty("voicecode", "http://media.example:8088/mediafileservice/resources/breachPronounce/phoneme/" + s(p, "phonemeId") + ".mp3");
                e.addProperty("sortnum", ++n);
                e.addProperty("classtype", s(p, "typeName"));
                ("1".equals(s(p, "type")) ? vowel : consonant).add(e);
            }
            JsonObject o = Api.ok();
            o.addProperty("groupVowel", vowel.toString());
            o.addProperty("groupConsonant", consonant.toString());
            return o;
        });
        Api.register("ttl/phoneme/content", r -> {       // phonemeContent is itself JSON (PhonemeDetail)
            JsonObject p = Store.find("engPhonemes", "phonemeId", r.s("phonemeId"));
            if (p == null) return Api.error("该音标不存在");
            JsonObject d = new JsonObject();
            d.addProperty("phonemeId", s(p, "phonemeId"));
            d.addProperty("soundMark", s(p, "soundmark"));
            d.addProperty("pronounceLetter", s(p, "pronounceLetter"));
            d.addProperty("pronounceMethods", s(p, "pronounceMethods"));
            d.addProperty("pronounceVideo", "");
            d.add("sentences", p.has("sentences") ? p.get("sentences") : new JsonArray());
            d.add("tongueTwisters", new JsonArray());
            d.add("words", p.has("words") ? p.get("words") : new JsonArray());
            JsonObject o = Api.ok();
            o.addProperty("phonemeContent", d.toString());
            return o;
        });
        // small tests (PhoneticWebActivity posts pid, type, oid, otype): questions from the example words of type and pid; the answer form posts to ttl/record/submit
        Api.register("ttl/pronounce/question", r -> {   // the test's record gets examId type*1000+pid (a test paper: it has a detail page)
            int exam = (r.s("type").matches("\\d+") ? Integer.parseInt(r.s("type")) : 0) * 1000 + (r.s("pid").matches("\\d+") ? Integer.parseInt(r.s("pid")) : 0);
            return html(quizPage(r.s("oid"), String.valueOf(exam), "小测试", soundWords(r.s("type"), r.s("pid")), soundWords(r.s("type"), "")));
        });
        Api.register("ttl/record/submit", r -> {         // one finished test: a learning record, and each wrong answer in the notebook
            String roleId = r.s("oid").isEmpty() ? r.s("roleId") : r.s("oid");
            if (roleId.isEmpty()) return Api.error("角色不存在");
            int t = 0, f = 0;
            List<JsonObject> asked = new ArrayList<>(Store.all("words", null, null));
            asked.addAll(soundWords("", ""));
            for (JsonObject w : asked) {
                String given = r.s("q" + s(w, "id"));
                if (given.isEmpty()) continue;
                if (given.equals(s(w, "meaning"))) t++;
                else {
                    f++;
                    JsonObject wr = new JsonObject();
                    wr.addProperty("roleId", roleId);
                    wr.addProperty("wordId", s(w, "id"));
                    wr.addProperty("question", s(w, "word"));
                    wr.addProperty("answer", s(w, "meaning"));
                    wr.addProperty("given", given);
                    wr.addProperty("createTime", Store.now());
                    Store.add("engWrongs", wr);
                }
            }
            if (t + f == 0) return Api.error("请先作答");
            JsonObject rec = new JsonObject();
            rec.addProperty("roleId", roleId);
            rec.addProperty("examId", r.s("pid").matches("\\d+") ? r.s("pid") : "0");   // a test's number; a plan day's pid is none
            rec.addProperty("title", r.s("title").isEmpty() ? "小测试" : r.s("title"));
            rec.addProperty("createTime", Store.now());
            rec.addProperty("usedTime", r.s("usedTime").isEmpty() ? "0" : r.s("usedTime"));
            rec.addProperty("t", String.valueOf(t));
            rec.addProperty("f", String.valueOf(f));
            rec.addProperty("score", String.valueOf(100 * t / (t + f)));
            Store.add("engRecords", rec);
            return html("<h3>" + s(rec, "title") + "</h3><p>答对 " + t + " 题，答错 " + f + " 题，得分 " + s(rec, "score") + "</p>");
        });
        Api.register("ttl/record/findStudy", r -> {      // newest first, from lastCount, pSize a page
            List<JsonObject> l = new ArrayList<>(Store.all("engRecords", "roleId", r.s("operatorId")));
            Collections.reverse(l);
            JsonObject o = Api.ok();
            o.add("records", array(page(l, r.s("lastCount"), r.s("pSize"))));
            return o;
        });
        Api.register("ttl/record/deleteStudy", r -> {
            JsonObject rec = Store.find("engRecords", "id", r.s("recordId"));
            if (rec == null || !s(rec, "roleId").equals(r.s("operatorId"))) return Api.error("该记录不存在");
            Store.remove("engRecords", "id", r.s("recordId"));
            return Api.ok();
        });
        Api.register("ttl/record/studyDetail", r -> {
            JsonObject rec = Store.find("engRecords", "id", r.s("recordId"));
            if (rec == null) return html("<p>该记录不存在</p>");
            return html("<h3>" + esc(s(rec, "title")) + "</h3><p>" + s(rec, "createTime") + "</p><p>答对 " + s(rec, "t") + " 题，答错 " + s(rec, "f")
                    + " 题，得分 " + s(rec, "score") + "，用时 " + s(rec, "usedTime") + " 秒</p>");
        });
        Api.register("ttl/record/wrong", r -> {          // the notebook: each entry opens its redo page through the bridge
            StringBuilder b = new StringBuilder("<h3>错题本</h3>");
            List<JsonObject> l = Store.all("engWrongs", "roleId", r.s("roleId"));
            if (l.isEmpty()) b.append("<p>暂无错题</p>");
            for (JsonObject w : l)
                b.append("<p class=\"wrong\" onclick=\"Android.getRedoHtml('").append(esc(s(w, "roleId"))).append("','").append(s(w, "id")).append("')\">")
                        .append(esc(s(w, "question"))).append("：你的答案 ").append(esc(s(w, "given"))).append("</p>");
            return html(b.toString());
        });
        Api.register("ttl/record/redo", r -> {           // one wrong word again; a right answer takes it out of the notebook
            JsonObject w = Store.find("engWrongs", "id", r.s("wid"));
            if (w == null) return html("<p>该错题已移出错题本</p>");
            if (!r.s("answer").isEmpty()) {
                boolean right = r.s("answer").equals(s(w, "answer"));
                if (right) Store.remove("engWrongs", "id", s(w, "id"));
                return html("<p>" + (right ? "回答正确，已移出错题本" : "回答错误，正确答案：" + esc(s(w, "answer"))) + "</p>");
            }
            return html("<form method=\"post\" action=\"redo.do\"><input type=\"hidden\" name=\"wid\" value=\"" + s(w, "id") + "\"><p>"
                    + esc(s(w, "question")) + "</p>" + choices("answer", s(w, "answer"), Store.all("words", null, null)) + "<button>提交</button></form>");
        });
        Api.register("ttl/section/find", r -> {         // online class: the unit's sections, one title each
            JsonArray secs = new JsonArray();
            for (JsonObject sec : Store.all("engSections", "unitid", r.s("unitId"))) {
                JsonObject o = new JsonObject(), t = new JsonObject();
                o.addProperty("id", s(sec, "id"));
                o.addProperty("section", s(sec, "section"));
                t.addProperty("id", s(sec, "id"));
                t.addProperty("name", s(sec, "section"));
                t.addProperty("parentId", s(sec, "id"));
                t.add("subTitles", new JsonArray());
                JsonArray titles = new JsonArray();
                titles.add(t);
                o.add("titles", titles);
                secs.add(o);
            }
            JsonObject o = Api.ok();
            o.add("sections", secs);
            return o;
        });
        Api.register("ttl/teaLesson/toLesson", r -> {    // the lesson page; the app calls load(id, ...) to show a title
            JsonObject sec = Store.find("engSections", "id", r.s("sid"));
            return html("<h3 id=\"title\">" + (sec == null ? "" : esc(s(sec, "section"))) + "</h3><p>" + (sec == null ? "暂无内容" : esc(s(sec, "content")))
                    + "</p><script>function load(id){document.getElementById('title').setAttribute('data-id',id);}</script>");
        });
        Api.register("ttl/paper/count", r -> {
            JsonObject o = Api.ok();
            int up = 0, comp = 0;
            for (JsonObject p : Store.all("engPapers", "ownerId", r.s("operatorId"))) if ("2".equals(s(p, "type"))) comp++; else up++;
            o.addProperty("uploadCount", up);
            o.addProperty("composedCount", comp);
            return o;
        });
        Api.register("wocard/getCityAndCounty", r -> {
            JsonObject o = Api.ok();
            o.add("areaList", Store.list("wocardAreas"));
            return o;
        });
        Api.register("wocard/apply", r -> {
            if (r.s("contacter").isEmpty() || r.s("contactMobile").isEmpty()) return Api.error("请填写联系人和电话");
            if (!r.s("contactMobile").matches("1\\d{10}")) return Api.error("手机号码格式不正确");
            JsonObject a = new JsonObject();
            for (String k : new String[]{"roleId", "roleType", "contacter", "contactMobile", "contactAddress", "cardType", "cityId", "countyId"}) a.addProperty(k, r.s(k));
            a.addProperty("createTime", Store.now());
            Store.add("wocardApplications", a);
            JsonObject o = Api.ok();
            o.addProperty("state", "申请已提交");
            return o;
        });
        Api.register("payCenter/getProductPriceInfo", r -> {   // the product's prices (products list); paying stays with the payment centre
            String pid = r.s("productId").isEmpty() || "5".equals(r.s("productId")) ? "0" : r.s("productId");   // 5 is the app's PRODUCT_ID_ENGTTL: the English product (orders use 0)
            JsonObject product = Store.find("products", "productId", pid), o = Api.ok();
            if (product == null) return Api.error("该产品不存在");
            JsonArray prices = new JsonArray();
            String[][] terms = {{"1", "一个月"}, {"6", "半年"}, {"12", "一年"}};
            for (String[] t : terms) {
                JsonObject p = new JsonObject();
                p.addProperty("indate", t[0]);
                p.addProperty("indateMessage", t[1]);
                p.addProperty("price", monthsPrice(product, t[0]));
                p.addProperty("realPrice", monthsPrice(product, t[0]));
                p.addProperty("couponText", "");
                p.addProperty("containFunctionText", s(product, "name"));
                p.addProperty("showText", s(product, "name"));
                prices.add(p);
            }
            o.add("priceList", prices);
            o.add("NotUnicomHNPriceList", prices);   // the camera order screens read these (isUnicomHN picks one)
            o.add("UnicomHNPriceList", prices);
            o.addProperty("isUnicomHN", "0");
            o.addProperty("showText", s(product, "name"));
            o.addProperty("payMethod", "1,2");
            o.addProperty("orderMessage", "");
            return o;
        });
    }

    /** The price of a product's months (its price is a month's; no months: one). */
    static String monthsPrice(JsonObject product, String months) {
        double unit = s(product, "price").isEmpty() ? 0 : Double.parseDouble(s(product, "price"));
        return String.format("%.2f", unit * (months.isEmpty() ? 1 : Integer.parseInt(months)));
    }

    /** Lessons of WebActivity's pages: a section's sentences, its parsing, its listening questions. */
    static void registerLessons() {
        Api.register("lesson/lessonBodyContent", r -> {
            JsonObject sec = Store.find("engSections", "id", r.s("sid"));
            if (sec == null) return Api.error("该课文不存在");
            JsonArray sentences = new JsonArray();
            for (String en : s(sec, "content").split("(?<=[.!?])\\s+")) {
                if (en.trim().isEmpty()) continue;
                JsonObject x = new JsonObject();
                x.addProperty("en", en.trim());
                String cn = "";
                for (JsonObject w : Store.all("words", "unitId", s(sec, "unitid"))) if (en.trim().equals(s(w, "example"))) cn = s(w, "exampleCn");
                x.addProperty("cn", cn);
                x.addProperty("voice", "text/" + s(sec, "id") + "_" + sentences.size() + ".mp3");
                sentences.add(x);
            }
            JsonObject o = Api.ok();
            o.addProperty("sectionId", s(sec, "id"));
            o.addProperty("sectionName", s(sec, "section"));
            o.add("sentences", sentences);
            for (String k : new String[]{"parsingId", "targetId", "listenId"}) o.addProperty(k, s(sec, "id"));
            return o;
        });
        Api.register("homework/queryLessonHomeWork", r -> {   // the texts of the unit to choose from; the current one ticked
            JsonObject unit = Store.find("engUnits", "id", r.s("uid")), o = Api.ok();
            if (unit == null) return Api.error("该单元不存在");
            JsonArray items = new JsonArray();
            for (JsonObject sec : Store.all("engSections", "unitid", s(unit, "id"))) {
                JsonObject it = new JsonObject();
                it.addProperty("id", s(sec, "id"));
                it.addProperty("section", s(sec, "section"));
                it.addProperty("content", s(sec, "content"));
                it.addProperty("current", s(sec, "id").equals(r.s("sid")));
                items.add(it);
            }
            o.addProperty("title", s(unit, "name") + " " + s(unit, "title"));
            o.add("items", items);
            return o;
        });
        Api.register("lessonManager/toShowLessonParsing", r -> {
            JsonObject sec = Store.find("engSections", "id", r.s("conid"));
            if (sec == null) return Api.error("该课文不存在");
            StringBuilder b = new StringBuilder(s(sec, "content")).append(" 本课单词：");
            for (JsonObject w : Store.all("words", "unitId", s(sec, "unitid"))) b.append(s(w, "word")).append(" ").append(s(w, "meaning")).append("；");
            JsonObject o = Api.ok();
            o.addProperty("title", s(sec, "section"));
            o.addProperty("content", b.toString());
            return o;
        });
        Api.register("lesson/listenBodyContent", r -> {
            JsonObject sec = Store.find("engSections", "id", r.s("tid"));
            if (sec == null) return Api.error("该课文不存在");
            List<JsonObject> words = Store.all("words", "unitId", s(sec, "unitid"));
            JsonArray qs = new JsonArray();
            for (JsonObject w : words) {
                JsonObject q = new JsonObject();
                q.addProperty("voice", "word/" + s(w, "word") + ".mp3");
                q.addProperty("answer", s(w, "meaning"));
                q.add("options", Store.GSON.toJsonTree(meaningOptions(s(w, "meaning"), words)));
                qs.add(q);
            }
            JsonObject o = Api.ok();
            o.addProperty("title", s(sec, "section") + " 听力练习");
            o.add("questions", qs);
            return o;
        });
    }

    /**
     * The example words a phonics test asks, as words (id, word, meaning): type 1 the alphabet's, 2 every letter's sounds', 3 letter
     * pid's, 4 every phoneme's, 5 phoneme pid's; pid "": of every letter or phoneme; type "": all of them.
     */
    static List<JsonObject> soundWords(String type, String pid) {
        List<JsonObject> l = new ArrayList<>();
        if (type.isEmpty() || "1".equals(type))
            for (JsonObject a : Store.all("engAlphabetWords", null, null)) l.add(quizWord("A" + s(a, "id"), s(a, "upperword"), s(a, "wordtransl")));
        if (type.isEmpty() || "2".equals(type) || "3".equals(type))
            for (JsonObject g : Store.all("engLetterGroups", null, null))
                for (JsonElement le : g.getAsJsonArray("letters"))
                    if (!"3".equals(type) || pid.isEmpty() || s(le.getAsJsonObject(), "letterId").equals(pid))
                        for (JsonElement pe : le.getAsJsonObject().getAsJsonArray("pronounces"))
                            for (JsonElement we : pe.getAsJsonObject().getAsJsonArray("words"))
                                l.add(quizWord("L" + s(pe.getAsJsonObject(), "pronounceId") + "_" + s(we.getAsJsonObject(), "id"), s(we.getAsJsonObject(), "content"), s(we.getAsJsonObject(), "explain")));
        if (type.isEmpty() || "4".equals(type) || "5".equals(type))
            for (JsonObject p : Store.all("engPhonemes", null, null))
                if (!"5".equals(type) || pid.isEmpty() || s(p, "phonemeId").equals(pid))
                    for (JsonElement we : p.getAsJsonArray("words"))
                        l.add(quizWord("P" + s(p, "phonemeId") + "_" + s(we.getAsJsonObject(), "id"), s(we.getAsJsonObject(), "content"), s(we.getAsJsonObject(), "explain")));
        return l;
    }
    static JsonObject quizWord(String id, String word, String meaning) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("word", word);
        o.addProperty("meaning", meaning);
        return o;
    }
    /** A test page: each word with its meaning to choose among the meanings of pool; answers are posted to ttl/record/submit. */
    static String quizPage(String oid, String exam, String title, List<JsonObject> words, List<JsonObject> pool) {
        StringBuilder b = new StringBuilder("<h3>" + esc(title) + "</h3><form method=\"post\" action=\"../record/submit.do\">");
        b.append("<input type=\"hidden\" name=\"pid\" value=\"").append(esc(exam)).append("\">");
        b.append("<input type=\"hidden\" name=\"oid\" value=\"").append(esc(oid)).append("\"><input type=\"hidden\" name=\"title\" value=\"").append(esc(title)).append("\">");
        for (JsonObject w : words) b.append("<p>").append(esc(s(w, "word"))).append("</p>").append(choices("q" + s(w, "id"), s(w, "meaning"), pool));
        return b.append("<button>提交</button></form>").toString();
    }
    /** The right meaning and up to two other meanings of the words, sorted: the choices of a question. */
    static List<String> meaningOptions(String right, List<JsonObject> words) {
        List<String> opts = new ArrayList<>();
        opts.add(right);
        for (JsonObject w : words) if (opts.size() < 3 && !opts.contains(s(w, "meaning"))) opts.add(s(w, "meaning"));
        Collections.sort(opts);
        return opts;
    }
    static String choices(String name, String right, List<JsonObject> words) {
        StringBuilder b = new StringBuilder();
        for (String o : meaningOptions(right, words)) b.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(esc(o)).append("\">").append(esc(o)).append("</label> ");
        return b.toString();
    }
    static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&#39;"); }
    static List<JsonObject> page(List<JsonObject> l, String from, String size) {
        int a = from.isEmpty() ? 0 : Integer.parseInt(from), n = size.isEmpty() ? 20 : Integer.parseInt(size);
        return l.subList(Math.min(a, l.size()), Math.min(a + n, l.size()));
    }

    // ---- textbook ----

    /** The whole English dictionary for the role's local database, with its chosen version/grade/term. */
    static JsonObject dictVerUnits(Api.Req r) {
        JsonObject role = r.role();
        if (role == null) return Api.error("角色不存在");
        JsonObject set = setting(role, false), o = Api.ok();
        for (String k : new String[]{"version", "grade", "term", "issms"}) o.addProperty(k, set == null || s(set, k).isEmpty() ? "0" : s(set, k));
        JsonArray values = new JsonArray();
        values.add(one("Eng_Dict_Items", Store.list("engDictItems")));
        values.add(one("Eng_Version_Grade", Store.list("engVersionGrades")));
        values.add(one("Eng_Unit", Store.list("engUnits")));
        o.add("values", values);
        return o;
    }

    /** The six word tables of a unit, made from the words list (exam choices come from the other words of the unit). */
    static JsonObject wordTables(String unitId) {
        List<JsonObject> words = Store.all("words", "unitId", unitId);
        JsonArray w = new JsonArray(), exams = new JsonArray(), examples = new JsonArray(), memories = new JsonArray();
        int n = 0;
        for (JsonObject x : words) {
            n++;
            JsonObject e = new JsonObject();
            e.addProperty("id", s(x, "id"));
            e.addProperty("unitId", unitId);
            e.addProperty("wordName", s(x, "word"));
            e.addProperty("wordMark", s(x, "phonetic"));
            e.addProperty("wordExplain", s(x, "meaning"));
            e.addProperty("wordSound", s(x, "word"));
            e.addProperty("explainSound", s(x, "word") + "_cn");
            e.addProperty("voiceCode", s(x, "word"));
            e.addProperty("path", "word");
            e.addProperty("sortNum", n);
            e.addProperty("state", 1);
            e.addProperty("isWord", "1");
            e.addProperty("isMemory", s(x, "memory").isEmpty() ? "0" : "1");
            if (!s(x, "memory").isEmpty()) {         // the memory method, joined to the word by its name
                JsonObject m = new JsonObject();
                m.addProperty("id", s(x, "id"));
                m.addProperty("wordName", s(x, "word"));
                m.addProperty("wordMark", s(x, "phonetic"));
                m.addProperty("cnMethod", s(x, "memory"));
                memories.add(m);
            }
            e.addProperty("isSplit", "0");
            w.add(e);
            for (int type = 1; type <= 2; type++) exams.add(exam(x, words, type, n));
            if (!s(x, "example").isEmpty()) {
                JsonObject ex = new JsonObject();
                ex.addProperty("id", s(x, "id"));
                ex.addProperty("unitId", unitId);
                ex.addProperty("wordId", s(x, "id"));
                ex.addProperty("wordName", s(x, "word"));
                ex.addProperty("voice", 1);
                ex.addProperty("voiceCode", s(x, "word") + "_ex");
                ex.addProperty("state", 1);
                ex.addProperty("path", "example");
                ex.addProperty("enContent", s(x, "example"));
                ex.addProperty("cnContent", s(x, "exampleCn"));
                examples.add(ex);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Eng_WORD", w);
        o.add("Eng_WORDEXAM", exams);
        o.add("Eng_WORDMEMORY", memories);
        o.add("Eng_WORDMEMORY_SPLIT", new JsonArray());
        o.add("Eng_WORDEXAMPLE", examples);
        o.add("Eng_WORD_PHONEME", new JsonArray());
        return o;
    }

    /** Type 1: the meaning is asked, choices are words; type 2: the word is asked, choices are meanings. The right one sits at A, B or C by turn. */
    private static JsonObject exam(JsonObject word, List<JsonObject> unitWords, int type, int n) {
        String key = type == 1 ? "word" : "meaning";
        List<String> wrong = new ArrayList<>();
        for (JsonObject o : unitWords) if (o != word && wrong.size() < 2) wrong.add(s(o, key));
        while (wrong.size() < 2) wrong.add("—");
        int right = n % 3;
        String[] abc = new String[3];
        for (int i = 0, j = 0; i < 3; i++) abc[i] = i == right ? s(word, key) : wrong.get(j++);
        JsonObject e = new JsonObject();
        e.addProperty("id", Integer.parseInt(s(word, "id")) * 10 + type);
        e.addProperty("unitid", s(word, "unitId"));
        e.addProperty("wordid", s(word, "id"));
        e.addProperty("a", abc[0]);
        e.addProperty("b", abc[1]);
        e.addProperty("c", abc[2]);
        e.addProperty("d", "");
        e.addProperty("answer", String.valueOf("ABC".charAt(right)));
        e.addProperty("state", 1);
        e.addProperty("test", type == 1 ? s(word, "meaning") : s(word, "word"));
        e.addProperty("type", type);
        return e;
    }

    /** The role's English setting (engSettings by roleId and roleType); with create, a new empty one. */
    static JsonObject setting(JsonObject role, boolean create) {
        for (JsonObject o : Store.all("engSettings", "roleId", s(role, "roleId")))
            if (s(o, "roleType").equals(s(role, "roleType"))) return o;
        if (!create) return null;
        JsonObject o = new JsonObject();
        o.addProperty("roleId", s(role, "roleId"));
        o.addProperty("roleType", s(role, "roleType"));
        o.addProperty("issms", "0");
        return Store.add("engSettings", o);
    }

    // ---- the English order ----

    /** The role's paid order of product 0 (English practice) that ends last, else null. */
    static JsonObject paidOrder(JsonObject role) {
        JsonObject last = null;
        for (JsonObject ord : Store.all("orders", "roleId", s(role, "roleId")))
            if ("0".equals(s(ord, "productId")) && "1".equals(s(ord, "payStatus")) && (last == null || expireTime(ord).compareTo(expireTime(last)) > 0)) last = ord;
        return last;
    }
    static boolean isOrder(JsonObject role) { return paidOrder(role) != null && expireTime(paidOrder(role)).compareTo(Store.now()) > 0; }
    /** The order's end: its expireTime, else payTime plus the months bought (extra indate, default 1). */
    static String expireTime(JsonObject ord) {
        if (!s(ord, "expireTime").isEmpty()) return s(ord, "expireTime");
        JsonObject extra = ord.has("extra") && ord.get("extra").isJsonObject() ? ord.getAsJsonObject("extra") : new JsonObject();
        int months = s(extra, "indate").matches("\\d+") ? Integer.parseInt(s(extra, "indate")) : 1;
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(s(ord, "payTime").isEmpty() ? Store.now() : s(ord, "payTime")));
            c.add(Calendar.MONTH, months);
            return f.format(c.getTime());
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    // ---- helpers ----

    static JsonObject one(String key, JsonElement v) { JsonObject o = new JsonObject(); o.add(key, v); return o; }
    static JsonArray array(List<JsonObject> l) { JsonArray a = new JsonArray(); l.forEach(a::add); return a; }
    /** The reply as the app's DES scheme sends it: DES/CBC/PKCS5, the app's key also the IV, Base64 of the JSON text. */
    static JsonObject des(JsonObject reply) {
        try {
            byte[] key = "CHANGEME".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES").generateSecret(new javax.crypto.spec.DESKeySpec(key)), new javax.crypto.spec.IvParameterSpec(key));
            JsonObject o = new JsonObject();
            o.addProperty("_raw", java.util.Base64.getEncoder().encodeToString(c.doFinal(reply.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8))));
            o.addProperty("_type", "text/plain");
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    /** A reply whose body is this JSON text as it is (Http sends _raw verbatim). */
    static JsonObject raw(JsonElement body) { JsonObject o = new JsonObject(); o.addProperty("_raw", Store.GSON.toJson(body)); return o; }
    static JsonObject html(String body) {
        JsonObject o = new JsonObject();
        o.addProperty("_raw", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>");
        o.addProperty("_type", "text/html; charset=utf-8");
        return o;
    }
}
