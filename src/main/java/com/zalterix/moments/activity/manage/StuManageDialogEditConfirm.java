/*
 * Modal dialog with a title, a name field and confirm and cancel buttons, which report to a
 * MaterialConfirmtDialogUtil.ConfirmListerner. Views are looked up in onCreate, which runs on
 * first show, so getEdtName returns null before that. Confirm only notifies the listener and
 * leaves the dialog open, while cancel notifies the listener and then closes the dialog, so a
 * confirm handler has to close the dialog itself.
 */
package com.zalterix.moments.activity.manage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

public class StuManageDialogEditConfirm extends Dialog implements
        View.OnClickListener {
    Context context;
    private MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner;
    private Button confirmBtn, cancelBtn;
    /**
     * Optional; only the title constructor sets it, and when it is null the layout's own title
     * text is kept.
     */
    private String title;
    private TextView txtTitle;
    private EditText edtName;

    public MaterialConfirmtDialogUtil.ConfirmListerner getConfirmListerner() {
        return confirmListerner;
    }

    public void setConfirmListerner(MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner) {
        this.confirmListerner = confirmListerner;
    }

    public EditText getEdtName() {
        return edtName;
    }

    /**
     * A field set here is replaced when onCreate runs.
     */
    public void setEdtName(EditText edtName) {
        this.edtName = edtName;
    }

    public StuManageDialogEditConfirm(Context context) {
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
    }

    public StuManageDialogEditConfirm(final Context context, MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner) {
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
        this.confirmListerner = confirmListerner;
    }

    public StuManageDialogEditConfirm(Context context, String title) {
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_diaolog_edit_confirm);

        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        edtName = (EditText) findViewById(R.id.edt_name);
        if (title != null) {
            txtTitle.setText(title);
        }
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // With no listener, confirm does nothing.
                if (confirmListerner != null)
                    confirmListerner.onConfirm();
                break;
            case R.id.cancel_btn:
                if (confirmListerner != null)
                    confirmListerner.onCancel();
                // onCancel runs before the dialog closes.
                cancel();
                break;
        }
    }

}
