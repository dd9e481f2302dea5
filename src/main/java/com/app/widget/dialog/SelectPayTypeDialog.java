/*
 * A bottom sheet for picking one of two payment options, checkboxAli or checkboxWeChat, then
 * confirming with the txt_order button. The two option rows act as a radio pair: selectPayType
 * checks one box, unchecks the other and records the choice in isAli. On confirm, onClick hands
 * the dialog and that recorded choice to OnPayButtonClickListener. The setter returns the dialog,
 * so calls can be chained.
 */
package com.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

public class SelectPayTypeDialog extends Dialog implements View.OnClickListener {
    private CheckBox checkboxAli;
    private CheckBox checkboxWeChat;
    /**
     * True when the first option is chosen; it is written only by selectPayType.
     */
    private boolean isAli;

    public SelectPayTypeDialog(Context context) {
        super(context, R.style.CourseVideoListDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_popwindow_eng_ttl_order_by);
        Window window = getWindow();

        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

        checkboxAli = (CheckBox) findViewById(R.id.checkbox_ali);
        checkboxWeChat = (CheckBox) findViewById(R.id.checkbox_wechat);

        View order = findViewById(R.id.txt_order);
        // The order button's background comes from SelectorUtil.createSelector, using two color
        // resources and a 3dp radius converted to pixels.
        order.setBackgroundDrawable(SelectorUtil.createSelector(getContext(), R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(3)));
        // Taps are handled on the rl_ali and rl_wechat rows, which onClick maps to a selection.
        findViewById(R.id.rl_ali).setOnClickListener(this);
        findViewById(R.id.rl_wechat).setOnClickListener(this);
        order.setOnClickListener(this);
        // Each run of onCreate selects the first option by default, so isAli starts as true.
        selectPayType(true);
    }

    /**
     * Sets isAli and both boxes in one place, so the stored value matches the shown boxes after
     * every row tap.
     */
    private void selectPayType(boolean isAli){
        this.isAli = isAli;
        if (isAli){
            checkboxAli.setChecked(true);
            checkboxWeChat.setChecked(false);
        }else{
            checkboxAli.setChecked(false);
            checkboxWeChat.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_ali:
                selectPayType(true);
                break;
            case R.id.rl_wechat:
                selectPayType(false);
                break;
            case R.id.txt_order:
                // Reports the last selection; the dialog stays open unless the listener dismisses
                // it.
                if (mOnPayButtonClickListener != null){
                    mOnPayButtonClickListener.onClick(this, isAli);
                }
                break;
        }
    }

    OnPayButtonClickListener mOnPayButtonClickListener;

    public SelectPayTypeDialog setOnPayButtonClickListener(OnPayButtonClickListener listener){
        mOnPayButtonClickListener = listener;
        return this;
    }

    public interface OnPayButtonClickListener{
        void onClick(Dialog dialog, boolean isAli);
    }
}
