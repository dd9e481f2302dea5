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
            o.addProperty("isOrder", paid != null ? "1" : "0");
            o.addProperty("isUnicomHN", s(role, "isUnicomHN").isEmpty() ? "0" : s(role, "isUnicomHN"));
            o.addProperty("isNotHeNanMobile", s(role, "isNotHeNanMobile").isEmpty() ? "1" : s(role, "isNotHeNanMobile"));
            o.addProperty("isShowOrderOption", "1");
            o.addProperty("webOrderExpireTime", paid == null ? "" : s(paid, "expireTime"));
            return o;
        });
        registerPractice();
        registerHomework();
    }

    // ---- homework: engHomeworks (one per kind of a publish: titleId groups them), engHomeworkStudents (one per student) ----

    static final String[][] HW_KINDS = {      // form field, type (1 paper, 2 word reading, 3 dictation, 4 text reading), title
            {"wordReadIds", "2", "单词朗读"}, {"wordEToEIds", "3", "单词听写"}, {"wordCToEIds", "3", "单词听写"},
            {"lessonReadIds", "4", "课文朗读"}, {"lessonRecitalIds", "4", "课文背诵"}, {"phraseDictationIds", "3", "短语听写"}, {"paperIds", "1", "试卷作业"}};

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
            return Api.ok();
        });
        Api.register("ttl/homework/queryHomeWorkeReadWord", r -> {   // what a reading homework reads: words or texts
            JsonObject hw = Store.find("engHomeworks", "id", r.s("workId")), o = Api.ok();
            if (hw == null) return Api.error("该作业不存在");
            JsonArray words = new JsonArray(), texts = new JsonArray();
            for (String id : Store.strings(hw, "contentIds")) {
                if ("4".equals(s(hw, "type"))) {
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
            o.add("words", words);
            o.add("texts", texts);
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
        Api.register("ttl/homework/submit", r -> {       // the answers of that page: score and rate, the submission
            JsonObject st = Store.find("engHomeworkStudents", "id", r.s("sid"));
            JsonObject hw = st == null ? null : Store.find("engHomeworks", "id", s(st, "homeworkId"));
            if (hw == null) return html("<p>该作业不存在</p>");
            List<JsonObject> words = hwWords(hw);
            int right = 0;
            for (JsonObject w : words) if (r.s("q" + s(w, "id")).trim().equalsIgnoreCase(s(w, "word"))) right++;
            int rate = words.isEmpty() ? 0 : 100 * right / words.size();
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
    /** The words a homework asks (its word ids, or for a paper the words of its paper's unit). */
    static List<JsonObject> hwWords(JsonObject hw) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : Store.strings(hw, "contentIds")) {
            JsonObject w = Store.find("words", "id", id);
            if (w != null) l.add(w);
            JsonObject p = Store.find("engPapers", "id", id);
            if (p != null) l.addAll(Store.all("words", "unitId", s(p, "unitId")));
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
                e.addProperty("classid", s(p, "type"));
                e.addProperty("groupnum", s(p, "group"));
                e.addProperty("phoneticsymbols", s(p, "soundmark"));
                e.addProperty("pronouncemethod", s(p, "pronounceMethods"));
                e.addProperty("pronouncevideo", "");
                e.addProperty("voicecode", "phoneme_" + s(p, "phonemeId"));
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
        // small tests (PhoneticWebActivity posts pid, type, oid, otype): questions from the words; the answer form posts to ttl/record/submit
        Api.register("ttl/pronounce/question", r -> html(quizPage(r.s("oid"), r.s("otype"), "小测试", Store.all("words", null, null))));
        Api.register("ttl/record/submit", r -> {         // one finished test: a learning record, and each wrong answer in the notebook
            String roleId = r.s("oid").isEmpty() ? r.s("roleId") : r.s("oid");
            if (roleId.isEmpty()) return Api.error("角色不存在");
            int t = 0, f = 0;
            for (JsonObject w : Store.all("words", null, null)) {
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
            rec.addProperty("examId", r.s("pid").isEmpty() ? "0" : r.s("pid"));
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
            JsonObject product = Store.find("products", "productId", r.s("productId").isEmpty() ? "0" : r.s("productId")), o = Api.ok();
            if (product == null) return Api.error("该产品不存在");
            JsonArray prices = new JsonArray();
            String[][] terms = {{"1", "一个月"}, {"6", "半年"}, {"12", "一年"}};
            for (String[] t : terms) {
                double unit = s(product, "price").isEmpty() ? 0 : Double.parseDouble(s(product, "price"));
                JsonObject p = new JsonObject();
                p.addProperty("indate", t[0]);
                p.addProperty("indateMessage", t[1]);
                p.addProperty("price", String.format("%.2f", unit * Integer.parseInt(t[0])));
                p.addProperty("realPrice", String.format("%.2f", unit * Integer.parseInt(t[0])));
                p.addProperty("couponText", "");
                p.addProperty("containFunctionText", s(product, "name"));
                prices.add(p);
            }
            o.add("priceList", prices);
            o.addProperty("showText", s(product, "name"));
            o.addProperty("payMethod", "1,2");
            o.addProperty("orderMessage", "");
            return o;
        });
    }

    /** A test page: each word with its meaning to choose; answers are posted to ttl/record/submit. */
    static String quizPage(String oid, String otype, String title, List<JsonObject> words) {
        StringBuilder b = new StringBuilder("<h3>" + esc(title) + "</h3><form method=\"post\" action=\"../record/submit.do\">");
        b.append("<input type=\"hidden\" name=\"oid\" value=\"").append(esc(oid)).append("\"><input type=\"hidden\" name=\"title\" value=\"").append(esc(title)).append("\">");
        for (JsonObject w : words) b.append("<p>").append(esc(s(w, "word"))).append("</p>").append(choices("q" + s(w, "id"), s(w, "meaning"), words));
        return b.append("<button>提交</button></form>").toString();
    }
    static String choices(String name, String right, List<JsonObject> words) {
        List<String> opts = new ArrayList<>();
        opts.add(right);
        for (JsonObject w : words) if (opts.size() < 3 && !opts.contains(s(w, "meaning"))) opts.add(s(w, "meaning"));
        Collections.sort(opts);
        StringBuilder b = new StringBuilder();
        for (String o : opts) b.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(esc(o)).append("\">").append(esc(o)).append("</label> ");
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
        JsonArray w = new JsonArray(), exams = new JsonArray(), examples = new JsonArray();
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
            e.addProperty("isMemory", "0");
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
        o.add("Eng_WORDMEMORY", new JsonArray());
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

    /** A paid order of product 0 (English practice) of the role, else null. */
    static JsonObject paidOrder(JsonObject role) {
        for (JsonObject ord : Store.all("orders", "roleId", s(role, "roleId")))
            if ("0".equals(s(ord, "productId")) && "1".equals(s(ord, "payStatus"))) return ord;
        return null;
    }
    static boolean isOrder(JsonObject role) { return paidOrder(role) != null; }

    // ---- helpers ----

    static JsonObject one(String key, JsonElement v) { JsonObject o = new JsonObject(); o.add(key, v); return o; }
    static JsonArray array(List<JsonObject> l) { JsonArray a = new JsonArray(); l.forEach(a::add); return a; }
    /** A reply whose body is this JSON text as it is (Http sends _raw verbatim). */
    static JsonObject raw(JsonElement body) { JsonObject o = new JsonObject(); o.addProperty("_raw", Store.GSON.toJson(body)); return o; }
    static JsonObject html(String body) {
        JsonObject o = new JsonObject();
        o.addProperty("_raw", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>");
        o.addProperty("_type", "text/html; charset=utf-8");
        return o;
    }
}
