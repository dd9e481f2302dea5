/*
 * A centered prompt with a title, a content text and one confirm button, on a rounded white frame
 * with a black border. Each text setter stores its value in a field and also pushes it to the view
 * once onCreate has looked the views up, so the setters work before or after show(). A tap on the
 * confirm button passes through onClick and confirm to the single OnConfirmListener, which
 * receives the dialog.
 */
package com.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

public class PromptDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvConfirm;

    CharSequence mTitle;
    CharSequence mContent;
    CharSequence mConfirmText;

    public PromptDialog(Context context) {
        super(context, R.style.PromptDialog);
    }

    OnConfirmListener mOnConfirmListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_group_alert);
        // The corner radius is 5dp converted to pixels by DisplayUtil.dip2px; the remaining
        // arguments pass white, 1 and black.
        GradientDrawable drawable = SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#ffffff"), 1,
                        Color.parseColor("#000000"));

        findViewById(R.id.frame).setBackgroundDrawable(drawable);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        // Stored texts are applied only when non-empty, so a null or empty value keeps the
        // layout's default text. The setters, by contrast, write to the view even when the value
        // is empty.
        if(!TextUtils.isEmpty(mTitle)) {
        	tvTitle.setText(mTitle);
        }

        if(!TextUtils.isEmpty(mContent)) {
        	tvContent.setText(mContent);
        }
        if(!TextUtils.isEmpty(mConfirmText)) {
        	tvConfirm.setText(mConfirmText);
        }

        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        mContent = content;
        if (tvContent != null)
            tvContent.setText(content);
    }

    public void setConfirmText(CharSequence confirmText) {
        mConfirmText = confirmText;
        if (tvConfirm != null)
            tvConfirm.setText(confirmText);
    }

    public void setOnConfirmListener(OnConfirmListener listener){
        mOnConfirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The id check means only the confirm button reaches confirm.
        if (v.getId() == R.id.tv_confirm) {
            confirm();
        }
    }

    /**
     * Does not dismiss the dialog; the listener decides what happens next.
     */
    private void confirm(){
        if (mOnConfirmListener != null){
            mOnConfirmListener.onConfirm(this);
        }
    }

    public interface OnConfirmListener{
        void onConfirm(PromptDialog dialog);
    }

}
