/*
 * Builds one entry of a function list. The constructor inflates the item layout, gives its frame a
 * pressed-state background and caches the icon, name and badge views. Callers set the icon and
 * label once with setData, and can update the unread badge on its own at any time with
 * refreshNewMsgCount.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

/**
 * 充值消费功能列表项
 */
public class ConsumeFunctionItemView extends FrameLayout {

    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvNewMsgCount;

    public ConsumeFunctionItemView(Context context) {
        this(context, null);
    }

    public ConsumeFunctionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumeFunctionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = inflate(context, R.layout.layout_consume_function_item_view, this);

        View frame = root.findViewById(R.id.frame);
        // The frame's background comes from SelectorUtil.createSelector, given the white and
        // payment-account press colour resources, so the whole item reacts to touch rather than
        // only the icon or text.
        frame.setBackgroundDrawable(SelectorUtil.createSelector(context, R.color.white, R.color.edu_payment_account_press_bg, 0));

        ivIcon = (ImageView) root.findViewById(R.id.iv_icon);
        tvName = (TextView) root.findViewById(R.id.tv_name);
        tvNewMsgCount = (TextView) root.findViewById(R.id.tv_newMsgCount);
    }

    public void setData(int iconResId, String name) {
        ivIcon.setImageResource(iconResId);
        tvName.setText(name);
    }

    /**
     * Badge text is capped at two digits: 5 shows "5" and 150 shows "99+". Zero or a negative
     * count hides the badge with GONE, so it takes no space in the layout.
     */
    public void refreshNewMsgCount(int newMsgCount) {
        if (newMsgCount > 0) {
            String msg;
            if (newMsgCount > 99) {
                msg = "99+";
            } else {
                msg = String.valueOf(newMsgCount);
            }
            tvNewMsgCount.setText(msg);
            tvNewMsgCount.setVisibility(VISIBLE);
        } else {
            tvNewMsgCount.setVisibility(GONE);
        }
    }
}
