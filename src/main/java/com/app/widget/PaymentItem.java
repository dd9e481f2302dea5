/*
 * Builds a fixed row for one EduPayment entirely in the constructor. It sets a state-list
 * background, the title, a deadline line and the amount with two decimals. Callers can only change
 * whether the divider shows afterwards.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.bean.EduPayment;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

public class PaymentItem extends FrameLayout {

    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvMoney;
    private View divider;
    private EduPayment mEduPayment;

    public PaymentItem(Context context, EduPayment eduPayment) {
        super(context);
        this.mEduPayment = eduPayment;
        onCreate(context);
    }

    private void onCreate(Context context) {
        // Two colored drawables built by SelectorUtil are combined into one StateListDrawable for
        // the row background.
        StateListDrawable d = SelectorUtil.getSelector(SelectorUtil
                        .getDrawable(0, Color.parseColor("#ffffff"), 0,
                                Color.parseColor("#ffffff")),
                SelectorUtil.getDrawable(0, Color.parseColor("#edf5f8"), 0,
                        Color.parseColor("#f0f0f0")));
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_payment_item, this);
        // Inflating with this as root returns this, so the background is set on the PaymentItem
        // itself.
        rootView.setBackgroundDrawable(d);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTime = (TextView) rootView.findViewById(R.id.tv_time);
        tvMoney = (TextView) rootView.findViewById(R.id.tv_money);
        divider = rootView.findViewById(R.id.divider);

        tvTitle.setText(mEduPayment.getPayTitle());
        String time = mEduPayment.getFormattedDate(mEduPayment.getEndDate());
        // The formatted end date gets a fixed deadline label as its prefix.
        tvTime.setText("截止时间：" + time);
        // Formats the first argument with two decimals, e.g. 12.5 becomes "12.50", using the
        // default locale's decimal separator.
        String money = String.format("%1$.2f",
                mEduPayment.getPayAmount());
        tvMoney.setText(money);
    }


    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }
}
