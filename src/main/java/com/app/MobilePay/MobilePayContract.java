/*
 * Pairs the payment screens with MobilePayPresenter: the presenter's methods cover pay-way choice,
 * payment, unit prices and the phone card balance, and the View methods are how it shows messages,
 * state, prices and the result screen.
 */
package com.app.MobilePay;

import android.os.Handler;

/** The payment screens (View) and MobilePayPresenter (Presenter). */
public interface MobilePayContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showMessage(String msg);

        void setEnabled(boolean enabled);

        /** Opens the result screen, which asks the server whether the order outTradeNo is paid. */
        void showPayResult(boolean isSuccess, String outTradeNo, int orderType);

        void payWaySelectedCompleted(boolean isWechat);

        void showState(String state);

        void showUnitPrice(String first, String second);
    }

    interface Presenter {
        void start(Handler handler);

        void payWaySeclect(boolean isAliPay);

        void pay(boolean isAliPay, int payId, String shopID, String payCnt);

        void loadUnitPrice(int id);

        void getPhoneBalance();
    }
}
