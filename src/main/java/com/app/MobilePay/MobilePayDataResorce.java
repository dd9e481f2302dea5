/*
 * Callback interfaces, one per MobilePayDataRemote request, each with a success method and a
 * failure method taking a message text; the remote calls them on the main thread.
 */
package com.app.MobilePay;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zalterix.moments.bean.PhoneCardInfo;

/** Callbacks of the payment data source (MobilePayDataRemote). */
public interface MobilePayDataResorce {

    interface GetUnitPriceCallBack {
        /**
         * MobilePayDataRemote passes the reply's price here as unit.
         */
        void onUnitPriceLoaded(String unitPrice, String unit);

        void onUnitPriceNotAvailable(String message);
    }

    interface GetAliPayCallBack {
        /** orderInfo is the signed order string for the Alipay SDK; outTradeNo the server's order number. */
        void onAliPayOrderInfoLoaded(String orderInfo, String outTradeNo, int orderType);

        void onDataNotAvailable(String message);
    }

    interface GetAliPayResultCallBack {
        void onAliPayResultLoaded(String resultStatus, String outTradeNo, int orderType);

        /**
         * Not called by MobilePayDataRemote; a failed payment arrives as a status in
         * onAliPayResultLoaded.
         */
        void onDataNotAvailable(String message);
    }

    interface GetWeChatCallBack {
        void onWeChatPayOrderInfoLoaded(PayReq request);

        void onWeChatPayNotAvailable(String message);
    }

    interface GetPhoneBalanceCallBack {
        void onPhoneBalanceLoaded(PhoneCardInfo phoneCardInfo);

        void onPhoneBalanceNotAvailable(String message);
    }
}
