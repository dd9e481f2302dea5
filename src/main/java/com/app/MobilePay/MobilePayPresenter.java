/*
 * Coordinates a mobile payment screen: it takes view requests for unit price, phone balance and
 * payment, forwards them to the remote data source with itself as callback, and pushes the results
 * or error messages back to the view. Alipay orders chain into a result lookup that ends in a
 * success or failure display, while WeChat orders are handed to the WeChat SDK as a PayReq. The
 * constructor must run first, since it links view and presenter and probes the WeChat client once.
 */
package com.app.MobilePay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalterix.moments.bean.PhoneCardInfo;

public class MobilePayPresenter implements MobilePayContract.Presenter,
        MobilePayDataResorce.GetUnitPriceCallBack, MobilePayDataResorce.GetAliPayCallBack,
        MobilePayDataResorce.GetWeChatCallBack, MobilePayDataResorce.GetPhoneBalanceCallBack,
        MobilePayDataResorce.GetAliPayResultCallBack {

    private MobilePayContract.View mView;

    private MobilePayDataRemote mDataRepository;

    private IWXAPI api;

    /**
     * Both WeChat flags are read once in the constructor, so installing or upgrading WeChat
     * afterwards is not seen by this presenter.
     */
    private boolean isWXAppInstalled;

    private boolean isPaySupported;

    public MobilePayPresenter(Context context, MobilePayContract.View mView,
                              MobilePayDataRemote dataRepository) {
        this.mView = mView;
        // The view receives this presenter here, so it can call back into it as soon as the
        // constructor finishes.
        mView.setPresenter(this);
        this.mDataRepository = dataRepository;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        isWXAppInstalled = api.isWXAppInstalled();
        // 微信支付所需的最低 SDK 版本
        isPaySupported = api.getWXAppSupportAPI() >= 570425345;
    }

    @Override
    public void start(Handler handler) {

    }

    @Override
    public void payWaySeclect(boolean isAliPay) {
        mView.payWaySelectedCompleted(isAliPay);
    }

    @Override
    public void pay(boolean isAliPay, int payId, String shopID, String payCnt) {

        // The view is disabled while the order request is dispatched, and each WeChat early exit
        // re-enables it before returning, so a failed check never leaves the view disabled.
        mView.setEnabled(false);
        if (isAliPay) {
            mDataRepository.getAliPayOrderInfo(this, payId, shopID, payCnt);
        }
        else {
            if (!isWXAppInstalled) {
                mView.setEnabled(true);
                mView.showMessage("您还没有安装微信客户端");
                return;
            }

            if (!isPaySupported) {
                mView.setEnabled(true);
                mView.showMessage("微信客户端版本过低，暂不支持支付功能");
                return;
            }

            mDataRepository.getWeChatOrderInfo(this, payId, shopID, payCnt);
        }
        mView.setEnabled(true);
    }

    @Override
    public void onAliPayOrderInfoLoaded(String tradeNO, String amount, int amountInt) {
        // Passing this as callback routes the outcome to onAliPayResultLoaded.
        mDataRepository.getAliPayResult(this, mView, tradeNO, amount, amountInt);
    }

    @Override
    public void onWeChatPayOrderInfoLoaded(PayReq request) {

        // A null request is dropped without any message to the view.
        if (request != null) {
            api.sendReq(request);
        }
    }

    @Override
    public void onPhoneBalanceLoaded(PhoneCardInfo phoneCardInfo) {
        // Balance reuses the unit price display, with phone time and card id in the price and unit
        // slots.
        mView.showUnitPrice(phoneCardInfo.getPhoneTime(), phoneCardInfo.getCardId());
    }

    @Override
    public void loadUnitPrice(int id) {
        mDataRepository.getUnitPrice(this, id);
    }

    @Override
    public void onUnitPriceLoaded(String unitPrice, String unit) {
        mView.showUnitPrice(unitPrice, unit);
    }

    @Override
    public void onAliPayResultLoaded(String result, String resultMsg, int chargeFee) {
        // TextUtils.equals tolerates a null result, which falls to the failure branch.
        if (TextUtils.equals(result, "9000")) {
            // 支付成功
            mView.showPayResult(true, resultMsg, chargeFee);

        } else {
            mView.showPayResult(false, resultMsg, chargeFee);
        }
    }

    /**
     * Every not-available callback shows its message through showState.
     */
    @Override
    public void onDataNotAvailable(String message) {
        mView.showState(message);
    }

    @Override
    public void onPhoneBalanceNotAvailable(String message) {
        mView.showState(message);
    }

    @Override
    public void onUnitPriceNotAvailable(String message) {
        mView.showState(message);
    }

    @Override
    public void onWeChatPayNotAvailable(String message) {
        mView.showState(message);
    }

    @Override
    public void getPhoneBalance() {
        mDataRepository.getPhoneBalance(this);
    }
}
