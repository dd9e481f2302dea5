/*
 * Renders one recent recharge entry. The constructor inflates the item layout into this view and
 * caches the name, date, time and amount fields, and setData copies a NewestRecharge record into
 * them.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.bean.NewestRecharge;

/**
 * 最新充值列表item
 */
public class NewestRechargeItemView extends FrameLayout {
    private TextView tvName;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvAmount;

    public NewestRechargeItemView(Context context) {
        this(context, null);
    }

    public NewestRechargeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewestRechargeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View root = inflate(context, R.layout.item_newest_recharge, this);

        tvName = root.findViewById(R.id.tv_name);
        tvDate = root.findViewById(R.id.tv_date);
        tvTime = root.findViewById(R.id.tv_time);
        tvAmount = root.findViewById(R.id.tv_amount);
    }

    /**
     * Date and time come from separate getters: the recharge time fills the date field and the
     * recharge hour fills the time field. The data argument must be non-null.
     */
    public void setData(NewestRecharge data) {
        tvName.setText(data.getRechargeName());
        tvDate.setText(data.getRechargeTime());
        tvTime.setText(data.getRechargeHour());
        tvAmount.setText(data.getRechargeMoney());
    }
}
