/*
 * Turns each payment request into a server call through RequestUtil and hands the parsed reply to
 * the caller's callback on the main thread. The server calls share post, which checks the result
 * field and splits outcomes into ok or fail; the Alipay step instead runs the SDK on its own
 * thread and posts the status back. No state is kept between calls.
 */
package com.app.MobilePay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.app.MobilePay.alipay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tortator.core.RequestUtil;
import com.zalterix.moments.bean.PhoneCardInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * Payment data source: the server makes the order (payCenter/getAliPayOrderInfo, payCenter/getWeChatPayOrderInfo) and
 * knows the prices (payCenter/getUnitPrice) and the phone card balance (payCenter/getPhoneBalance). Whether an order
 * is paid only the server says (payCenter/checkAppPayNoticeSuccess, asked by WXPayEntryActivity).
 */
public class MobilePayDataRemote {

    /**
     * May throw, so a reply missing an expected key ends in fail with the parse-failure text
     * rather than crashing.
     */
    private interface OnReply {
        void onReply(JSONObject reply) throws Exception;
    }

    /** Posts jsonInfo to api; a reply with result "success" goes to ok, anything else to fail as its state. */
    private void post(String api, String jsonInfo, final OnReply ok, final OnReplyFailed fail) {
        // Bound to the main looper so ok and fail, and thus every callback, run on the main
        // thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1 is the same value passed to RequestUtil below; the reply JSON arrives in the
                // bundle built by onParse.
                if (msg.what == 1) {
                    String json = msg.getData().getString("json");
                    try {
                        JSONObject reply = new JSONObject(json);
                        if (RequestUtil.SUCCESS.equals(reply.optString(RequestUtil.RESULT))) {
                            ok.onReply(reply);
                        } else {
                            // A failed result passes the server's state text to fail, or a fixed
                            // default when the reply has none.
                            fail.onFailed(reply.optString("state", "请求失败"));
                        }
                    } catch (Exception e) {
                        fail.onFailed("数据解析失败");
                    }
                } else if (msg.what == 300 || msg.what == 600) {
                    fail.onFailed(msg.what == 600 ? "网络连接失败" : "请求失败");
                }
            }
        };
        RequestUtil.getRequestWithErrorData(handler, api, jsonInfo, 1, new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) {
                // The reply is turned back into text for the Bundle and parsed again in
                // handleMessage.
                Bundle b = new Bundle();
                b.putString("json", jsonObject.toString());
                return b;
            }
        });
    }

    private interface OnReplyFailed {
        void onFailed(String state);
    }

    /**
     * Builds the order body by string joining, with single-quoted keys and extra in double quotes;
     * null shopID or payCnt become empty. payId 3, shopID null, payCnt "2" give productId '3', fee
     * '' and extra "2", so shopID is sent as fee.
     */
    private static String orderJson(int payId, String shopID, String payCnt) {
        return "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','productId':'" + payId + "','fee':'" + (shopID == null ? "" : shopID)
                + "','extra':\"" + (payCnt == null ? "" : payCnt) + "\"}";
    }

    public void getAliPayOrderInfo(final MobilePayDataResorce.GetAliPayCallBack callBack, final int payId, String shopID, String payCnt) {
        post("payCenter/getAliPayOrderInfo", orderJson(payId, shopID, payCnt), new OnReply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                // payId comes back as the callback's orderType and so travels on to the payment
                // result step.
                callBack.onAliPayOrderInfoLoaded(reply.getString("orderInfo"), reply.getString("outTradeNo"), payId);
            }
        }, new OnReplyFailed() {
            @Override
            public void onFailed(String state) {
                callBack.onDataNotAvailable(state);
            }
        });
    }

    /** Hands the order to the Alipay SDK (on a worker thread, as PayTask requires) and reports its result status. */
    public void getAliPayResult(final MobilePayDataResorce.GetAliPayResultCallBack callBack, MobilePayContract.View view,
                                final String orderInfo, final String outTradeNo, final int orderType) {
        // The SDK needs an Activity, taken from the view if it is an Activity or either kind of
        // Fragment; otherwise it stays null.
        final Activity activity = view instanceof Activity ? (Activity) view
                : view instanceof androidx.fragment.app.Fragment ? ((androidx.fragment.app.Fragment) view).getActivity()
                : view instanceof android.app.Fragment ? ((android.app.Fragment) view).getActivity() : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status;
                try {
                    // payV2 blocks until payment ends; true asks the SDK to show its loading view.
                    Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                    status = new PayResult(result).getResultStatus();
                } catch (Throwable e) {
                    // Any throwable, even an Error, is reported as the fixed status 4000 instead
                    // of ending the thread silently.
                    status = "4000";
                }
                final String resultStatus = status;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // onDataNotAvailable is never called here; every outcome, success or not,
                        // arrives as a status.
                        callBack.onAliPayResultLoaded(resultStatus, outTradeNo, orderType);
                    }
                });
            }
        }).start();
    }

    public void getWeChatOrderInfo(final MobilePayDataResorce.GetWeChatCallBack callBack, int payId, String shopID, String payCnt) {
        post("payCenter/getWeChatPayOrderInfo", orderJson(payId, shopID, payCnt), new OnReply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                PayReq req = new PayReq();
                // Each lower-case reply key maps to one PayReq field; if any is missing, getString
                // throws and the caller gets onWeChatPayNotAvailable instead.
                req.appId = reply.getString("appid");
                req.partnerId = reply.getString("partnerid");
                req.prepayId = reply.getString("prepayid");
                req.packageValue = reply.getString("package");
                req.nonceStr = reply.getString("noncestr");
                req.timeStamp = reply.getString("timestamp");
                req.sign = reply.getString("sign");
                callBack.onWeChatPayOrderInfoLoaded(req);
            }
        }, new OnReplyFailed() {
            @Override
            public void onFailed(String state) {
                callBack.onWeChatPayNotAvailable(state);
            }
        });
    }

    public void getUnitPrice(final MobilePayDataResorce.GetUnitPriceCallBack callBack, int id) {
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','productId':'" + id + "'}";
        post("payCenter/getUnitPrice", json, new OnReply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                // The reply's price fills the callback's second parameter, named unit.
                callBack.onUnitPriceLoaded(reply.getString("unitPrice"), reply.getString("price"));
            }
        }, new OnReplyFailed() {
            @Override
            public void onFailed(String state) {
                callBack.onUnitPriceNotAvailable(state);
            }
        });
    }

    public void getPhoneBalance(final MobilePayDataResorce.GetPhoneBalanceCallBack callBack) {
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        post("payCenter/getPhoneBalance", json, new OnReply() {
            @Override
            public void onReply(JSONObject reply) throws Exception {
                // phoneTime and cardId become a PhoneCardInfo; both must be present or the failure
                // callback runs.
                callBack.onPhoneBalanceLoaded(new PhoneCardInfo(reply.getString("phoneTime"), reply.getString("cardId")));
            }
        }, new OnReplyFailed() {
            @Override
            public void onFailed(String state) {
                callBack.onPhoneBalanceNotAvailable(state);
            }
        });
    }
}
