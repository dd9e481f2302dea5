// Backend stand-in (a stand-in for the school's server): the start area's order checks and the operator page link.
package standin;

import com.google.gson.JsonObject;
import static standin.Store.s;

/** Orders of a role for a product stay unpaid ("0") until a test marks one paid (payStatus "1"). */
final class StartApis {
    static void register() {
        Api.register("wo/url", r -> {                       // the operator's order page (LoginActivity, SettingNewActivity)
            JsonObject o = Api.ok();
            o.addProperty("url", "https://short.service.example/mobileservice/wo/order.html?mobile=" + r.s("mobile"));
            return o;
        });
        Api.register("payCenter/checkOtherPhoneIsOrder", r -> {   // a paid order of the product, not yet ended, for this pupil (its code) made from another account of the family
            JsonObject role = r.role(), o = Api.ok();
            if (role == null) return Api.error("角色不存在");
            String pay = "5".equals(r.s("productId")) ? "0" : "40".equals(r.s("productId")) ? "6" : "45".equals(r.s("productId")) ? "7" : r.s("productId"), other = "";   // the app's product ids 5, 40, 45 are paid as 0, 6, 7
            if (!s(role, "code").isEmpty())
                for (JsonObject kin : Store.all("roles", "code", s(role, "code")))
                    for (JsonObject ord : Store.all("orders", "roleId", s(kin, "roleId")))
                        if (pay.equals(s(ord, "productId")) && "1".equals(s(ord, "payStatus")) && end(ord).compareTo(Store.now()) > 0
                                && !s(kin, "accountId").equals(s(role, "accountId")))
                            other = s(Store.account(s(kin, "accountId")), "phone");
            o.addProperty("isOrder", other.isEmpty() ? "0" : "1");
            o.addProperty("otherBindPhone", other);
            return o;
        });
        Api.register("pinganStu/getCampusCardOrderState", r -> orderState(r, "6"));   // campus card (OneCardOrderActivity pays as product 6)
        Api.register("camera/getCameraOrderState", r -> orderState(r, "7"));          // school live video (the camera order screens pay as product 7)
    }

    /** isOrder while the role's paid order of the product (the one ending last) has not expired, expireTime its end; isOpen/state from the school's gate switch. */
    static JsonObject orderState(Api.Req r, String productId) {
        JsonObject role = r.role(), o = Api.ok();
        if (role == null) return Api.error("角色不存在");
        String end = "";
        for (JsonObject ord : Store.all("orders", "roleId", s(role, "roleId")))
            if (productId.equals(s(ord, "productId")) && "1".equals(s(ord, "payStatus")) && end(ord).compareTo(end) > 0) end = end(ord);
        JsonObject gates = Store.merge(Store.school(s(role, "schoolId")).getAsJsonObject("gates"), role.getAsJsonObject("gates"));
        o.addProperty("isOrder", end.compareTo(Store.now()) > 0 ? "1" : "0");
        o.addProperty("isShowOrderOption", "1");
        o.addProperty("expireTime", end);
        o.addProperty("isOpen", s(gates, "isOpen").isEmpty() ? "0" : s(gates, "isOpen"));
        o.addProperty("state", "1".equals(s(gates, "isOpen")) ? "" : "贵校暂未开通该服务");
        return o;
    }

    /** An order's end; a one-card order's indate is a period (1 a month, 2 a semester, 3 a school year), not months. */
    static String end(JsonObject ord) {
        if (!"6".equals(s(ord, "productId")) || !ord.has("extra") || !ord.get("extra").isJsonObject()) return EnglishApis.expireTime(ord);
        JsonObject o = ord.deepCopy(), extra = o.getAsJsonObject("extra");
        extra.addProperty("indate", "3".equals(s(extra, "indate")) ? "12" : "2".equals(s(extra, "indate")) ? "6" : "1");
        return EnglishApis.expireTime(o);
    }
}
