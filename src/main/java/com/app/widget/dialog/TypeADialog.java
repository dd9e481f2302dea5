/*
 * A general prompt with a title, content and up to two buttons, built through chained setters.
 * Each setter stores its text or listener, returns the dialog, and also updates the view if
 * onCreate has already run. onCreate draws the rounded white frame, applies any non-empty stored
 * texts, and hides the negative button and its divider when it has neither a listener nor a text.
 * Button taps go through onClick to the matching DialogInterface.OnClickListener.
 */
package com.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

/**
 * 通用的带按钮的提示弹框
 */
public class TypeADialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvContent;

    private TextView positiveButton;
    private TextView negativeButton;


    CharSequence mTitle;
    CharSequence mContent;
    CharSequence positiveText;
    CharSequence negativeText;

    /**
     * Either listener may be null, and a null listener makes its button do nothing when tapped.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;


    public TypeADialog(Context context) {
        super(context, R.style.PromptDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type_a);
        GradientDrawable drawable = SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#ffffff"), 1,
                Color.parseColor("#000000"));

        findViewById(R.id.frame).setBackgroundDrawable(drawable);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        positiveButton = (TextView) findViewById(R.id.positiveButton);
        negativeButton = (TextView) findViewById(R.id.negativeButton);

        // Both buttons are wired before the texts are set, whatever the caller configured.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }

        if (!TextUtils.isEmpty(mContent)) {
            tvContent.setText(mContent);
        }

        // Empty or null stored texts are skipped, so the layout's default button labels remain.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }

        // The negative button is hidden only when both its listener and its text are missing. For
        // example, setNegativeButton(null, listener) keeps it visible with the default label,
        // while never calling setNegativeButton removes it along with btnDivider. This check runs
        // only in onCreate, so a later setNegativeButton does not change visibility.
        if (negativeListener == null && TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
            findViewById(R.id.btnDivider).setVisibility(View.GONE);
        }
    }

    public TypeADialog setTitleText(CharSequence title) {
        mTitle = title;
        if (tvTitle != null)
            tvTitle.setText(mTitle);
        return this;
    }

    public TypeADialog setContentText(CharSequence content) {
        mContent = content;
        if (tvContent != null)
            tvContent.setText(mContent);
        return this;
    }


    /**
     * After onCreate the text goes straight to the button even when it is empty, unlike onCreate,
     * which skips empty values.
     */
    public TypeADialog setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        if (positiveButton != null) {
            positiveButton.setText(positiveText);
        }

        return this;
    }

    public TypeADialog setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        if (negativeButton != null) {
            this.negativeButton.setText(negativeText);
        }

        return this;
    }


    @Override
    public void onClick(View v) {
        // Listeners receive the view id, R.id.negativeButton or R.id.positiveButton, as their
        // which argument rather than the DialogInterface button constants. Neither branch
        // dismisses the dialog.
        switch (v.getId()) {
            case R.id.negativeButton:
                if (negativeListener != null) {
                    negativeListener.onClick(this, R.id.negativeButton);
                }
                break;
            case R.id.positiveButton:
                if (positiveListener != null) {
                    positiveListener.onClick(this, R.id.positiveButton);
                }
                break;
        }
    }

}
