// Backend stand-in (a stand-in for the school's server): the home page helpers' SMS ordering channels.
package standin;

import com.google.gson.JsonObject;
import static standin.Store.s;

/** student/queryProductOrderInfo: for each SMS-orderable product (smsOrder), the number to text, the code and the text shown. */
final class CoreHelperApis {
    static void register() {
        Api.register("student/queryProductOrderInfo", r -> {
            JsonObject o = Api.ok(), channels = Store.obj("smsOrder");
            for (String key : channels.keySet()) {
                JsonObject c = channels.getAsJsonObject(key);
                JsonObject product = Store.find("products", "productId", s(c, "productId"));
                o.addProperty(key + "SendTo", s(c, "sendTo"));
                o.addProperty(key + "SendCode", s(c, "sendCode"));
                o.addProperty(key + "Msg", "编辑短信" + s(c, "sendCode") + "发送到" + s(c, "sendTo") + "即可订购"
                        + (product == null ? "" : s(product, "name") + "，" + s(product, "price") + "元/月"));
            }
            return o;
        });
    }
}
