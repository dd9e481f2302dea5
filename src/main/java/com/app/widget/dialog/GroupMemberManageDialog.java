/*
 * A bottom-anchored action sheet for one group member, with rows to send a message, gag, remove,
 * or cancel. The two permission flags from the constructor are read in onCreate to hide the remove
 * and gag rows. Every row tap goes through onClick to one OnItemButtonClickListener, which
 * receives the dialog itself. The gag label can be set before or after the views exist: setGagText
 * keeps it in gag until onCreate applies it.
 */
package com.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

public class GroupMemberManageDialog extends Dialog implements View.OnClickListener {
    /**
     * Set only by the constructor and read only in onCreate, where false hides the remove row.
     */
    private boolean isHaveAddOrDeletePermission = false;//是否拥有踢人权限
    private boolean isHaveSilentPermission = false;//是否拥有禁言权限

    private TextView tvSend;
    private TextView tvGag;
    private TextView tvRemove;
    private TextView tvCancel;
    /**
     * Holds a label passed to setGagText before onCreate has found tvGag; null keeps the layout's
     * own text.
     */
    private String gag;

    public GroupMemberManageDialog(Context context, boolean isHaveAddOrDeletePermission,
                                   boolean isHaveSilentPermission) {
        super(context, R.style.GroupMemberManageDialog);
        this.isHaveAddOrDeletePermission = isHaveAddOrDeletePermission;
        this.isHaveSilentPermission = isHaveSilentPermission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_group_profile_manage_member);
        Window window = getWindow();

        // Pins the dialog to the bottom of the screen, then asks for full width and content height
        // through the window's attributes object.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LinearLayout llSend = (LinearLayout) findViewById(R.id.ll_send);
        LinearLayout llGag = (LinearLayout) findViewById(R.id.ll_gag);
        LinearLayout llRemove = (LinearLayout) findViewById(R.id.ll_remove);
        LinearLayout llCancel = (LinearLayout) findViewById(R.id.ll_cancel);

        // Listeners sit on the row containers, not the text views, so onClick switches on the
        // LinearLayout ids.
        llSend.setOnClickListener(this);
        llGag.setOnClickListener(this);
        llRemove.setOnClickListener(this);
        llCancel.setOnClickListener(this);

        // A GONE row cannot be tapped even though its listener is still attached, so with both
        // flags false only send and cancel remain.
        if (!isHaveAddOrDeletePermission){
            llRemove.setVisibility(View.GONE);
        }
        if (!isHaveSilentPermission){
            llGag.setVisibility(View.GONE);
        }

        tvSend = (TextView) findViewById(R.id.tv_send);
        tvGag = (TextView) findViewById(R.id.tv_gag);
        tvRemove = (TextView) findViewById(R.id.tv_remove);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        // Each of the four labels gets the same color pair, #3cad6b and #333333, from
        // SelectorUtil.
        SelectorUtil.setSelectorColor(tvSend, Color.parseColor("#3cad6b"),Color.parseColor("#333333"));
        SelectorUtil.setSelectorColor(tvGag, Color.parseColor("#3cad6b"),Color.parseColor("#333333"));
        SelectorUtil.setSelectorColor(tvRemove, Color.parseColor("#3cad6b"),Color.parseColor("#333333"));
        SelectorUtil.setSelectorColor(tvCancel, Color.parseColor("#3cad6b"),Color.parseColor("#333333"));

        // Applies a label buffered by setGagText before the views existed.
        if(gag != null){
            tvGag.setText(gag);
        }
    }

    @Override
    public void onClick(View view) {

        // With no listener set, taps do nothing, and the dialog is not dismissed here in any case,
        // so closing it is up to the listener.
        if (mOnItemButtonClickListener == null){
            return;
        }

        switch (view.getId()) {
            case R.id.ll_send://发消息
                mOnItemButtonClickListener.onSend(this);
                break;
            case R.id.ll_gag://禁言
                mOnItemButtonClickListener.onGag(this);
                break;
            case R.id.ll_remove://踢出去
                mOnItemButtonClickListener.onRemove(this);
                break;
            case R.id.ll_cancel://取消
                mOnItemButtonClickListener.onCancel(this);
                break;
        }
    }

    public void setItemButtonClickListener(OnItemButtonClickListener listener) {
        mOnItemButtonClickListener = listener;
    }

    private OnItemButtonClickListener mOnItemButtonClickListener;

    public interface OnItemButtonClickListener {
        void onSend(GroupMemberManageDialog dialog);
        void onGag(GroupMemberManageDialog dialog);
        void onRemove(GroupMemberManageDialog dialog);
        void onCancel(GroupMemberManageDialog dialog);
    }

    /**
     * Before onCreate tvGag is null, so the text is stored and applied later; afterwards the view
     * is updated at once. For example, calling setGagText before show() sets gag, and onCreate
     * then copies it into tvGag.
     */
    public void setGagText(String text){
        if (tvGag != null){
            tvGag.setText(text);
        }else{
            gag = text;
        }
    }
}
