/*
 * Asks the server whether the current user is a VIP, and decides from the VIP, free and price
 * fields how a course price is shown. isVip sends the role id, type and mobile from RequestUtil
 * with what code 1. The parser's Bundle reaches a Handler on the main looper, which turns it into
 * exactly one listener call, and codes 300 and 600 are taken as failures. The static price helpers
 * read prices as doubles, with -1 standing for a missing or unreadable price.
 */
package com.belrador.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tortator.core.RequestUtil;

import org.json.JSONObject;

/**
 * The course gate: whether the user is a VIP comes from the server (lessonvip/isVip: isVip "1"/"0"); a VIP gets
 * a course at its VIP price, and for nothing where that price is 0. isFree/isPay of a course are the server's.
 */
public class VipHelper {

    public interface VipListener {
        void onSuccess(String isVip);

        void onFailure(String msg);
    }

    public void isVip(final VipListener listener) {
        // Bound to the main looper, so the listener callbacks always run on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String isVip = msg.getData().getString("isVip");
                    // The parser puts isVip only on a success result, so its absence means the
                    // server refused. The server's state text, or a fixed message, then goes to
                    // onFailure.
                    if (isVip != null) {
                        listener.onSuccess(isVip);
                    } else {
                        listener.onFailure(msg.getData().getString("state", "获取会员信息失败"));
                    }
                } else if (msg.what == 300 || msg.what == 600) {
                    listener.onFailure("获取会员信息失败");
                }
            }
        };
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','mobile':'" + RequestUtil.getRoleMobile() + "'}";
        RequestUtil.getRequestWithErrorData(handler, "lessonvip/isVip", json, 1, new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) {
                Bundle b = new Bundle();
                if (RequestUtil.SUCCESS.equals(jsonObject.optString(RequestUtil.RESULT))) {
                    // Any value but "1" counts as "0", so the listener only ever sees these two
                    // strings.
                    b.putString("isVip", "1".equals(jsonObject.optString("isVip")) ? "1" : "0");
                } else {
                    b.putString("state", jsonObject.optString("state", "获取会员信息失败"));
                }
                return b;
            }
        });
    }

    /** A VIP whose VIP price is 0 gets the course for nothing. */
    public static boolean isFree(String isVip, String vipPrice) {
        return "1".equals(isVip) && price(vipPrice) == 0;
    }

    /** The VIP price is shown to a VIP for a course that is not free and has one. */
    public static boolean showVip(String isVip, String isFree, String vipPrice, String discountedPrice) {
        // price() gives -1 for a missing or bad VIP price, which is what hides it. A VIP price of
        // 0 still passes.
        return "1".equals(isVip) && !"1".equals(isFree) && price(vipPrice) >= 0;
    }

    /** A VIP pays the VIP price when it is below the discounted price. */
    public static boolean useVip(String isVip, String isFree, String vipPrice, String discountedPrice) {
        double vip = price(vipPrice), discounted = price(discountedPrice);
        // With no usable discounted price, the VIP price is used. For example, VIP 80 against
        // discounted 100 gives true, and 120 against 100 gives false.
        return showVip(isVip, isFree, vipPrice, discountedPrice) && (discounted < 0 || vip < discounted);
    }

    /** The price, or -1 when there is none. */
    private static double price(String p) {
        try {
            // A null, empty or unparsable text all map to -1, which callers read as no price.
            return TextUtils.isEmpty(p) ? -1 : Double.parseDouble(p.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
