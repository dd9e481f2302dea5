/*
 * Shows one row of a consumption report. The constructor inflates the layout into this FrameLayout
 * once and caches its four text views, and setData fills them. The caller passes the date
 * separately, while the three amounts come from the report item.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.bean.ConsumeReportItem;

/**
 * 消费报表数据项
 */
public class ConsumeReportItemView extends FrameLayout {

    private TextView txtDate;
    private TextView txtRestaurant;
    private TextView txtSupermarket;
    private TextView txtTotal;

    public ConsumeReportItemView(Context context) {
        this(context, null);
    }

    public ConsumeReportItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumeReportItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View root = inflate(context, R.layout.layout_consume_report_item_view, this);
        txtDate = root.findViewById(R.id.txt_date);
        txtRestaurant = root.findViewById(R.id.txt_restaurant);
        txtSupermarket = root.findViewById(R.id.txt_supermarket);
        txtTotal = root.findViewById(R.id.txt_total);
    }

    /**
     * Whatever the getters return goes straight to setText with no formatting here. The data
     * argument must be non-null, since its getters are called without a check.
     */
    public void setData(String date, ConsumeReportItem data) {
        txtDate.setText(date);
        txtRestaurant.setText(data.getTotalConsumeInRes());
        txtSupermarket.setText(data.getTotalConsumeInMarket());
        txtTotal.setText(data.getTotalConsumeAmount());
    }
}
