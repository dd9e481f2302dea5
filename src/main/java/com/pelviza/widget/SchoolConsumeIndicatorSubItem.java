/*
 * Forms one tab of the indicator: a title and a new-message badge inflated from a layout. setData
 * sets both, indicateItem switches the title between the selected and normal look, and
 * refreshNewMessageCount updates only the badge.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.altavio.youxuetong.R;

/**
 * @describe 一卡通指示器子项
 */
public class SchoolConsumeIndicatorSubItem extends LinearLayout {
    private TextView txtTitle;
    private TextView txtNewMsgCount;

    public SchoolConsumeIndicatorSubItem(Context context) {
        this(context, null);
    }

    public SchoolConsumeIndicatorSubItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchoolConsumeIndicatorSubItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = View.inflate(context, R.layout.layout_school_consume_indicator_sub_item, this);
        txtTitle = (TextView) root.findViewById(R.id.txt_title);
        txtNewMsgCount = (TextView) root.findViewById(R.id.txt_newMsgCount);
    }

    /**
     * 设置数据
     *
     * @param title       标题
     * @param newMsgCount 最新消息数量
     */
    public void setData(CharSequence title, int newMsgCount) {
        txtTitle.setText(title);
        // The badge goes through the same path as later refreshes, so a count of 0 hides it.
        refreshNewMessageCount(newMsgCount);
    }

    /**
     * 显示成选中状态
     *
     * @param flag 是否选中
     */
    public void indicateItem(boolean flag) {
        // A selected title uses the main green at 17 sp and an unselected one uses deep gray at 16
        // sp. The size step changes the text width, so the layout remeasures.
        if (flag) {
            txtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.green_main_new));
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            txtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text_deep));
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    /**
     * 刷新待处理消息的数量
     *
     * @param newMsgCount newMsgCount
     */
    public void refreshNewMessageCount(int newMsgCount) {
        // Positive counts up to 99 appear as digits and larger ones as "99+". Zero or a negative
        // count hides the badge with GONE.
        if (newMsgCount > 0) {
            String msg;
            if (newMsgCount > 99) {
                msg = "99+";
            } else {
                msg = String.valueOf(newMsgCount);
            }
            txtNewMsgCount.setText(msg);
            txtNewMsgCount.setVisibility(VISIBLE);
        } else {
            txtNewMsgCount.setVisibility(GONE);
        }
    }
}
