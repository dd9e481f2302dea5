/*
 * Displays one consumption statistics entry as a name, a count and an amount. The constructor
 * inflates the layout and caches the three text views, and setData copies a ConsumeStatisticsItem
 * into them.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.bean.ConsumeStatisticsItem;

/**
 * 消费统计数据项
 */
public class ConsumeStatisticsItemView extends FrameLayout {

    private TextView tvName;
    private TextView tvCount;
    private TextView tvAmount;

    public ConsumeStatisticsItemView(Context context) {
        this(context, null);
    }

    public ConsumeStatisticsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumeStatisticsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = inflate(context, R.layout.layout_consume_statistics_item_view, this);
        tvName = (TextView) root.findViewById(R.id.tv_name);
        tvCount = (TextView) root.findViewById(R.id.tv_count);
        tvAmount = (TextView) root.findViewById(R.id.tv_amount);
    }

    /**
     * Each value is handed to setText without conversion. The data argument must not be null,
     * because its getters are called directly.
     */
    public void setData(ConsumeStatisticsItem data) {
        tvName.setText(data.getConsumename());
        tvCount.setText(data.getConsumeCount());
        tvAmount.setText(data.getChangeAmount());
    }
}
