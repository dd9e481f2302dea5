/*
 * Confirmation dialog with a title, a one-line message and two buttons; either button notifies a
 * DialogConfirmListener and then closes the dialog. The constructors only store values. onCreate
 * inflates layoutRes, fills in the texts and wires both buttons to this class's onClick, which
 * tells them apart by view id.
 */
package com.tortator.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altavio.youxuetong.R;

public class CommonConfirmDialog extends Dialog implements View.OnClickListener {
    private DialogConfirmListener dialogConfirmListener;
    private Button confirmBtn;
    private Button cancelBtn;
    private TextView txtTitle;
    Context context;
    private String strCancel;
    private String strConfirm;
    int layoutRes;// 布局文件
    private String title;
    private String result;
    public static final int TOAST_TIME = 1000;
    private TextView txtOneLine;

    /**
     * Sets no title, message or listener, so the texts are empty and a click only closes the
     * dialog.
     */
    public CommonConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CommonConfirmDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * The caller chooses both theme and layout. The layout must still contain confirm_btn,
     * cancel_btn, txt_title and txt_one_line, because onCreate looks up all four by id.
     */
    public CommonConfirmDialog(Context context, int themeResId, int layoutRes, String title, String result, DialogConfirmListener dialogConfirmListener) {
        super(context, themeResId);
        this.context = context;
        this.layoutRes = layoutRes;
        this.title = title;
        this.result = result;
        this.dialogConfirmListener = dialogConfirmListener;
    }
    /**
     * Uses the exit dialog style and the common confirm layout, and keeps the layout's own button
     * labels.
     */
    public CommonConfirmDialog(Context context, String title, String result,DialogConfirmListener dialogConfirmListener) {
        super(context, R.style.style_dialog_exit);
        this.context = context;
        this.layoutRes = R.layout.diaolog_common_confirm;
        this.title = title;
        this.result = result;
        this.dialogConfirmListener = dialogConfirmListener;
    }
    /**
     * Same as the constructor above but with custom button labels. Passing null for either label
     * keeps that button's text from the layout.
     */
    public CommonConfirmDialog(Context context, String title, String result,String strCancel,String strConfirm,DialogConfirmListener dialogConfirmListener) {
        super(context, R.style.style_dialog_exit);
        this.context = context;
        this.layoutRes = R.layout.diaolog_common_confirm;
        this.title = title;
        this.result = result;
        this.dialogConfirmListener = dialogConfirmListener;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtOneLine = (TextView) findViewById(R.id.txt_one_line);
        txtTitle.setText(title);
        txtOneLine.setText(result);
        // Null leaves the label that the layout defines.
        if(strCancel != null){
            cancelBtn.setText(strCancel);
        }
        if(strConfirm != null){
            confirmBtn.setText(strConfirm);
        }
        // The same fixed ARGB color goes on both buttons and overrides any color set in the
        // layout.
        int color = 0xff1e90ff;
        confirmBtn.setTextColor(color);
        cancelBtn.setTextColor(color);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is told first, with a null argument on both paths. cancel() then closes the
        // dialog, and it also runs any cancel listener set on it. Without a DialogConfirmListener,
        // either button only closes the dialog.
        switch (v.getId()) {
            case R.id.confirm_btn:
                if (dialogConfirmListener != null) {
                    dialogConfirmListener.onConfirm(null);
                }
                cancel();
                break;
            case R.id.cancel_btn:
                if (dialogConfirmListener != null) {
                    dialogConfirmListener.onCancel(null);
                }
                cancel();
                break;
            default:
                break;
        }
    }
}
