// Backend stand-in (a stand-in for the school's server): media: fine courses (lesson*), audio programmes (edu*),
// campus cameras (camera/*, the camera service's /api/*), the micro-education feed (/api/post/newest).
package standin;

import com.google.gson.*;
import java.util.*;
import static standin.Store.s;
import static standin.ServicesApis.obj;
import static standin.ServicesApis.page;

/**
 * Store: courseDicts, courses {id, title, ..., videos[]} (isPay per role: a lessonPurchases row or a paid order of
 * product 5), lessonPurchases, lessonFavorites, lessonComments, lessonProgress {roleId, groupId, lessonId, percentage, time: a row a lesson}, eduDicts, mediaGroups {.., videos[]},
 * eduProgress, cameras {id, schoolId, classId, sn, manufacturer 0|1, liveUrl, ...}, cameraComments, cameraTemplates,
 * cameraLikes, cameraFeedbacks, flowerGifts, cameraTrials {roleId, startTime} (a school's cameraTrialMinutes from a parent's first
 * look), areas {id, name, parentId, areaType}, microEduPosts.
 * VIP: a role's (or its account's) "isVip" "1". Nothing is bought here: a course is the role's only when it is
 * free, claimed free (VIP price 0) or a test marked its order paid.
 */
final class MediaApis {
    static void register() {
        // ---- fine courses ----
        Api.register("lessonvip/isVip", r -> {
            JsonObject o = Api.ok(), role = r.role();
            if (role == null) return Api.error("角色不存在");
            o.addProperty("isVip", isVip(role) ? "1" : "0");
            return o;
        });
        Api.register("lessongroup/getDicts", r -> Store.merge(Store.obj("courseDicts"), Api.ok()));
        Api.register("lessongroup/findRecommendList", r -> {
            JsonObject role = r.role(), o = recommendList(Store.all("courses", null, null), c -> courseView(c, role), "courseDicts", true), last = null;
            for (JsonObject p : Store.all("lessonProgress", "roleId", s(role, "roleId"))) {   // the course of the lesson studied last (上次学到)
                JsonObject c = Store.find("courses", "id", s(p, "groupId"));
                if (c != null) last = c;
            }
            if (last != null) o.add("lastLessonInfo", myCourse(role, last));
            return o;
        });
        Api.register("lessongroup/findGroupList", r -> {   // filters: course, grade, subject, difficulty, isPay ("" or "0": any)
            JsonObject role = r.role(), o = Api.ok();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : Store.all("courses", null, null)) {
                if (!any(r.s("course")) && !r.s("course").equals(s(c, "course"))) continue;
                if (!any(r.s("grade")) && !r.s("grade").equals(s(c, "grade"))) continue;
                if (!any(r.s("subject")) && !r.s("subject").equals(s(c, "subject"))) continue;
                if (!any(r.s("difficulty")) && !r.s("difficulty").equals(s(c, "difficulty"))) continue;
                if (!any(r.s("isPay")) && !r.s("isPay").equals(owns(role, s(c, "id"), "0") ? "1" : "2")) continue;
                list.add(courseView(c, role));
            }
            JsonArray a = new JsonArray();
            page(list, r).forEach(a::add);
            o.add("groupList", a);
            return o;
        });
        Api.register("lessongroup/getDetail", r -> {
            JsonObject c = Store.find("courses", "id", r.s("groupId"));
            if (c == null) return Api.error("课程不存在");
            JsonObject o = Api.ok();
            o.add("group", courseView(c, r.role()));
            return o;
        });
        Api.register("lessonpurchase/addFreeLesson", r -> {   // only a free course, or one a VIP gets for 0
            JsonObject role = r.role(), c = Store.find("courses", "id", r.s("groupId"));
            if (role == null || c == null) return Api.error("课程不存在");
            boolean free = "1".equals(s(c, "isFree")) || isVip(role) && "0".equals(price(s(c, "vipPrice")));
            if (!free) return Api.error("该课程需购买");
            if (!owns(role, s(c, "id"), "0")) Store.add("lessonPurchases", obj("roleId", s(role, "roleId"), "roleType", s(role, "roleType"), "groupId", s(c, "id"), "lessonId", "0"));
            JsonObject o = Api.ok();
            o.addProperty("state", "获取成功");
            return o;
        });
        Api.register("lessonpurchase/findList", r -> {
            JsonObject role = r.role(), o = Api.ok();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : Store.all("courses", null, null)) {
                if (role == null || !owns(role, s(c, "id"), null)) continue;
                list.add(myCourse(role, c));
            }
            JsonArray a = new JsonArray();
            page(list, r).forEach(a::add);
            o.add("lessonList", a);
            return o;
        });
        Api.register("lessonfavorite/operFavorite", r -> {      // operType 1 add, 2 remove
            JsonObject role = r.role();
            if (role == null) return Api.error("角色不存在");
            String lesson = r.s("lessonId").isEmpty() ? "0" : r.s("lessonId");
            for (JsonObject f : Store.all("lessonFavorites", "roleId", s(role, "roleId")))
                if (s(f, "groupId").equals(r.s("groupId")) && s(f, "lessonId").equals(lesson)) Store.list("lessonFavorites").remove(f);
            if ("1".equals(r.s("operType"))) Store.add("lessonFavorites", obj("roleId", s(role, "roleId"), "groupId", r.s("groupId"), "lessonId", lesson));
            return Api.ok();
        });
        Api.register("lessonfavorite/findList", r -> {
            JsonObject role = r.role(), o = Api.ok();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : Store.all("lessonFavorites", "roleId", role == null ? "" : s(role, "roleId"))) {
                JsonObject c = Store.find("courses", "id", s(f, "groupId"));
                if (c == null) continue;
                JsonObject v = video(c, s(f, "lessonId"));
                list.add(obj("id", s(f, "id"), "lessonGroupId", s(c, "id"), "lessonId", s(f, "lessonId"), "isGroup", v == null ? "1" : "0",
                        "groupTitle", s(c, "title"), "videoTitle", s(v, "title"), "bannerSmall", s(c, "bannerSmall"), "bannerCover", s(c, "bannerCover"),
                        "subject", s(c, "subject"), "teacherName", s(c, "teacherName"), "difficultyName", s(c, "difficultyName"),
                        "lessonCount", String.valueOf(c.has("videos") ? c.getAsJsonArray("videos").size() : 0), "scanCount", s(c, "scanCount"),
                        "originalPrice", s(c, "originalPrice"), "discountedPrice", s(c, "discountedPrice"), "vipPrice", s(c, "vipPrice"), "isFree", s(c, "isFree")));
            }
            JsonArray a = new JsonArray();
            page(list, r).forEach(a::add);
            o.add("favoritesList", a);
            return o;
        });
        Api.register("lessonComment/get", r -> {
            List<JsonObject> tops = new ArrayList<>();
            for (JsonObject c : Store.all("lessonComments", "groupId", r.s("lessonGroupId"))) if ("0".equals(s(c, "parentId"))) tops.add(c);
            Collections.reverse(tops);
            JsonArray a = new JsonArray();
            for (JsonObject c : page(tops, r)) {
                JsonObject v = c.deepCopy();
                JsonArray sub = new JsonArray();
                for (JsonObject x : Store.all("lessonComments", "parentId", s(c, "id"))) sub.add(x);
                v.add("subList", sub);
                a.add(v);
            }
            JsonObject o = Api.ok();
            o.add("commentList", a);
            o.addProperty("commentCount", tops.size() + "条");   // the app cuts off the unit
            return o;
        });
        Api.register("lessonComment/submit", r -> {
            JsonObject role = r.role();
            if (role == null) return Api.error("角色不存在");
            if (r.s("content").trim().isEmpty()) return Api.error("请输入留言内容");
            JsonObject acc = Store.account(s(role, "accountId")), parent = Store.find("lessonComments", "id", r.s("parentId"));
            String parentId = parent == null ? "0" : s(parent, "id");
            JsonObject c = Store.add("lessonComments", obj("groupId", r.s("lessonGroupId"), "parentId", parentId, "accountId", s(acc, "accountId"),
                    "poster", s(role, "name"), "head", s(acc, "head"), "mobile", s(acc, "phone"), "content", r.s("content"), "postTime", Store.now(),
                    "receiver", s(parent, "poster"), "receiverMobile", s(parent, "mobile")));
            JsonObject o = Api.ok();
            o.addProperty("state", "留言成功");
            o.addProperty("id", s(c, "id"));
            o.addProperty("parentId", parentId);
            return o;
        });
        Api.register("lessonComment/delete", r -> {          // only the poster deletes
            JsonObject c = Store.find("lessonComments", "id", r.s("commentId"));
            if (c == null) return Api.error("留言不存在");
            if (!s(c, "mobile").equals(r.s("mobile"))) return Api.error("只能删除自己的留言");
            Store.remove("lessonComments", "parentId", s(c, "id"));
            Store.remove("lessonComments", "id", s(c, "id"));
            JsonObject o = Api.ok();
            o.addProperty("state", "删除成功");
            return o;
        });
        Api.register("lessonprogress/addOrUpdate", r -> saveProgress(r, "lessonProgress"));
        Api.register("lessonvideo/updateScanCount", r -> scan("courses", r.s("groupId"), r.s("videoId").isEmpty() ? r.s("lessonId") : r.s("videoId")));

        // ---- audio programmes ----
        Api.register("edugroup/getDicts", r -> Store.merge(Store.obj("eduDicts"), Api.ok()));
        Api.register("edugroup/findRecommendList", r -> recommendList(Store.all("mediaGroups", null, null), g -> g, "eduDicts", false));
        Api.register("edugroup/findGroupList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : Store.all("mediaGroups", null, null)) if (any(r.s("course")) || r.s("course").equals(s(g, "course"))) list.add(g);
            JsonArray a = new JsonArray();
            page(list, r).forEach(a::add);
            JsonObject o = Api.ok();
            o.add("groupList", a);
            return o;
        });
        Api.register("edugroup/getDetail", r -> {
            JsonObject g = Store.find("mediaGroups", "id", r.s("groupId"));
            if (g == null) return Api.error("节目不存在");
            JsonObject v = g.deepCopy(), role = r.role();
            for (JsonElement e : v.has("videos") ? v.getAsJsonArray("videos") : new JsonArray()) {   // the role's progress in each episode
                JsonObject x = e.getAsJsonObject(), p = null;
                for (JsonObject q : Store.all("eduProgress", "roleId", s(role, "roleId"))) if (s(q, "lessonId").equals(s(x, "id"))) p = q;
                x.addProperty("lessonGroupId", s(g, "id"));
                x.addProperty("percentage", p == null || s(p, "percentage").isEmpty() ? "0" : String.valueOf((int) ServicesApis.num(s(p, "percentage"))));
                x.addProperty("isStudy", p == null ? "0" : "1");
            }
            JsonObject o = Api.ok();
            o.addProperty("group", v.toString());     // DorvoVoDetailActivity reads "group" as a string of JSON
            return o;
        });
        Api.register("eduprogress/addOrUpdate", r -> saveProgress(r, "eduProgress"));
        Api.register("eduvideo/updateScanCount", r -> scan("mediaGroups", r.s("groupId"), r.s("videoId")));
        Api.register("FMPraise/add", r -> {                  // one praise a role and programme
            JsonObject role = r.role(), g = Store.find("mediaGroups", "id", !r.s("lessonGroupId").isEmpty() ? r.s("lessonGroupId") : r.s("groupId").isEmpty() ? r.s("id") : r.s("groupId"));
            if (role == null || g == null) return Api.error("节目不存在");
            for (JsonObject p : Store.all("praises", "roleId", s(role, "roleId")))
                if (s(p, "groupId").equals(s(g, "id"))) return Api.error("您已经赞过了");
            Store.add("praises", obj("roleId", s(role, "roleId"), "groupId", s(g, "id")));
            g.addProperty("praiseCount", String.valueOf((int) ServicesApis.num(s(g, "praiseCount")) + 1));
            JsonObject o = Api.ok();
            o.addProperty("praiseCount", s(g, "praiseCount"));
            o.addProperty("state", "点赞成功");
            return o;
        });

        // ---- campus cameras ----
        Api.register("camera/checkRole", r -> {             // which camera page the role gets: bureau (isMoe), school manager (isAdmin) or its classes
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            JsonObject school = Store.school(s(role, "schoolId"));
            o.addProperty("isMoe", "1".equals(s(role, "isMoe")) ? "1" : "0");
            o.addProperty("isAdmin", "1".equals(s(role, "roleType")) && "1".equals(s(role, "adminRole")) ? "1" : "0");
            o.addProperty("schoolId", s(role, "schoolId"));
            o.addProperty("schoolName", school == null ? s(role, "bureauName") : s(school, "name"));   // a bureau has no school: its own name
            o.addProperty("areaIds", s(role, "areaIds").isEmpty() ? s(school, "areaId") : s(role, "areaIds"));
            o.addProperty("isShowArea", "1".equals(s(role, "isMoe")) ? "1" : "0");
            o.addProperty("areaType", "1");
            o.addProperty("child", "1");
            o.addProperty("eduIsTalk", "0");
            o.addProperty("eduIsPlayBack", "1");
            o.addProperty("isNewVersion", "1".equals(s(school, "cameraNewVersion")) ? "1" : "0");   // the school's cameras are on the newer, ordered service
            return o;
        });
        Api.register("camera/checkIsCameraOrderAtEntry", r -> {   // the newer service: a paid order of the live service (product 7) in its months, else the trial's minutes left
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            boolean ordered = liveOrdered(role);
            o.addProperty("isOrder", ordered ? "1" : "0");
            o.addProperty("leftMinute", ordered ? "-1" : String.valueOf(Math.max(0, (trialSecondsLeft(role) + 59) / 60)));
            o.addProperty("state", "");
            return o;
        });
        Api.register("camera/video/find", r -> {           // competition stage videos (activities' groups' stages with a video)
            JsonArray a = new JsonArray();
            for (JsonObject ac : Store.all("activities", null, null))
                for (JsonElement g : ac.has("groups") ? ac.getAsJsonArray("groups") : new JsonArray())
                    if (r.s("groupId").isEmpty() || "0".equals(r.s("groupId")) || r.s("groupId").equals(s(g.getAsJsonObject(), "id")))
                        for (JsonElement st : g.getAsJsonObject().has("stages") ? g.getAsJsonObject().getAsJsonArray("stages") : new JsonArray()) {
                            JsonObject x = st.getAsJsonObject();
                            if (ServicesApis.num(s(x, "videoId")) == 0) continue;
                            a.add(obj("id", (int) ServicesApis.num(s(x, "videoId")), "title", s(x, "name"), "url", s(x, "videoUrl"), "isShowNew", 0, "isShowTest", 1,
                                    "activityId", (int) ServicesApis.num(s(ac, "id")), "stageId", (int) ServicesApis.num(s(x, "id")), "topicId", (int) ServicesApis.num(s(x, "topicId"))));
                        }
            JsonObject o = Api.ok();
            o.add("videos", a);
            return o;
        });
        Api.register("camera/video/visit", r -> {          // a stage video plays for its competition's managers, and for its entrants once the stage has started
            JsonObject role = r.role(), o = Api.ok();
            String closed = "视频不存在";
            for (JsonObject ac : Store.all("activities", null, null))
                for (JsonElement g : ac.has("groups") ? ac.getAsJsonArray("groups") : new JsonArray())
                    for (JsonElement st : g.getAsJsonObject().has("stages") ? g.getAsJsonObject().getAsJsonArray("stages") : new JsonArray())
                        if (ServicesApis.num(s(st.getAsJsonObject(), "videoId")) != 0 && ServicesApis.num(s(st.getAsJsonObject(), "videoId")) == ServicesApis.num(r.s("videoId")))
                            closed = stageClosed(ac, st.getAsJsonObject(), role);
            if (closed.isEmpty()) Store.add("videoVisits", obj("operatorId", r.s("operatorId"), "videoId", r.s("videoId")));
            o.addProperty("state", closed);
            o.addProperty("isCanOpen", closed.isEmpty() ? "1" : "0");
            return o;
        });
        Api.register("activity/attendFromVideo", r -> {     // a stage video's 开始答题: open as camera/video/visit opens the video; its managers open the stage's topic
            JsonObject ac = Store.find("activities", "id", r.s("activityId")), role = r.role(), st = null, o = Api.ok();
            if (ac != null) for (JsonObject x : ClassLifeApis.stages(ac)) if (s(x, "id").equals(r.s("stageId"))) st = x;
            String closed = ac == null ? "活动不存在" : st == null ? "该环节不存在" : stageClosed(ac, st, role);
            o.addProperty("state", closed);
            o.addProperty("isOpen", closed.isEmpty() ? "1" : "0");
            o.addProperty("isManager", ac != null && ClassLifeApis.manager(ac, role) ? "1" : "0");
            o.addProperty("isShowOrderOption", "0");
            return o;
        });
        Api.register("camera/findCameraList", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            JsonArray a = new JsonArray();
            for (JsonObject c : Store.all("cameras", "schoolId", s(role, "schoolId")))
                if (!c.has("classId") || Store.strings(role, "classIds").contains(s(c, "classId"))) a.add(cameraView(c));
            // the viewing time left (0 tells the app: no end): a parent on the school's trial has the trial's seconds (at least 1:
            // a used trial ends the view at once), an open window (openTime "HH:mm-HH:mm" of a listed camera) ends at its end;
            // the tip is of the one ending first
            long trial = "2".equals(s(role, "roleType")) && !liveOrdered(role) && trialSecondsLeft(role) >= 0 ? Math.max(1, trialSecondsLeft(role)) : -1, window = -1;
            String now = Store.now().substring(11, 16);
            for (JsonElement c : a) {
                String[] t = s(c.getAsJsonObject(), "openTime").split("-");
                if (t.length == 2 && t[0].compareTo(now) <= 0 && now.compareTo(t[1]) < 0)
                    window = Math.max(window, (time(Store.now().substring(0, 11) + t[1] + ":00") - System.currentTimeMillis()) / 1000);
            }
            boolean trialFirst = trial > 0 && (window < 0 || trial < window);
            o.add("cameraList", a);
            o.addProperty("overSecond", trialFirst ? trial : Math.max(window, 0));
            o.addProperty("overTip", trialFirst ? "试看时间已结束，请订购后观看" : window >= 0 ? "摄像头当前时段播放已结束" : "");
            o.addProperty("isAdmin", "1".equals(s(role, "adminRole")) ? "1" : "0");
            return o;
        });
        Api.register("camera/findSchoolCameras", r -> {
            JsonObject school = Store.school(r.s("schoolId")), o = Api.ok();
            if (school == null) return Api.error("学校不存在");
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject c : Store.all("cameras", "schoolId", s(school, "id"))) {
                JsonObject cls = Store.cls(s(c, "classId"));
                groups.computeIfAbsent(cls == null ? "校园" : s(cls, "grade"), k -> new JsonArray()).add(cameraView(c));
            }
            JsonArray g = new JsonArray();
            groups.forEach((name, cams) -> { JsonObject x = obj("name", name); x.add("cameraBeanList", cams); g.add(x); });
            o.add("groups", g);
            o.add("banners", banners(Collections.singletonList(school)));
            return o;
        });
        Api.register("camera/findAreaSchools", r -> {
            JsonObject o = Api.ok();
            List<String> areas = areaAndBelow(r.s("areaId"));
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            List<JsonObject> schools = new ArrayList<>();
            for (JsonObject sc : Store.all("schools", null, null)) {
                List<JsonObject> cams = Store.all("cameras", "schoolId", s(sc, "id"));
                if (!areas.contains(s(sc, "areaId")) || cams.isEmpty()) continue;   // the area's schools that have a camera
                schools.add(sc);
                JsonObject first = cams.get(0);
                groups.computeIfAbsent(s(Store.find("areas", "id", s(sc, "areaId")), "name"), k -> new JsonArray())
                        .add(obj("schoolId", s(sc, "id"), "schoolName", s(sc, "name"), "sn", s(first, "sn"), "manufacturer", (int) ServicesApis.num(s(first, "manufacturer")),
                                "thumbnail", s(first, "thumbnail"), "online", "1".equals(s(first, "online"))));
            }
            JsonArray g = new JsonArray();
            groups.forEach((name, list) -> { JsonObject x = obj("name", name); x.add("ministryCameraBeen", list); g.add(x); });
            o.add("groups", g);
            o.add("banners", banners(schools));
            return o;
        });
        Api.register("camera/findArea", r -> {              // the area tree under areaId (or areaIds), for Gson SubAreas
            String root = r.s("areaId").isEmpty() ? r.s("areaIds") : r.s("areaId");
            JsonArray a = new JsonArray();
            boolean withAll = r.s("areaId").isEmpty();   // the newer call (areaIds) lists "不限" (the whole parent) first at each level
            for (JsonObject ar : Store.all("areas", "parentId", root)) a.add(areaTree(ar, withAll));
            if (withAll) a = withAll(a, String.join(",", areaAndBelow(root)));
            JsonObject o = Api.ok();
            o.add("areas", a);
            return o;
        });
        Api.register("camera/notice/find", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject n : Store.all("cameraNotices", "schoolId", r.s("schoolId"))) a.add(obj("id", (int) ServicesApis.num(s(n, "id")), "content", s(n, "content")));
            JsonObject o = Api.ok();
            o.add("notices", a);
            return o;
        });
        Api.register("camera/comment/find", r -> {
            List<JsonObject> list = Store.all("cameraComments", "cameraId", r.s("cameraId"));
            Collections.reverse(list);
            JsonArray a = new JsonArray();
            for (JsonObject c : page(list, r)) {
                JsonObject v = c.deepCopy();
                v.addProperty("id", (int) ServicesApis.num(s(c, "id")));
                a.add(v);
            }
            JsonObject o = Api.ok();
            o.add("comments", a);
            return o;
        });
        Api.register("camera/comment/template", r -> {
            JsonObject o = Api.ok();
            o.add("templates", Store.list("cameraTemplates"));
            return o;
        });
        Api.register("camera/comment/add", r -> {
            JsonObject role = r.role();
            if (role == null) return Api.error("角色不存在");
            if (r.s("content").trim().isEmpty()) return Api.error("请输入评论内容");
            if (Store.find("cameras", "id", r.s("cameraId")) == null) return Api.error("摄像头不存在");
            JsonObject acc = Store.account(s(role, "accountId"));
            Store.add("cameraComments", obj("cameraId", r.s("cameraId"), "roleId", s(role, "roleId"), "roleType", s(role, "roleType"), "name", s(role, "name"),
                    "head", s(acc, "head"), "content", r.s("content"), "type", r.s("type"), "faceCode", r.s("faceCode"), "createTime", Store.now()));
            JsonObject o = Api.ok();
            o.addProperty("state", "发送成功");
            return o;
        });
        Api.register("camera/like/findRoles", r -> {        // teachers (roleType 1) or students of the camera's class with the likes each got
            JsonObject cam = Store.find("cameras", "id", r.s("cameraId")), o = Api.ok();
            if (cam == null) return Api.error("摄像头不存在");
            JsonArray a = new JsonArray();
            for (JsonObject role : Store.rolesInClass(s(cam, "classId"))) {
                if (!r.s("roleType").isEmpty() && !r.s("roleType").equals(s(role, "roleType"))) continue;
                a.add(obj("roleId", s(role, "roleId"), "roleType", s(role, "roleType"), "name", s(role, "name"),
                        "head", s(Store.account(s(role, "accountId")), "head"), "likedTime", Store.all("cameraLikes", "likedId", s(role, "roleId")).size()));
            }
            o.add("roles", a);
            return o;
        });
        Api.register("camera/like/add", r -> {              // one like a day for the same person; likedTime: likes the person got, likeTime: the caller's today
            String today = Store.now().substring(0, 10);
            boolean again = false;
            int mine = 0;
            for (JsonObject l : Store.all("cameraLikes", "operatorId", r.s("operatorId")))
                if (s(l, "time").startsWith(today)) { mine++; again |= s(l, "likedId").equals(r.s("likedId")); }
            if (!again) Store.add("cameraLikes", obj("operatorId", r.s("operatorId"), "operatorType", r.s("operatorType"), "cameraId", r.s("cameraId"),
                    "likedId", r.s("likedId"), "likedType", r.s("likedType")));
            JsonObject o = again ? Api.error("今天已经赞过了") : Api.ok();
            o.addProperty("isOverLimit", again ? "1" : "0");
            o.addProperty("likeTime", again ? mine : mine + 1);
            o.addProperty("likedTime", Store.all("cameraLikes", "likedId", r.s("likedId")).size());
            if (!again) o.addProperty("state", "点赞成功");
            return o;
        });
        Api.register("camera/flowerGift/findFlowerReceivers", r -> {
            JsonObject cam = Store.find("cameras", "id", r.s("cameraId")), o = Api.ok();
            JsonArray a = new JsonArray();
            if (cam != null) for (JsonObject t : Store.rolesInClass(s(cam, "classId")))
                if ("1".equals(s(t, "roleType"))) a.add(obj("receiveId", s(t, "roleId"), "receiveType", "1", "receiver", s(t, "name"), "head", s(Store.account(s(t, "accountId")), "head"),
                        "isCanGiftFlower", flowerGivenToday(r.role(), s(t, "roleId")) ? "0" : "1"));
            o.add("receivers", a);
            o.addProperty("isCanGiftFlower", a.size() > 0 ? "1" : "0");
            return o;
        });
        Api.register("camera/feedback/add", r -> {
            if (r.s("content").trim().isEmpty()) return Api.error("请输入反馈内容");
            JsonObject f = new JsonObject();
            r.info.entrySet().forEach(e -> f.add(e.getKey(), e.getValue()));
            Store.add("cameraFeedbacks", f);
            JsonObject o = Api.ok();
            o.addProperty("state", "反馈成功");
            return o;
        });
        // the camera service (camera.api.base): DaHua cameras' state and recordings
        Api.register("api/ipc/liststatus", r -> {
            JsonObject o = code0();
            JsonArray a = new JsonArray();
            List<String> sns = Arrays.asList((r.s("ipc_sns").isEmpty() ? r.s("sn") : r.s("ipc_sns")).split(","));
            for (JsonObject c : Store.all("cameras", null, null))
                if (sns.contains(s(c, "sn"))) a.add(obj("sn", s(c, "sn"), "online", "1".equals(s(c, "online")), "cover", s(c, "thumbnail"), "rtmp_url", s(c, "liveUrl"),
                        "peoples", (int) ServicesApis.num(s(c, "peoples")), "is_push_on", "1".equals(s(c, "pushOn")), "dynamic_push", false, "tips", s(c, "tips")));
            o.add("data", a);
            return o;
        });
        Api.register("api/ipc/sendheart", r -> code0());
        Api.register("api/ipc/start_push", r -> {
            JsonObject c = Store.find("cameras", "sn", r.s("ipc_sn").isEmpty() ? r.s("sn") : r.s("ipc_sn"));
            if (c != null) c.addProperty("pushOn", "1");
            return c == null ? obj("code", 1, "msg", "no such camera") : code0();
        });
        Api.register("api/video/list", r -> {
            JsonObject o = code0();
            JsonArray a = new JsonArray();
            String from = r.s("start_time"), to = r.s("end_time");   // a camera's recordings (ipc_sn) of a time range, a page at a time
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : Store.all("cameraRecordings", "sn", r.s("ipc_sn").isEmpty() ? r.s("sn") : r.s("ipc_sn")))
                if ((from.isEmpty() || s(v, "startTime").compareTo(from) >= 0) && (to.isEmpty() || s(v, "startTime").compareTo(to) <= 0)) list.add(v);
            int size = Math.max(1, (int) ServicesApis.num(r.s("page_size").isEmpty() ? "20" : r.s("page_size"))), p = Math.max(1, (int) ServicesApis.num(r.s("index_page")));
            for (JsonObject v : list.subList(Math.min(list.size(), (p - 1) * size), Math.min(list.size(), p * size)))
                a.add(obj("name", s(v, "name"), "duration", s(v, "duration"), "path", s(v, "url"), "start_time", s(v, "startTime")));
            o.add("data", a);
            return o;
        });
        Api.register("api/post/newest", r -> {               // the micro-education feed, 10 a page
            List<JsonObject> posts = Store.all("microEduPosts", null, null);
            int p = Math.max(1, (int) ServicesApis.num(r.s("page"))), from = (p - 1) * 10;
            JsonArray a = new JsonArray();
            for (int i = from; i < Math.min(posts.size(), from + 10); i++) a.add(posts.get(i));
            JsonObject o = new JsonObject();
            o.add("data", a);
            return o;
        });
    }

    // ---- helpers ----
    /** The page of a micro-education post (MicroEduWebActivity opens /<uid>) or of a course's, programme's or lesson's intro (/intro/<id>: its detailedIntro), null for any other path. */
    static String postPage(String path) {
        synchronized (Store.class) {
            for (String list : path.startsWith("/intro/") ? new String[]{"kinderCourses", "courses", "mediaGroups"} : new String[0])
                for (JsonObject c : Store.all(list, null, null)) {
                    JsonObject v = s(c, "id").equals(path.substring(7)) ? c : video(c, path.substring(7));
                    if (v != null && v.has("intro")) return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + s(v, "title") + "</title></head><body><h3>"
                            + s(v, "title") + "</h3><p>" + s(v, "intro") + "</p></body></html>";
                }
            JsonObject p = path.matches("/[A-Za-z0-9_-]+") ? Store.find("microEduPosts", "uid", path.substring(1)) : null;
            return p == null ? null : "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + s(p, "title") + "</title></head><body><h3>" + s(p, "title")
                    + "</h3><p>" + s(p, "username") + " " + s(p, "created_at") + "</p><img src='" + s(p, "cover") + "' width='100%'></body></html>";
        }
    }

    /** Whether the role has a paid flower order (product 2) to this teacher today: one gift a teacher a day. */
    static boolean flowerGivenToday(JsonObject role, String teacherId) {
        if (role == null) return false;
        for (JsonObject ord : Store.all("orders", "roleId", s(role, "roleId")))
            if ("2".equals(s(ord, "productId")) && "1".equals(s(ord, "payStatus")) && s(ord, "payTime").startsWith(Store.now().substring(0, 10))
                    && ord.has("extra") && teacherId.equals(s(ord.getAsJsonObject("extra"), "receiveId"))) return true;
        return false;
    }

    /** Why a competition's stage (its video, its test) is closed to the role, "" when open: to its managers always, to its entrants once it has started. */
    static String stageClosed(JsonObject ac, JsonObject st, JsonObject role) {
        return role == null || !s(role, "schoolId").equals(s(ac, "schoolId")) ? "该视频未对您开放"
                : ClassLifeApis.manager(ac, role) ? "" : !Store.strings(ac, "entrants").contains(s(role, "roleId")) ? "您还未参加该活动，参加后即可观看"
                : ServicesApis.num(s(st, "isStart")) != 1 ? "该环节尚未开启，请耐心等待" : "";
    }

    /** Whether the role has a paid order of the live service (product 7) that has not ended (EnglishApis.expireTime: its expireTime, else its months). */
    static boolean liveOrdered(JsonObject role) {
        for (JsonObject ord : Store.all("orders", "roleId", s(role, "roleId")))
            if ("7".equals(s(ord, "productId")) && "1".equals(s(ord, "payStatus")) && EnglishApis.expireTime(ord).compareTo(Store.now()) > 0) return true;
        return false;
    }
    /** The seconds left of the role's camera trial: its school's cameraTrialMinutes from the trial's start (the first look); -1: the school has none. */
    static long trialSecondsLeft(JsonObject role) {
        long minutes = (long) ServicesApis.num(s(Store.school(s(role, "schoolId")), "cameraTrialMinutes"));
        if (minutes <= 0) return -1;
        JsonObject trial = Store.find("cameraTrials", "roleId", s(role, "roleId"));
        if (trial == null) trial = Store.add("cameraTrials", obj("roleId", s(role, "roleId"), "startTime", Store.now()));
        return Math.max(0, minutes * 60 - (System.currentTimeMillis() - time(s(trial, "startTime"))) / 1000);
    }
    /** A store time ("yyyy-MM-dd HH:mm:ss") months later ("" when it is none); a time in ms (now when it is none). */
    static String addMonths(String time, int months) {
        try { Calendar c = Calendar.getInstance(); c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)); c.add(Calendar.MONTH, months); return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()); } catch (Exception e) { return ""; }
    }
    static long time(String t) {
        try { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime(); } catch (Exception e) { return System.currentTimeMillis(); }
    }

    static boolean any(String v) { return v.isEmpty() || "0".equals(v) || "-1".equals(v); }

    static boolean isVip(JsonObject role) {
        return "1".equals(s(role, "isVip")) || "1".equals(s(Store.account(s(role, "accountId")), "isVip"));
    }
    static String price(String p) {
        try { return Double.parseDouble(p) == 0 ? "0" : p; } catch (Exception e) { return p; }
    }

    /** Whether the role has the group (lessonId "0") or the lesson (lessonId given; the group counts too); lessonId null: any of it. */
    static boolean owns(JsonObject role, String groupId, String lessonId) {
        if (role == null) return false;
        for (JsonObject p : Store.all("lessonPurchases", "roleId", s(role, "roleId")))
            if (s(p, "groupId").equals(groupId) && (lessonId == null || "0".equals(s(p, "lessonId")) || lessonId.equals(s(p, "lessonId")))) return true;
        for (JsonObject ord : Store.all("orders", "roleId", s(role, "roleId"))) {
            if (!"5".equals(s(ord, "productId")) || !"1".equals(s(ord, "payStatus"))) continue;
            JsonObject x = ord.getAsJsonObject("extra");
            String g = s(x, "excLessonGroupId"), l = s(x, "excLessonId");
            if (groupId.equals(g) || (!"0".equals(l) && !l.isEmpty() && (lessonId == null || lessonId.equals(l)) && video(Store.find("courses", "id", groupId), l) != null)) return true;
        }
        return false;
    }

    /** The price of a course order (extra excLessonGroupId, or excLessonId): the VIP price for a VIP when lower. */
    static String orderPrice(JsonObject role, JsonObject extra) {
        String g = s(extra, "excLessonGroupId"), l = s(extra, "excLessonId");
        JsonObject item = !g.isEmpty() && !"0".equals(g) ? Store.find("courses", "id", g) : null;
        if (item == null) for (JsonObject c : Store.all("courses", null, null)) if ((item = video(c, l)) != null) break;
        if (item == null) return "";
        String d = s(item, "discountedPrice"), v = s(item, "vipPrice");
        return isVip(role) && !v.isEmpty() && ServicesApis.num(v) < ServicesApis.num(d) ? v : d;
    }

    /** A school-live order's fee: the live service's (product 45) monthly price for the months of extra's indate. */
    static String cameraPrice(JsonObject extra) {
        double month = ServicesApis.num(s(Store.find("products", "productId", "45"), "price")), months = ServicesApis.num(s(extra, "indate"));
        return months <= 0 ? "" : String.format("%.2f", month * months);
    }

    static JsonObject video(JsonObject course, String lessonId) {
        if (course == null || !course.has("videos")) return null;
        for (JsonElement e : course.getAsJsonArray("videos")) if (s(e.getAsJsonObject(), "id").equals(lessonId)) return e.getAsJsonObject();
        return null;
    }
    /** The role's progress row of the group's lesson studied last (lessonId null), or of that lesson; rows are kept in the order saved. */
    static JsonObject progress(JsonObject role, String groupId, String lessonId) {
        JsonObject last = null;
        for (JsonObject p : Store.all("lessonProgress", "roleId", s(role, "roleId")))
            if (s(p, "groupId").equals(groupId) && (lessonId == null || s(p, "lessonId").equals(lessonId))) last = p;
        return last;
    }
    /** The course as 我的课程 and 上次学到 read it (MyCourse): its lesson studied last, and how many of its lessons reached 100 %. */
    static JsonObject myCourse(JsonObject role, JsonObject c) {
        JsonObject p = progress(role, s(c, "id"), null);
        int lessons = 0, finished = 0;
        for (JsonElement e : c.has("videos") ? c.getAsJsonArray("videos") : new JsonArray()) {
            JsonObject done = progress(role, s(c, "id"), s(e.getAsJsonObject(), "id"));
            lessons++;
            if (done != null && ServicesApis.num(s(done, "percentage")) >= 100) finished++;
        }
        return obj("groupId", s(c, "id"), "groupTitle", s(c, "title"), "lessonId", s(p, "lessonId"), "videoTitle", s(video(c, s(p, "lessonId")), "title"),
                "finishCount", String.valueOf(finished), "subject", s(c, "subject"), "lessonCount", String.valueOf(lessons), "isGroup", "1",
                "isFinish", lessons > 0 && finished == lessons ? "1" : "0", "isStartStudy", p == null ? "0" : "1", "bannerSmall", s(c, "bannerSmall"),
                "bannerCover", s(c, "bannerCover"), "percentage", p == null ? "0" : s(p, "percentage"));
    }

    /** The course as the role sees it: isPay/isFavorite per role and per lesson, lesson and praise counts. */
    /**
     * findRecommendList of fine courses and of audio programmes: the groups marked isBanner, and for each course of the
     * dictionary (with its value as id, withId) the groups of that course, each as view shows it.
     */
    static JsonObject recommendList(List<JsonObject> groups, java.util.function.UnaryOperator<JsonObject> view, String dicts, boolean withId) {
        JsonObject o = Api.ok(), ex = new JsonObject();
        JsonArray banners = new JsonArray(), exec = new JsonArray(), recs = new JsonArray();
        Map<String, JsonArray> byCourse = new LinkedHashMap<>();
        for (JsonObject g : groups) {
            JsonObject v = view.apply(g);
            if ("1".equals(s(g, "isBanner"))) banners.add(v);
            byCourse.computeIfAbsent(s(g, "course"), k -> new JsonArray()).add(v);
        }
        JsonArray courses = Store.obj(dicts).getAsJsonArray("courses");
        for (JsonElement e : courses == null ? new JsonArray() : courses) {
            JsonObject d = e.getAsJsonObject(), rc = obj("name", s(d, "name"), "value", s(d, "value"));
            if (withId) rc.addProperty("id", s(d, "value"));
            rc.add("recommentGroupList", byCourse.getOrDefault(s(d, "value"), new JsonArray()));
            recs.add(rc);
        }
        ex.add("recommendCourses", recs);
        exec.add(ex);
        o.add("bannerList", banners);
        o.add("execList", exec);
        return o;
    }

    static JsonObject courseView(JsonObject c, JsonObject role) {
        JsonObject v = c.deepCopy();
        v.remove("isBanner");
        v.addProperty("isPay", owns(role, s(c, "id"), "0") ? "1" : "0");
        v.addProperty("isFavorite", favorite(role, s(c, "id"), "0") ? "1" : "0");
        v.addProperty("realPayPrice", orderPrice(role, obj("excLessonGroupId", s(c, "id"))));   // what the role pays (OrderByMobilePayActivity)
        JsonArray videos = new JsonArray();
        for (JsonElement e : c.has("videos") ? c.getAsJsonArray("videos") : new JsonArray()) {
            JsonObject x = e.getAsJsonObject().deepCopy();
            x.addProperty("lessonGroupId", s(c, "id"));
            x.addProperty("isPay", owns(role, s(c, "id"), s(x, "id")) ? "1" : "0");
            x.addProperty("isFavorite", favorite(role, s(c, "id"), s(x, "id")) ? "1" : "0");
            JsonObject p = progress(role, s(c, "id"), s(x, "id"));   // how far the role got in this lesson, and when (the latest is 最近学习)
            x.addProperty("percentage", p != null ? String.valueOf((int) ServicesApis.num(s(p, "percentage"))) : "0");
            if (p != null) x.addProperty("updateTime", s(p, "time"));
            videos.add(x);
        }
        v.add("videos", videos);
        v.addProperty("lessonCount", String.valueOf(videos.size()));
        v.addProperty("chapterCount", String.valueOf(videos.size()));
        return v;
    }
    static boolean favorite(JsonObject role, String groupId, String lessonId) {
        if (role == null) return false;
        for (JsonObject f : Store.all("lessonFavorites", "roleId", s(role, "roleId")))
            if (s(f, "groupId").equals(groupId) && s(f, "lessonId").equals(lessonId)) return true;
        return false;
    }

    static JsonObject saveProgress(Api.Req r, String list) {
        JsonObject role = r.role();
        if (role == null) return Api.error("角色不存在");
        String percentage = r.s("percentage");   // a lesson's progress never goes back (leaving a finished video reports where its bar stood)
        for (JsonObject p : Store.all(list, "roleId", s(role, "roleId")))
            if (s(p, "groupId").equals(r.s("groupId")) && s(p, "lessonId").equals(r.s("lessonId"))) {
                if (ServicesApis.num(s(p, "percentage")) > ServicesApis.num(percentage)) percentage = s(p, "percentage");
                Store.list(list).remove(p);
            }
        Store.add(list, obj("roleId", s(role, "roleId"), "groupId", r.s("groupId"), "lessonId", r.s("lessonId"), "percentage", percentage));
        return Api.ok();
    }
    static JsonObject scan(String list, String groupId, String videoId) {
        JsonObject g = Store.find(list, "id", groupId);
        if (g == null) return Api.error("不存在");
        g.addProperty("scanCount", String.valueOf((int) ServicesApis.num(s(g, "scanCount")) + 1));
        JsonObject v = video(g, videoId);
        if (v != null) v.addProperty("scanCount", String.valueOf((int) ServicesApis.num(s(v, "scanCount")) + 1));
        return Api.ok();
    }

    /** The camera as CameraBean reads it (Gson field names). */
    static JsonObject cameraView(JsonObject c) {
        JsonObject cls = Store.cls(s(c, "classId"));
        return obj("id", (int) ServicesApis.num(s(c, "id")), "name", s(c, "name"), "className", s(cls, "name"), "sn", s(c, "sn"),
                "manufacturer", (int) ServicesApis.num(s(c, "manufacturer")), "thumbnail", s(c, "thumbnail"), "liveUrl", s(c, "liveUrl"),
                "openDays", s(c, "openDays"), "openTime", s(c, "openTime"), "tips", s(c, "tips"), "online", "1".equals(s(c, "online")),
                "pushOn", "1".equals(s(c, "pushOn")), "showLike", true, "showTalk", true, "peoples", (int) ServicesApis.num(s(c, "peoples")),
                "schoolId", s(c, "schoolId"), "schoolName", s(Store.school(s(c, "schoolId")), "name"));
    }
    static JsonArray banners(List<JsonObject> schools) {
        JsonArray a = new JsonArray();
        for (JsonObject sc : schools) {
            boolean live = false;
            for (JsonObject c : Store.all("cameras", "schoolId", s(sc, "id"))) live |= "1".equals(s(c, "online"));
            a.add(obj("id", s(sc, "id"), "name", s(sc, "name"), "bannerUrl", s(sc, "banner"), "online", live));
        }
        return a;
    }
    static List<String> areaAndBelow(String id) {
        List<String> r = new ArrayList<>();
        for (String part : id.split(",")) {
            if (part.isEmpty() || r.contains(part)) continue;
            r.add(part);
            for (JsonObject ar : Store.all("areas", "parentId", part)) r.addAll(areaAndBelow(s(ar, "id")));
        }
        return r;
    }
    static JsonObject areaTree(JsonObject ar, boolean withAll) {
        JsonObject o = obj("name", s(ar, "name"), "ids", String.join(",", areaAndBelow(s(ar, "id"))));
        JsonArray subs = new JsonArray();
        for (JsonObject sub : Store.all("areas", "parentId", s(ar, "id"))) subs.add(areaTree(sub, withAll));
        o.add("subAreas", withAll ? withAll(subs, s(o, "ids")) : subs);
        return o;
    }
    /** The list with "不限" (all of ids) first, when it has any area. */
    static JsonArray withAll(JsonArray areas, String ids) {
        if (areas.size() == 0) return areas;
        JsonArray a = new JsonArray();
        a.add(obj("name", "不限", "ids", ids));
        a.addAll(areas);
        return a;
    }
    static JsonObject code0() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }
}
