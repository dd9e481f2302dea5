// Backend stand-in (a stand-in for the school's server): school services: campus card, gates, dormitory, bracelet,
// school payments (business/*, tuition/*) and the payment centre (payCenter/*, mobilepay/*).
package standin;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import static standin.Store.s;

/**
 * Store lists used here: cardRecords {stuId, kind consume|recharge, name, amount, time, meal 1-3, device 1 canteen|2
 * shop, synced}, gateRecords {stuId, time, type 1 in|2 out}, dormRecords {stuId, time, state 1 in|2 out},
 * dormitories {dormitoryId, dormitoryName, apartmentId, apartmentName, floor, schoolId, stuIds}, businessAccounts,
 * businessItems, products {productId, unitPrice, price}, cardFunctions, braceletMessages, reportLosses, orders.
 * Times in the seed may start with "today" or "today-N" (replaced by that date when the stand-in starts).
 * An order is paid only when a test marks it so (/standin/markPaid); school payments read their paid state from it.
 */
final class ServicesApis {
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    static void register() {
        datesFromToday();
        // ---- payment centre: orders are made here and stay unpaid ----
        Api.register("payCenter/getAliPayOrderInfo", r -> newOrder(r, "alipay"));
        Api.register("payCenter/getWeChatPayOrderInfo", r -> newOrder(r, "wechat"));
        Api.register("payCenter/checkAppPayNoticeSuccess", r -> {
            JsonObject order = Store.find("orders", "outTradeNo", r.s("outTradeNo")), o = Api.ok();
            if (order == null) return Api.error("订单不存在");
            o.addProperty("payStatus", s(order, "payStatus"));
            return o;
        });
        Api.register("payCenter/getUnitPrice", r -> {
            JsonObject p = Store.find("products", "productId", r.s("productId"));
            if (p == null) return Api.error("暂无该产品");
            JsonObject o = Api.ok();
            o.addProperty("unitPrice", s(p, "unitPrice"));
            o.addProperty("price", s(p, "price"));
            return o;
        });
        Api.register("payCenter/getPhoneBalance", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            o.addProperty("phoneTime", s(role, "phoneTime").isEmpty() ? "0" : s(role, "phoneTime"));
            o.addProperty("cardId", s(role, "code"));
            return o;
        });
        Api.register("mobilepay/getPayList", r -> {          // paid orders of the role by month; type 2 meal card (product 3), 3 phone card (product 1)
            List<JsonObject> paid = new ArrayList<>();
            String product = "2".equals(r.s("type")) ? "3" : "3".equals(r.s("type")) ? "1" : "";
            for (JsonObject ord : Store.all("orders", "roleId", r.s("roleId")))
                if ("1".equals(s(ord, "payStatus")) && r.s("roleType").equals(s(ord, "roleType")) && (product.isEmpty() || product.equals(s(ord, "productId")))) paid.add(ord);
            paid.sort((a, b) -> s(b, "payTime").compareTo(s(a, "payTime")));
            Map<String, JsonArray> months = new LinkedHashMap<>();
            for (JsonObject ord : page(paid, r)) {
                JsonObject it = new JsonObject();
                it.addProperty("rechargeName", s(ord, "productName"));
                it.addProperty("rechargeTime", s(ord, "payTime").substring(0, 10));
                it.addProperty("rechargeHour", s(ord, "payTime").substring(11));
                it.addProperty("rechargeMoney", s(ord, "fee"));
                months.computeIfAbsent(s(ord, "payTime").substring(0, 7), k -> new JsonArray()).add(it);
            }
            return groups(months, "payListOfMonths", "rechargeList", "totalPayAmount", "rechargeMoney");
        });

        // ---- campus card ----
        Api.register("schoolConsume/checkIsCanUseConsume", r -> flag(r, "consume", "state", "showMessage", "贵校暂未开通校园消费"));
        Api.register("pingantong/bracelet/isCanOpen", r -> {
            JsonObject o = flag(r, "bracelet", "isOpen", "cannotUseTip", "贵校暂未开通智能手环");
            o.addProperty("isCanUse", s(o, "isOpen"));
            if (!"1".equals(s(o, "isOpen"))) o.addProperty("state", "贵校暂未开通智能手环");
            return o;
        });
        Api.register("schoolConsume/getSchoolConsumeList", r -> {
            JsonObject stu = student(r), o = Api.ok();
            if (stu == null) return Api.error("学生不存在");
            String time = r.s("time");
            List<JsonObject> list = records("cardRecords", stu, x -> "consume".equals(s(x, "kind")) && s(x, "time").startsWith(time));
            o.addProperty("cardMoney", cardMoney(stu));
            if (!time.isEmpty()) {
                JsonArray items = new JsonArray();
                for (JsonObject x : page(list, r)) items.add(consumeItem(x));
                o.add("consumeInfoList", items);
                o.addProperty("totalAmount", money(sum(list, "amount")));
                return o;
            }
            Map<String, JsonArray> months = new LinkedHashMap<>();
            for (JsonObject x : page(list, r)) months.computeIfAbsent(s(x, "time").substring(0, 7), k -> new JsonArray()).add(consumeItem(x));
            JsonObject g = groups(months, "consumeListOfMonths", "consumeList", "totalAmount", "changeAmount");
            g.addProperty("cardMoney", cardMoney(stu));
            return g;
        });
        Api.register("schoolConsume/getConsumeRemindList", r -> {
            JsonObject stu = student(r), o = Api.ok();
            if (stu == null) return Api.error("学生不存在");
            JsonArray a = new JsonArray();
            for (JsonObject x : page(records("cardRecords", stu, x -> true), r)) {   // remindType 2 canteen, 3 shop, 4 put on the card
                JsonObject it = consumeItem(x);
                it.addProperty("consumeFormatDate", s(x, "time").substring(0, 10));
                it.addProperty("remindType", !"consume".equals(s(x, "kind")) ? "4" : "2".equals(s(x, "device")) ? "3" : "2");
                a.add(it);
            }
            o.add("remindList", a);
            return o;
        });
        Api.register("schoolConsume/getRepastList", r -> {       // selectType 1 this week, 2 last week
            JsonObject stu = student(r), o = Api.ok();
            if (stu == null) return Api.error("学生不存在");
            Calendar c = Calendar.getInstance();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            if ("2".equals(r.s("selectType"))) c.add(Calendar.DATE, -7);
            JsonArray a = new JsonArray();
            for (int i = 0; i < 7 && DAY.format(c.getTime()).compareTo(Store.now()) <= 0; i++, c.add(Calendar.DATE, 1)) {   // no day after today
                String day = DAY.format(c.getTime());
                JsonObject it = new JsonObject();
                it.addProperty("consumedate", day);
                String[] keys = {"isMorningMeal", "isNoonMeal", "isNightMeal"};
                for (int m = 0; m < 3; m++) {
                    String meal = String.valueOf(m + 1);
                    it.addProperty(keys[m], records("cardRecords", stu, x -> s(x, "time").startsWith(day) && meal.equals(s(x, "meal"))).isEmpty() ? "0" : "1");
                }
                a.add(it);
            }
            o.add("repastList", a);
            return o;
        });
        Api.register("schoolConsume/getRechargeList", r -> {      // the student's recharges, synced to the card or not
            JsonObject stu = student(r), o = Api.ok();
            if (stu == null) return Api.error("学生不存在");
            JsonArray a = new JsonArray();
            for (JsonObject x : page(records("cardRecords", stu, x -> "recharge".equals(s(x, "kind"))), r)) a.add(trapItem(x));
            o.add("rechargeList", a);
            return o;
        });
        Api.register("schoolConsume/getClass", r -> grades(r));
        Api.register("pinganTea/cardReportLoss/getClass", r -> grades(r));
        Api.register("pingantong/querClaAndIdentityByJsonInfo", r -> grades(r));
        Api.register("schoolConsume/consumeReport", r -> {       // selectType 1 this week (a row a day, Monday first), 2 this month (a row a day), 3 half a year (a row a month)
            Calendar c = Calendar.getInstance();
            boolean months = "3".equals(r.s("selectType")), month = "2".equals(r.s("selectType"));
            int rows = months ? 6 : month ? c.get(Calendar.DAY_OF_MONTH) : 7, key = months ? 7 : 10;
            if (months) { c.set(Calendar.DAY_OF_MONTH, 1); c.add(Calendar.MONTH, -5); }
            else c.add(Calendar.DATE, month ? 1 - c.get(Calendar.DAY_OF_MONTH) : -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            Map<String, double[]> days = new LinkedHashMap<>();
            for (int i = 0; i < rows; i++, c.add(months ? Calendar.MONTH : Calendar.DATE, 1)) days.put(DAY.format(c.getTime()).substring(0, key), new double[2]);
            List<JsonObject> list = classRecords(r, "cardRecords", x -> "consume".equals(s(x, "kind")) && days.containsKey(s(x, "time").substring(0, key)));
            for (JsonObject x : list) days.get(s(x, "time").substring(0, key))["2".equals(s(x, "device")) ? 1 : 0] += num(s(x, "amount"));
            JsonArray a = new JsonArray();
            days.forEach((day, d) -> a.add(obj("consumedate", day, "totalConsumeInRes", money(d[0]), "totalConsumeInMarket", money(d[1]), "totalConsumeAmount", money(d[0] + d[1]))));
            JsonObject o = Api.ok();
            o.addProperty("totalConsume", money(sum(list, "amount")));
            o.add("consumeList", a);
            return o;
        });
        Api.register("schoolConsume/getTeacherSchoolConsumeList", r -> {   // time: the day (yyyy-MM-dd) or month (yyyy-MM); weekType 1 this week, 2 last week
            String meal = r.s("selectTimeType"), device = r.s("deviceType"), time = r.s("time");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) - ("2".equals(r.s("weekType")) ? 7 : 0));
            String monday = DAY.format(c.getTime());
            c.add(Calendar.DATE, 7);
            String next = DAY.format(c.getTime());
            List<JsonObject> list = classRecords(r, "cardRecords", x -> "consume".equals(s(x, "kind"))
                    && (r.s("weekType").isEmpty() ? s(x, "time").startsWith(time) : s(x, "time").compareTo(monday) >= 0 && s(x, "time").compareTo(next) < 0)
                    && ("0".equals(meal) || meal.isEmpty() || meal.equals(s(x, "meal"))) && ("0".equals(device) || device.isEmpty() || device.equals(s(x, "device"))));
            JsonObject o = Api.ok();
            double res = 0, market = 0;
            JsonArray a = new JsonArray();
            for (JsonObject x : list) {
                if ("2".equals(s(x, "device"))) market += num(s(x, "amount")); else res += num(s(x, "amount"));
                a.add(obj("consumedate", s(x, "time"), "consumename", s(x, "name"), "changeAmount", s(x, "amount"), "consumeCount", "1"));
            }
            o.addProperty("totalConsume", money(res + market));
            o.addProperty("totalConsumeInRes", money(res));
            o.addProperty("totalConsumeInMarket", money(market));
            o.add("consumeList", a);
            return o;
        });
        Api.register("schoolConsume/getRepastReport", r -> {      // dateType 1-3 meal, time the day
            List<JsonObject> studs = classStudents(r);
            String day = r.s("time").isEmpty() ? DAY.format(new Date()) : r.s("time"), meal = r.s("dateType");
            List<String> not = new ArrayList<>();
            for (JsonObject st : studs)
                if (records("cardRecords", st, x -> s(x, "time").startsWith(day) && meal.equals(s(x, "meal"))).isEmpty()) not.add(s(st, "name"));
            JsonObject o = Api.ok();
            o.addProperty("consumename", new String[]{"", "早餐", "午餐", "晚餐"}[Math.max(0, Math.min(3, (int) num(meal)))]);
            o.addProperty("studentNames", String.join(",", not));
            o.addProperty("repastCount", String.valueOf(studs.size() - not.size()));
            o.addProperty("allStudentCount", String.valueOf(studs.size()));
            o.addProperty("noRepastStuCount", String.valueOf(not.size()));
            return o;
        });
        Api.register("schoolConsume/sendMsg", r -> {
            JsonObject m = new JsonObject();
            for (String k : new String[]{"roleId", "gradeId", "classId", "classIds", "dateType", "time"}) m.addProperty(k, r.s(k));
            // The request's fields are only recorded in consumeMessages. Nothing is delivered to
            // anyone, even though the reply reports the message as sent.
            Store.add("consumeMessages", m);
            JsonObject o = Api.ok();
            o.addProperty("state", "发送成功");
            return o;
        });
        Api.register("teacherConsume/getFunctionItem", r -> {
            JsonObject o = Api.ok();
            JsonArray a = new JsonArray();
            String[] names = {"就餐情况", "消费分析", "消费报表", "未圈存情况"};
            for (int i = 0; i < 4; i++) a.add(obj("id", i + 1, "functionName", names[i]));
            o.add("functionArray", a);
            return o;
        });
        Api.register("teacherConsume/findNoTransferenceCount", r -> {
            String since = r.s("lastTransferenceRemindTime");
            JsonObject o = Api.ok();
            o.addProperty("noTransferenceRemind", classRecords(r, "cardRecords", x -> notTrapped(x) && s(x, "time").compareTo(since) > 0).size());
            return o;
        });
        Api.register("teacherConsume/findNoTransferenceList", r -> {
            Map<String, JsonArray> months = new LinkedHashMap<>();
            for (JsonObject x : page(classRecords(r, "cardRecords", ServicesApis::notTrapped), r))
                months.computeIfAbsent(s(x, "time").substring(0, 7), k -> new JsonArray()).add(trapItem(x));
            return groups(months, "NoTransferenceOfMonths", "NoTransferenceList", "totalAmount", "changeAmount");
        });
        Api.register("pingantong/getCardFunctionSubscribeList", r -> {
            JsonObject o = Api.ok(), role = r.role();
            if (role == null) return Api.error("角色不存在");
            o.addProperty("isShowOrder", "1");
            o.addProperty("isUnicomHN", "0");
            o.addProperty("payMethod", "2,3");
            JsonArray cards = new JsonArray();
            for (JsonObject f : Store.all("cardFunctions", null, null)) {     // each card with its prices (OneCardOrderActivity reads them there)
                JsonObject card = f.deepCopy();
                JsonArray prices = new JsonArray();
                for (String[] p : new String[][]{{"1", "monthPrice", "一个月"}, {"2", "semesterPrice", "一学期"}, {"3", "yearPrice", "一学年"}})
                    prices.add(obj("indate", p[0], "indateMessage", cardPrice(f, p[0]) + "元/" + p[2], "price", s(f, p[1]), "realPrice", cardPrice(f, p[0]),
                            "showText", s(f, "cardName"), "containFunctionText", s(f, "functionText")));
                card.add("NotUnicomHNPriceList", prices);
                card.add("UnicomHNPriceList", prices);
                cards.add(card);
            }
            o.add("cardList", cards);
            return o;
        });

        // ---- lost card reports (teachers of the student's class) ----
        Api.register("pinganTea/cardReportLoss/checkRole", r -> {
            JsonObject role = r.role(), o = Api.ok();
            boolean can = role != null && "1".equals(s(role, "roleType")) && "1".equals(s(flag(r, "consume", "state", "showMessage", ""), "state"));
            o.addProperty("isCanEnter", can ? "1" : "0");
            o.addProperty("state", can ? "" : "暂无挂失权限");
            return o;
        });
        Api.register("pinganTea/cardReportLoss/getStuList", r -> {
            String name = r.s("name");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject st : classStudents(r)) if (name.isEmpty() || s(st, "name").contains(name)) list.add(st);
            JsonArray a = new JsonArray();
            for (JsonObject st : page(list, r)) a.add(studentItem(st, null));
            JsonObject o = Api.ok();
            o.add("stuList", a);
            return o;
        });
        Api.register("pinganTea/cardReportLoss/submit", r -> {
            if (r.s("stuCodes").isEmpty()) return Api.error("请选择学生");
            for (String code : r.s("stuCodes").split(",")) {
                JsonObject st = Store.find("roles", "code", code);
                if (st == null) return Api.error("学生不存在");
                st.addProperty("cardLost", "1");
                Store.add("reportLosses", obj("stuCode", code, "teacherId", r.s("roleId")));
            }
            JsonObject o = Api.ok();
            o.addProperty("state", "挂失成功");
            return o;
        });

        // ---- gates ----
        Api.register("pinganStu/findStuDormitoryInfo", r -> {
            JsonObject stu = student(r);
            if (stu == null) return Api.error("学生不存在");
            return Store.merge(Api.ok(), studentItem(stu, null));
        });
        Api.register("pingantong/queryRecordByStuId", r -> {
            JsonObject stu = Store.role(r.s("roleId"), "2"), o = Api.ok();
            if (stu == null) stu = Store.find("roles", "code", r.s("roleId"));
            JsonArray am = new JsonArray(), pm = new JsonArray();
            if (stu != null) for (JsonObject x : records("gateRecords", stu, x -> s(x, "time").startsWith(r.s("day")))) {
                JsonObject it = obj("recordTime", s(x, "time").substring(11, 16), "recordType", s(x, "type"));
                (s(x, "time").substring(11).compareTo("12") < 0 ? am : pm).add(it);
            }
            o.add("amRecords", am);
            o.add("pmRecords", pm);
            JsonArray all = new JsonArray();             // the settings area's form: records[{recordTime, recordtype}]
            for (JsonArray half : new JsonArray[]{am, pm}) for (JsonElement e : half) all.add(obj("recordTime", s(e.getAsJsonObject(), "recordTime"), "recordtype", s(e.getAsJsonObject(), "recordType")));
            o.add("records", all);
            return o;
        });
        Api.register("pingantong/doorAccess/Summary", r -> {
            JsonObject o = Api.ok();
            int[] n = new int[6];
            List<JsonObject> studs = classStudents(r);
            n[0] = studs.size();
            for (JsonObject st : studs) {
                int[] t = gateTypes(st, r.s("day"));
                for (int i = 0; i < 5; i++) n[i + 1] += t[i];
            }
            String[] keys = {"allStu", "amIn", "amOut", "pmIn", "pmOut", "swipeNo"};
            for (int i = 0; i < 6; i++) o.addProperty(keys[i], String.valueOf(n[i]));
            return o;
        });
        Api.register("pingantong/doorAccess/searchStuState", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject st : schoolStudents(r)) if (!r.s("name").isEmpty() && s(st, "name").contains(r.s("name"))) a.add(studentItem(st, null));
            JsonObject o = Api.ok();
            o.add("stuList", a);
            return o;
        });
        Api.register("pingantong/queryJsonStudentsByJson", r -> {   // gates list by inOutType 1-5; other callers: the settings area's records
            if (r.s("inOutType").isEmpty()) return SettingsApis.records(r);
            int type = (int) num(r.s("inOutType")) - 1;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject st : classStudents(r)) if (type >= 0 && type < 5 && gateTypes(st, r.s("day"))[type] > 0) list.add(st);
            JsonArray a = new JsonArray();
            for (JsonObject st : page(list, r)) a.add(studentItem(st, null));
            JsonObject o = Api.ok();
            o.add("Records", a);
            return o;
        });

        // ---- dormitory ----
        Api.register("pingantong/findCardRecord", r -> {
            JsonObject classLife = ClassLifeApis.dormRecords(r);   // the class-life dormitory screens ask by month or class
            if (classLife != null) return classLife;
            JsonObject stu = student(r), o = Api.ok();
            if (stu == null) return Api.error("学生不存在");
            JsonArray a = new JsonArray();
            List<JsonObject> day = records("dormRecords", stu, x -> s(x, "time").startsWith(r.s("day")));
            Collections.reverse(day);                         // in the order of the day
            for (JsonObject x : day)                          // recordStatus 1 in, 2 out; recordState is its text
                a.add(obj("recordTime", s(x, "time").substring(11, 16), "recordStatus", s(x, "state"), "recordState", "2".equals(s(x, "state")) ? "离开宿舍" : "进入宿舍"));
            o.addProperty("state", "今日刷卡" + day.size() + "次");
            o.add("recordList", a);
            return o;
        });
        Api.register("pinganDormitory/tea/getApartmentFloor", r -> {
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            Map<String, JsonObject> aps = new LinkedHashMap<>();
            for (JsonObject d : Store.all("dormitories", "schoolId", s(role, "schoolId"))) {
                JsonObject ap = aps.computeIfAbsent(s(d, "apartmentId"), k -> obj("apartmentId", k, "apartmentName", s(d, "apartmentName")));
                if (!ap.has("listFloor")) ap.add("listFloor", new JsonArray());
                JsonObject fl = obj("floor", s(d, "floor"), "floorName", s(d, "floor") + "楼");
                if (!ap.getAsJsonArray("listFloor").contains(fl)) ap.getAsJsonArray("listFloor").add(fl);
            }
            o.addProperty("schoolId", s(role, "schoolId"));
            JsonArray a = new JsonArray();
            aps.values().forEach(a::add);
            o.add("apartmentList", a);
            return o;
        });
        Api.register("pinganDormitory/tea/getApartmentSwipe", r -> {
            int[] n = new int[3];
            int late = 0;
            String to = s(dormitory(r.role()), "to");           // back after the school's window closes: 晚归
            List<JsonObject> studs = dormStudents(r, null);
            for (JsonObject st : studs) {
                n[dormState(st, r.s("day"))]++;
                List<JsonObject> rec = records("dormRecords", st, x -> s(x, "time").startsWith(r.s("day")));
                if (!rec.isEmpty() && !"2".equals(s(rec.get(0), "state")) && !to.isEmpty() && s(rec.get(0), "time").substring(11, 16).compareTo(to) > 0) late++;
            }
            JsonObject o = Api.ok();
            o.addProperty("allStu", studs.size());
            o.addProperty("swipeIn", n[1]);
            o.addProperty("swipeOut", n[2]);
            o.addProperty("swipeNo", n[0]);
            o.addProperty("swipeLate", late);
            return o;
        });
        Api.register("pinganDormitory/tea/getApartmentSwipeDetail", r -> {   // swipeType 1 in, 4 out, 5 not swiped
            int want = "4".equals(r.s("swipeType")) ? 2 : "5".equals(r.s("swipeType")) ? 0 : 1;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject st : dormStudents(r, null)) if (dormState(st, r.s("day")) == want) list.add(st);
            return stuList(page(list, r), r.s("day"));
        });
        Api.register("pinganDormitory/tea/getDormitorySwipe", r -> {
            JsonArray a = new JsonArray();
            List<JsonObject> ds = new ArrayList<>();
            for (JsonObject d : Store.all("dormitories", "apartmentId", r.s("apartmentId"))) if (r.s("floor").equals(s(d, "floor"))) ds.add(d);
            for (JsonObject d : page(ds, r)) {
                int in = 0;
                for (String id : Store.strings(d, "stuIds")) if (dormState(Store.role(id, "2"), r.s("day")) == 1) in++;
                a.add(obj("dormitoryId", s(d, "dormitoryId"), "dormitoryName", s(d, "dormitoryName"), "stuNum", Store.strings(d, "stuIds").size(), "swipeIn", in));
            }
            JsonObject o = Api.ok();
            o.add("dormitoryList", a);
            return o;
        });
        Api.register("pinganDormitory/tea/getDormitoryStuState", r -> stuList(dormStudents(r, r.s("dormitoryId")), r.s("day")));
        Api.register("pinganDormitory/tea/searchStuState", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject st : dormStudents(r, null)) if (!r.s("name").isEmpty() && s(st, "name").contains(r.s("name"))) list.add(st);
            return stuList(list, DAY.format(new Date()));
        });

        // ---- bracelet (WeixinAppServer, with token) ----
        Api.register("bracelet/message/send", r -> {
            if (r.s("msgContent").isEmpty() && r.s("content").isEmpty()) return Api.error("请输入内容");
            // The message is only stored with msgState 0, for bracelet/message/get to list later.
            // Nothing is delivered, even though the reply reports it as sent.
            Store.add("braceletMessages", obj("roleId", r.s("roleId"), "roleType", r.s("roleType"), "msgTitle", r.s("msgTitle"),
                    "msgContent", r.s("msgContent").isEmpty() ? r.s("content") : r.s("msgContent"), "msgState", "0", "createTime", Store.now()));
            JsonObject o = Api.ok();
            o.addProperty("state", "发送成功");
            return o;
        });
        Api.register("bracelet/message/get", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : Store.all("braceletMessages", "roleId", r.s("roleId"))) if (r.s("roleType").equals(s(m, "roleType"))) list.add(m);
            Collections.reverse(list);
            JsonArray a = new JsonArray();
            page(list, r).forEach(a::add);
            JsonObject o = Api.ok();
            o.add("msgList", a);
            return o;
        });
        Api.register("bracelet/manage/getClass", r -> {    // gradeList [{id, name, classes:[{id, name}]}] of the teacher's classes
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            Map<String, JsonArray> byGrade = new LinkedHashMap<>();
            for (JsonObject c : Store.classesOf(role)) byGrade.computeIfAbsent(s(c, "grade"), k -> new JsonArray()).add(obj("id", s(c, "id"), "name", s(c, "name")));
            JsonArray a = new JsonArray();
            byGrade.forEach((g, cls) -> { JsonObject x = obj("id", g, "name", g); x.add("classes", cls); a.add(x); });
            o.add("gradeList", a);
            return o;
        });
        Api.register("bracelet/manage/getRank", r -> {     // the students' step sums, ranked in class and grade
            JsonArray a = new JsonArray();
            List<JsonObject> studs = classStudents(r);
            Predicate<JsonObject> when = period(r);
            Map<JsonObject, Double> steps = new HashMap<>();             // the steps of the day, week or month asked for
            for (JsonObject st : studs) steps.put(st, sum(records("braceletData", st, when), "steps"));
            studs.sort((x, y) -> Double.compare(steps.get(y), steps.get(x)));
            for (JsonObject st : studs) {
                int classRank = 1, gradeRank = 1;
                for (JsonObject other : studs) if (steps.get(other) > steps.get(st)) { gradeRank++; if (Store.firstClassName(other).equals(Store.firstClassName(st))) classRank++; }
                if (!r.s("name").isEmpty() && !s(st, "name").contains(r.s("name"))) continue;
                a.add(obj("roleName", s(st, "name"), "className", Store.firstClassName(st), "stepSum", String.valueOf(steps.get(st).longValue()),
                        "gradeRank", String.valueOf(gradeRank), "classRank", String.valueOf(classRank)));
            }
            JsonObject o = Api.ok();
            o.add("rankList", a);
            return o;
        });
        Api.register("bracelet/manage/getAvg", r -> {      // average steps per class, ranked, and of the grade
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            List<JsonObject> rows = new ArrayList<>();
            double all = 0; int n = 0;
            for (JsonObject c : Store.classesOf(role)) {
                double sum = 0; int k = 0;
                for (JsonObject st : Store.rolesInClass(s(c, "id"))) if ("2".equals(s(st, "roleType"))) { sum += sum(records("braceletData", st, period(r)), "steps"); k++; }
                all += sum; n += k;
                rows.add(obj("classId", s(c, "id"), "className", s(c, "name"), "classAvg", String.valueOf(k == 0 ? 0 : (long) (sum / k))));
            }
            rows.sort((x, y) -> Double.compare(num(s(y, "classAvg")), num(s(x, "classAvg"))));
            JsonArray a = new JsonArray();
            for (int i = 0; i < rows.size(); i++) { rows.get(i).addProperty("rank", String.valueOf(i + 1)); a.add(rows.get(i)); }
            o.addProperty("gradeAvg", String.valueOf(n == 0 ? 0 : (long) (all / n)));
            o.add("AvgList", a);
            return o;
        });
        Api.register("bracelet/manage/getHeartRate", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject st : classStudents(r)) a.add(obj("roleName", s(st, "name"), "className", Store.firstClassName(st), "heartRate", heartRate(st)));
            JsonObject o = Api.ok();
            o.add("heartRateList", a);
            return o;
        });
        Api.register("bracelet/heartRate/get", r -> {
            JsonObject stu = student(r), o = Api.ok();
            if (stu == null) return Api.error("学生不存在");
            o.addProperty("heartRate", heartRate(stu));
            return o;
        });
        Api.register("bracelet/chartdata/get", r -> {       // the student's days with steps and calories
            JsonObject stu = student(r), o = Api.ok();
            if (stu == null) return Api.error("学生不存在");
            JsonArray a = new JsonArray();
            for (JsonObject d : records("braceletData", stu, x -> true))
                a.add(obj("date", s(d, "time").substring(0, 10), "stepSum", s(d, "steps"), "calorieSum", s(d, "calories"), "gradeRank", "1", "classRank", "1",
                        "classAvg", s(d, "steps"), "gradeAvg", s(d, "steps")));
            o.add("chartList", a);
            return o;
        });
        Api.register("student/info/get", r -> {
            JsonObject stu = student(r), o = Api.ok();
            if (stu == null) return Api.error("学生不存在");
            JsonObject acc = Store.account(s(stu, "accountId")), cls = Store.cls(Store.strings(stu, "classIds").isEmpty() ? "" : Store.strings(stu, "classIds").get(0));
            o.add("stu", obj("id", s(stu, "roleId"), "accountId", s(stu, "accountId"), "name", s(stu, "name"), "code", s(stu, "code"), "mobile", s(acc, "phone"),
                    "schoolId", s(stu, "schoolId"), "classId", s(cls, "id"), "gradeId", s(cls, "grade"), "cardId", s(stu, "code")));
            return o;
        });
        Api.register("bracelet/manage/getDateList", r -> {   // {date} entries, oldest first, the current one last: days, weeks "start:end", months
            JsonObject o = Api.ok();
            JsonArray days = new JsonArray(), weeks = new JsonArray(), months = new JsonArray();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -6);
            for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) days.add(obj("date", DAY.format(c.getTime())));
            c = Calendar.getInstance();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            c.add(Calendar.DATE, -21);
            for (int i = 0; i < 4; i++) { String from = DAY.format(c.getTime()); c.add(Calendar.DATE, 6); weeks.add(obj("date", from + ":" + DAY.format(c.getTime()))); c.add(Calendar.DATE, 1); }
            c = Calendar.getInstance();
            c.add(Calendar.MONTH, -5);
            for (int i = 0; i < 6; i++, c.add(Calendar.MONTH, 1)) months.add(obj("date", new SimpleDateFormat("yyyy-MM").format(c.getTime())));
            o.add("days", days);
            o.add("weeks", weeks);
            o.add("months", months);
            o.addProperty("date", DAY.format(new Date()));
            return o;
        });

        // ---- school payments ----
        Api.register("business/item/checkRole", r -> {
            JsonObject role = r.role(), o = Api.ok();
            o.addProperty("isCanCreate", role != null && "1".equals(s(role, "roleType")) && (!Store.strings(role, "headOf").isEmpty() || "1".equals(s(role, "adminRole"))) ? "1" : "0");
            return o;
        });
        Api.register("business/account/find", r -> {
            JsonObject role = r.role(), o = Api.ok();
            JsonArray a = new JsonArray();
            if (role != null) for (JsonObject acc : Store.all("businessAccounts", "schoolId", s(role, "schoolId"))) a.add(obj("id", s(acc, "id"), "name", s(acc, "name")));
            o.add("AccountList", a);
            return o;
        });
        Api.register("business/item/getVerificationCode", r -> {
            JsonObject role = r.role();
            JsonObject acc = role == null ? null : Store.account(s(role, "accountId"));
            if (acc == null) return Api.error("角色不存在");
            // The six-digit code is only stored in verificationCodes for checkVerificationCode to
            // match. Nothing is sent to the phone, although the reply says the code was sent.
            String code = String.format("%06d", new Random().nextInt(1000000));
            Store.remove("verificationCodes", "mobile", s(acc, "phone"));
            Store.add("verificationCodes", obj("mobile", s(acc, "phone"), "code", code));
            JsonObject o = Api.ok();
            o.addProperty("state", "验证码已发送");
            return o;
        });
        Api.register("business/item/checkVerificationCode", r -> {
            JsonObject v = Store.find("verificationCodes", "mobile", r.s("mobile"));
            if (v == null || !s(v, "code").equals(r.s("validateCode"))) return Api.error("验证码错误");
            Store.remove("verificationCodes", "mobile", r.s("mobile"));
            JsonObject o = Api.ok();
            o.addProperty("state", "验证成功");
            return o;
        });
        Api.register("business/item/create", r -> {
            JsonObject role = r.role();
            if (role == null || !"1".equals(s(role, "roleType"))) return Api.error("无权创建缴费");
            if (r.s("payTitle").isEmpty() || r.s("payAmount").isEmpty() || r.s("payerIds").isEmpty()) return Api.error("缴费信息不完整");
            JsonObject acc = Store.find("businessAccounts", "id", r.s("businessAccountId"));
            JsonObject it = obj("schoolId", s(role, "schoolId"), "createId", s(role, "roleId"), "createUser", s(role, "name"), "business", s(Store.school(s(role, "schoolId")), "name"),
                    "payTitle", r.s("payTitle"), "payDescription", r.s("payDescription"), "payAmount", r.s("payAmount"), "startDate", r.s("startDate"), "endDate", r.s("endDate").length() == 16 ? r.s("endDate") + ":59" : r.s("endDate"),
                    "businessAccountId", r.s("businessAccountId"), "businessAccountName", s(acc, "name"), "payRange", r.s("payRange"), "businessState", "1",
                    "isSendMessage", r.s("isSendMessage"), "createTime", Store.now(), "payMode", "1");
            JsonArray payers = new JsonArray();
            for (String id : payerIds(role, r.s("payRange"), r.s("payerIds"))) payers.add(id);
            it.add("payerIds", payers);
            Store.add("businessItems", it);
            JsonObject o = Api.ok();
            o.addProperty("state", "创建成功");
            return o;
        });
        Api.register("business/item/findClassPayer", r -> {   // the teacher's classes by grade, to pick payers from
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            Map<String, JsonArray> byGrade = new LinkedHashMap<>();
            for (JsonObject c : Store.classesOf(role)) byGrade.computeIfAbsent(s(c, "grade"), k -> new JsonArray()).add(obj("classId", s(c, "id"), "className", s(c, "name")));
            JsonArray a = new JsonArray();
            byGrade.forEach((g, cls) -> { JsonObject x = obj("gradeId", g, "gradeName", g); x.add("listClass", cls); a.add(x); });
            o.add("GradeList", a);
            return o;
        });
        Api.register("business/item/find", r -> {      // the teacher's items; isFinish 1 ended, 0 running
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject it : Store.all("businessItems", "createId", r.s("roleId")))
                if (r.s("isFinish").isEmpty() || r.s("isFinish").equals(finished(it) ? "1" : "0")) list.add(it);
            Collections.reverse(list);
            JsonArray a = new JsonArray();
            for (JsonObject it : page(list, r)) a.add(itemView(it));
            JsonObject o = Api.ok();
            o.add("FeeList", a);
            return o;
        });
        Api.register("business/item/update", r -> {
            JsonObject it = Store.find("businessItems", "id", r.s("businessItemId"));
            if (it == null || !s(it, "createId").equals(r.s("roleId"))) return Api.error("缴费项不存在");
            it.addProperty("businessState", r.s("businessItemState"));
            JsonObject o = Api.ok();
            o.addProperty("state", "操作成功");
            return o;
        });
        Api.register("business/item/reminder", r -> {
            JsonObject it = Store.find("businessItems", "id", r.s("businessItemId"));
            if (it == null) return Api.error("缴费项不存在");
            int n = 0;
            // The reminders are only appended to paymentReminders and no parent is contacted,
            // though the reply counts each unpaid payer as reminded.
            for (String id : Store.strings(it, "payerIds")) if (!paid(it, id)) { Store.add("paymentReminders", obj("businessItemId", s(it, "id"), "stuId", id)); n++; }
            JsonObject o = Api.ok();
            o.addProperty("state", "已提醒" + n + "位家长");
            return o;
        });
        Api.register("businessPayer/find", r -> {     // per grade and class: payers, paid and unpaid
            JsonObject it = Store.find("businessItems", "id", r.s("businessItemId"));
            if (it == null) return Api.error("缴费项不存在");
            Map<String, JsonObject> grades = new LinkedHashMap<>();
            for (String id : Store.strings(it, "payerIds")) {
                JsonObject st = Store.role(id, "2");
                if (st == null) continue;
                JsonObject c = Store.cls(Store.strings(st, "classIds").get(0));
                JsonObject g = grades.computeIfAbsent(s(c, "grade"), k -> obj("gradeId", k, "gradeName", k, "gradeCount", 0, "gradePaidCount", 0, "gradeNoPaidCount", 0));
                if (!g.has("listClass")) g.add("listClass", new JsonArray());
                JsonObject cl = null;
                for (JsonElement e : g.getAsJsonArray("listClass")) if (s(e.getAsJsonObject(), "classId").equals(s(c, "id"))) cl = e.getAsJsonObject();
                if (cl == null) g.getAsJsonArray("listClass").add(cl = obj("classId", s(c, "id"), "className", s(c, "name"), "classCount", 0, "classPaidCount", 0, "classNoPaidCount", 0));
                String k = paid(it, id) ? "PaidCount" : "NoPaidCount";
                inc(g, "gradeCount"); inc(g, "grade" + k); inc(cl, "classCount"); inc(cl, "class" + k);
            }
            JsonObject o = Api.ok();
            JsonArray a = new JsonArray();
            grades.values().forEach(a::add);
            o.add("GradeList", a);
            return o;
        });
        Api.register("businessPayer/findWithClassId", r -> {
            JsonObject it = Store.find("businessItems", "id", r.s("businessItemId"));
            if (it == null) return Api.error("缴费项不存在");
            JsonArray paidList = new JsonArray(), noPaid = new JsonArray();
            for (String id : Store.strings(it, "payerIds")) {
                JsonObject st = Store.role(id, "2");
                if (st == null || !Store.strings(st, "classIds").contains(r.s("classId"))) continue;
                JsonObject acc = Store.account(s(st, "accountId")), order = paidOrder(it, id);
                JsonObject row = obj("id", id, "name", s(st, "name"), "mobile", s(acc, "phone"), "head", s(acc, "head"), "createTime", order == null ? "" : s(order, "payTime"));
                (order != null ? paidList : noPaid).add(row);
            }
            JsonObject o = Api.ok();
            o.add("PaidList", paidList);
            o.add("NoPaidList", noPaid);
            return o;
        });
        Api.register("tuition/find", r -> {           // the student's items: isPaid 1 paid, 2 unpaid
            boolean wantPaid = "1".equals(r.s("isPaid"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject it : Store.all("businessItems", null, null))
                if (Store.strings(it, "payerIds").contains(r.s("roleId")) && paid(it, r.s("roleId")) == wantPaid && "1".equals(s(it, "businessState"))) list.add(it);
            Collections.reverse(list);
            JsonArray a = new JsonArray();
            for (JsonObject it : page(list, r)) {
                JsonObject v = itemView(it), order = paidOrder(it, r.s("roleId"));
                v.addProperty("payMode", s(it, "payMode"));
                if (order != null) { v.addProperty("payTime", s(order, "payTime")); v.addProperty("tradeNo", s(order, "outTradeNo")); }
                a.add(v);
            }
            JsonObject o = Api.ok();
            o.add(wantPaid ? "PaidList" : "NoPaidList", a);
            return o;
        });
    }

    // ---- helpers ----

    /** An order for productId with its fee and extra (e.g. {'businessItemId':..}); never paid here. */
    static JsonObject newOrder(Api.Req r, String way) {
        JsonObject role = r.role();
        if (role == null) return Api.error("角色不存在");
        String productId = r.s("productId"), fee = r.s("fee");
        JsonObject product = Store.find("products", "productId", productId), extra = Api.parseInfo(r.s("extra"));
        if (fee.isEmpty() && "5".equals(productId)) fee = MediaApis.orderPrice(role, extra);
        if (fee.isEmpty() && "7".equals(productId)) fee = MediaApis.cameraPrice(extra);
        if (fee.isEmpty() && "4".equals(productId)) fee = s(Store.find("businessItems", "id", s(extra, "businessItemId")), "payAmount");
        if (fee.isEmpty() && "0".equals(productId)) fee = EnglishApis.monthsPrice(product, s(extra, "indate"));   // English practice: its months
        if (fee.isEmpty() && "6".equals(productId)) fee = cardPrice(Store.find("cardFunctions", "cardType", s(extra, "cardFunctionType")), s(extra, "indate"));
        if (fee.isEmpty()) fee = s(product, "price");
        if (fee.isEmpty()) return Api.error("暂无该产品价格");
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.nextId();
        JsonObject order = obj("outTradeNo", no, "roleId", s(role, "roleId"), "roleType", s(role, "roleType"), "productId", productId,
                "productName", s(product, "name"), "fee", fee, "payWay", way, "payStatus", "0", "createTime", Store.now());
        order.add("extra", extra);
        Store.add("orders", order);
        JsonObject o = Api.ok();
        o.addProperty("outTradeNo", no);
        // orderInfo only copies the shape of an Alipay app-pay string. It has a fixed app_id, just
        // out_trade_no and total_amount in biz_content, and no signature, so the Alipay SDK cannot
        // complete a payment with it. The order becomes paid only when a test marks it so.
        o.addProperty("orderInfo", "app_id=standin&biz_content={\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + fee + "\"}&method=alipay.trade.app.pay");
        o.addProperty("appid", "standin");
        o.addProperty("partnerid", "standin");
        // The WeChat fields are fixed or made up locally. prepayid is the order number itself, not
        // an id issued by WeChat Pay, and sign is the fixed text "unsigned" instead of a real
        // signature. A client can build its pay call from them, but WeChat would reject it.
        o.addProperty("prepayid", no);
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("noncestr", Store.nextId());
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("sign", "unsigned");
        return o;
    }

    /** The price paid for a card function for indate 1 month, 2 semester, 3 year: its discount price where it has one. */
    static String cardPrice(JsonObject f, String indate) {
        String k = "1".equals(indate) ? "monthPrice" : "2".equals(indate) ? "semesterPrice" : "3".equals(indate) ? "yearPrice" : "";
        return f == null || k.isEmpty() ? "" : s(f, "DCT" + k).isEmpty() ? s(f, k) : s(f, "DCT" + k);
    }

    static JsonObject paidOrder(JsonObject item, String stuId) {
        for (JsonObject ord : Store.all("orders", "roleId", stuId))
            if ("4".equals(s(ord, "productId")) && "1".equals(s(ord, "payStatus")) && s(item, "id").equals(s(ord.getAsJsonObject("extra"), "businessItemId"))) return ord;
        return null;
    }
    static boolean paid(JsonObject item, String stuId) { return paidOrder(item, stuId) != null; }
    static boolean finished(JsonObject it) { return !"1".equals(s(it, "businessState")) || s(it, "endDate").compareTo(Store.now()) < 0; }

    static JsonObject itemView(JsonObject it) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "createId", "createUser", "business", "payTitle", "payDescription", "payAmount", "businessState", "startDate", "endDate", "createTime", "businessAccountName"})
            v.addProperty(k, s(it, k));
        int n = 0;
        for (String id : Store.strings(it, "payerIds")) if (paid(it, id)) n++;
        v.addProperty("payNum", String.valueOf(n));
        v.addProperty("payerTotal", String.valueOf(Store.strings(it, "payerIds").size()));
        return v;
    }

    /** payRange 2 (the picker's whole grades): payerIds are grades (findClassPayer's gradeId) of the creator's classes; else class ids (their students pay) or student ids. */
    static List<String> payerIds(JsonObject creator, String range, String ids) {
        List<String> r = new ArrayList<>(), classes = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            if ("2".equals(range)) { for (JsonObject c : Store.classesOf(creator)) if (id.trim().equals(s(c, "grade"))) classes.add(s(c, "id")); }
            else if (Store.cls(id.trim()) != null) classes.add(id.trim());
            else if (!r.contains(id.trim())) r.add(id.trim());
        }
        for (String c : classes) for (JsonObject st : Store.rolesInClass(c)) if ("2".equals(s(st, "roleType")) && !r.contains(s(st, "roleId"))) r.add(s(st, "roleId"));
        return r;
    }

    /** The student a call is about: the caller itself (roleType 2), else the one named by stuCode/stuId. */
    static JsonObject student(Api.Req r) {
        JsonObject role = r.role();
        if (role != null && "2".equals(s(role, "roleType"))) return role;
        if (!r.s("stuCode").isEmpty()) return Store.find("roles", "code", r.s("stuCode"));
        return r.s("stuId").isEmpty() ? null : Store.role(r.s("stuId"), "2");
    }

    static List<JsonObject> records(String list, JsonObject stu, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        if (stu != null) for (JsonObject x : Store.all(list, "stuId", s(stu, "roleId"))) if (p.test(x)) r.add(x);
        r.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
        return r;
    }

    /** Students of the classes a call names (classIds, classId, gradeId; "0" or none: all of the teacher's classes). */
    static List<JsonObject> classStudents(Api.Req r) {
        JsonObject role = r.role();
        Set<String> classes = new LinkedHashSet<>();
        if (!r.s("classIds").isEmpty()) classes.addAll(Arrays.asList(r.s("classIds").split(",")));
        else if (!r.s("classId").isEmpty() && !"0".equals(r.s("classId"))) classes.add(r.s("classId"));
        else if (role != null) for (JsonObject c : Store.classesOf(role)) if (r.s("gradeId").isEmpty() || "0".equals(r.s("gradeId")) || r.s("gradeId").equals(s(c, "grade"))) classes.add(s(c, "id"));
        List<JsonObject> out = new ArrayList<>();
        for (String c : classes) for (JsonObject st : Store.rolesInClass(c.trim())) if ("2".equals(s(st, "roleType")) && !out.contains(st)) out.add(st);
        return out;
    }
    static List<JsonObject> schoolStudents(Api.Req r) {
        JsonObject role = r.role();
        String school = !r.s("schoolId").isEmpty() ? r.s("schoolId") : s(role, "schoolId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : Store.all("roles", "roleType", "2")) if (school.equals(s(st, "schoolId"))) out.add(st);
        return out;
    }
    static List<JsonObject> classRecords(Api.Req r, String list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : classStudents(r)) out.addAll(records(list, st, p));
        out.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
        return out;
    }

    /** gradeList [{id, name, classes:[{id, ids, name}]}]: "0" entries stand for all classes of the school/grade. */
    static JsonObject grades(Api.Req r) {
        JsonObject role = r.role();
        if (role == null) return Api.error("角色不存在");
        Map<String, List<JsonObject>> byGrade = new LinkedHashMap<>();
        for (JsonObject c : Store.classesOf(role)) byGrade.computeIfAbsent(s(c, "grade"), k -> new ArrayList<>()).add(c);
        JsonArray grades = new JsonArray();
        List<String> all = new ArrayList<>();
        byGrade.values().forEach(l -> l.forEach(c -> all.add(s(c, "id"))));
        JsonArray allClasses = new JsonArray();
        allClasses.add(obj("id", "0", "ids", String.join(",", all), "name", "全部班级"));
        JsonObject allGrade = obj("id", "0", "name", "全部年级");
        allGrade.add("classes", allClasses);
        grades.add(allGrade);
        byGrade.forEach((g, cls) -> {
            JsonArray a = new JsonArray();
            List<String> ids = new ArrayList<>();
            cls.forEach(c -> ids.add(s(c, "id")));
            a.add(obj("id", "0", "ids", String.join(",", ids), "name", "全部班级"));
            for (JsonObject c : cls) a.add(obj("id", s(c, "id"), "ids", s(c, "id"), "name", s(c, "name")));
            JsonObject go = obj("id", g, "name", g);
            go.add("classes", a);
            grades.add(go);
        });
        JsonObject o = Api.ok();
        o.add("gradeList", grades);
        Map<String, JsonObject> info = new LinkedHashMap<>();     // the settings area's form: classInfo[{gradeid, gradename, lstClas[{id, name}]}]
        for (JsonObject c : Store.classesOf(role)) info.computeIfAbsent(s(c, "gradeId"), k -> { JsonObject g = obj("gradeid", (int) num(k), "gradename", s(c, "grade")); g.add("lstClas", new JsonArray()); return g; })
                .getAsJsonArray("lstClas").add(obj("id", s(c, "id"), "name", s(c, "name")));
        JsonArray ci = new JsonArray();
        info.values().forEach(ci::add);
        o.add("classInfo", ci);
        o.addProperty("identity", "1".equals(s(role, "adminRole")) ? "管理员" : role.has("headOf") && role.getAsJsonArray("headOf").size() > 0 ? "班主任" : "任课老师");
        return o;
    }

    static JsonObject studentItem(JsonObject st, String day) {
        JsonObject acc = Store.account(s(st, "accountId")), d = dormitoryOf(st);
        JsonObject o = obj("code", s(st, "code").isEmpty() ? s(st, "roleId") : s(st, "code"), "name", s(st, "name"), "head", s(acc, "head"),
                "className", Store.firstClassName(st), "dormitoryName", d == null ? "" : s(d, "apartmentName") + s(d, "dormitoryName"));
        JsonArray mobiles = new JsonArray();
        if (acc != null) mobiles.add(obj("mobile", s(acc, "phone"), "name", s(acc, "name")));
        o.add("mobileArray", mobiles);
        if (day != null) {
            List<JsonObject> rec = records("dormRecords", st, x -> s(x, "time").startsWith(day));
            o.addProperty("recordTime", rec.isEmpty() ? "" : s(rec.get(0), "time").substring(11, 16));
            o.addProperty("recordState", rec.isEmpty() ? "0" : s(rec.get(0), "state"));
        }
        return o;
    }
    static JsonObject stuList(List<JsonObject> studs, String day) {
        JsonArray a = new JsonArray();
        for (JsonObject st : studs) a.add(studentItem(st, day));
        JsonObject o = Api.ok();
        o.add("stuList", a);
        return o;
    }
    static JsonObject dormitoryOf(JsonObject st) {
        for (JsonObject d : Store.all("dormitories", null, null)) if (Store.strings(d, "stuIds").contains(s(st, "roleId"))) return d;
        return null;
    }
    /** Students in the school's dormitories (of an apartment, or one dormitory). */
    static List<JsonObject> dormStudents(Api.Req r, String dormitoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : Store.all("dormitories", null, null)) {
            if (dormitoryId != null ? !dormitoryId.equals(s(d, "dormitoryId")) : !r.s("apartmentId").isEmpty() && !r.s("apartmentId").equals(s(d, "apartmentId"))) continue;
            for (String id : Store.strings(d, "stuIds")) { JsonObject st = Store.role(id, "2"); if (st != null) out.add(st); }
        }
        return out;
    }
    /** The dormitory settings of the role's school, with its window for coming back (from, to: HH:mm). */
    static JsonObject dormitory(JsonObject role) {
        JsonObject school = Store.school(s(role, "schoolId"));
        return school != null && school.has("dormitory") ? school.getAsJsonObject("dormitory") : new JsonObject();
    }
    /** 0 no swipe that day, else the state of the last swipe (1 in, 2 out). */
    static int dormState(JsonObject st, String day) {
        List<JsonObject> rec = records("dormRecords", st, x -> s(x, "time").startsWith(day));
        return rec.isEmpty() ? 0 : "2".equals(s(rec.get(0), "state")) ? 2 : 1;
    }
    /** Per student and day: [am in, am out, pm in, pm out, none]. */
    static int[] gateTypes(JsonObject st, String day) {
        int[] t = new int[5];
        List<JsonObject> rec = records("gateRecords", st, x -> s(x, "time").startsWith(day));
        for (JsonObject x : rec) t[(s(x, "time").substring(11).compareTo("12") < 0 ? 0 : 2) + ("2".equals(s(x, "type")) ? 1 : 0)] = 1;
        t[4] = rec.isEmpty() ? 1 : 0;
        return t;
    }

    /** Bracelet records of the period a request names: dateType 1 the day date, 2 the week startDate..endDate, 3 the month. */
    static Predicate<JsonObject> period(Api.Req r) {
        if ("2".equals(r.s("dateType"))) return x -> s(x, "time").substring(0, 10).compareTo(r.s("startDate")) >= 0 && s(x, "time").substring(0, 10).compareTo(r.s("endDate")) <= 0;
        return "3".equals(r.s("dateType")) ? x -> s(x, "time").startsWith(r.s("month")) : x -> s(x, "time").startsWith(r.s("date"));
    }
    static String heartRate(JsonObject st) {
        List<JsonObject> d = records("braceletData", st, x -> !s(x, "heartRate").isEmpty());
        return d.isEmpty() ? "0" : s(d.get(0), "heartRate");
    }
    static boolean notTrapped(JsonObject x) { return "recharge".equals(s(x, "kind")) && !"1".equals(s(x, "synced")); }
    static JsonObject consumeItem(JsonObject x) {
        return obj("consumename", s(x, "name"), "changeAmount", s(x, "amount"), "consumedate", s(x, "time").substring(11, 16),
                "consumeFormatDate", s(x, "time").substring(5, 10), "imageType", "2".equals(s(x, "device")) ? "2" : "1");
    }
    static JsonObject trapItem(JsonObject x) {
        return obj("operName", s(x, "name"), "changeAmount", s(x, "amount"), "operDate", s(x, "time").substring(0, 10),
                "operTime", s(x, "time").substring(11), "isSynchronize", "1".equals(s(x, "synced")) ? "1" : "0");
    }
    /** The card balance: recharges synced to the card less what was spent. */
    static String cardMoney(JsonObject stu) {
        double m = 0;
        for (JsonObject x : records("cardRecords", stu, x -> true))
            m += "consume".equals(s(x, "kind")) ? -num(s(x, "amount")) : "1".equals(s(x, "synced")) ? num(s(x, "amount")) : 0;
        return money(m);
    }

    /** School setting (e.g. schools[].consume) overlaid with the role's: the flag key and a tip when it is not "1". */
    static JsonObject flag(Api.Req r, String name, String key, String tipKey, String tip) {
        JsonObject role = r.role(), o = Api.ok();
        if (role == null) return Api.error("角色不存在");
        JsonObject school = Store.school(s(role, "schoolId"));
        JsonObject set = Store.merge(school == null ? null : school.getAsJsonObject(name), role.getAsJsonObject(name));
        o.addProperty(key, "1".equals(s(set, "isOpen")) ? "1" : "0");
        if (!"1".equals(s(set, "isOpen"))) o.addProperty(tipKey, tip);
        return o;
    }

    static JsonObject groups(Map<String, JsonArray> months, String outer, String inner, String totalKey, String amountKey) {
        JsonArray a = new JsonArray();
        months.forEach((m, items) -> {
            double t = 0;
            for (JsonElement e : items) t += num(s(e.getAsJsonObject(), amountKey));
            JsonObject g = obj("monthOfYear", m, totalKey, money(t));
            g.add(inner, items);
            a.add(g);
        });
        JsonObject o = Api.ok();
        o.add(outer, a);
        return o;
    }

    /** The page after lastCount of pageSize/pSize items (all when no size is given). */
    static List<JsonObject> page(List<JsonObject> l, Api.Req r) {
        int from = (int) num(r.s("lastCount")), size = (int) num(r.s("pageSize").isEmpty() ? r.s("pSize") : r.s("pageSize"));
        if (size <= 0) size = Integer.MAX_VALUE;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, (int) Math.min(l.size(), (long) from + size));
    }
    static double num(String v) { try { return Double.parseDouble(v.trim()); } catch (Exception e) { return 0; } }
    static double sum(List<JsonObject> l, String k) { double t = 0; for (JsonObject x : l) t += num(s(x, k)); return t; }
    static String money(double v) { return String.format("%.2f", v); }
    static void inc(JsonObject o, String k) { o.addProperty(k, o.get(k).getAsInt() + 1); }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v); else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    /** Seed times "today HH:mm:ss" / "today-N HH:mm:ss" become real dates, so day views show the seeded records. */
    static void datesFromToday() {
        for (String list : new String[]{"cardRecords", "gateRecords", "dormRecords", "braceletData"})
            for (JsonObject x : Store.all(list, null, null)) {
                String t = s(x, "time");
                if (!t.startsWith("today")) continue;
                int sp = t.indexOf(' ');
                Calendar c = Calendar.getInstance();
                if (t.charAt(5) == '-') c.add(Calendar.DATE, -Integer.parseInt(t.substring(6, sp)));
                x.addProperty("time", DAY.format(c.getTime()) + t.substring(sp));
            }
    }
}
