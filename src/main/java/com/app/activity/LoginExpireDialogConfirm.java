/*
 * Confirmation dialog for an expired login: it shows an optional message, labels its action button
 * by the isUnionHN flag, and reports the cancel icon or the action button to an optional
 * ConfirmListerner before closing itself.
 */
package com.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil.ConfirmListerner;

public class LoginExpireDialogConfirm extends Dialog  implements View.OnClickListener{

    Context context;
    private ImageView imgCancel;
    private TextView txtContent,txtGo;


    private ConfirmListerner confirmListerner;
    private String content;
    /**
     * Picks the action button label in onCreate; it can be set only through the four-argument
     * constructor.
     */
    private boolean isUnionHN;

    public ConfirmListerner getConfirmListerner() {
        return confirmListerner;
    }

    public void setConfirmListerner(ConfirmListerner confirmListerner) {
        this.confirmListerner = confirmListerner;
    }

    public LoginExpireDialogConfirm(Context context){
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
    }

    public LoginExpireDialogConfirm(Context context,ConfirmListerner confirmListerner){
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
        this.confirmListerner = confirmListerner;
    }

    public LoginExpireDialogConfirm(Context context, String content,boolean isUnionHN,ConfirmListerner confirmListerner){
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
        this.content = content;
        this.isUnionHN=isUnionHN;
        this.confirmListerner = confirmListerner;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_diaolog_confirm_login_expire);



        imgCancel =  findViewById(R.id.img_cancel);
        txtContent =  findViewById(R.id.txt_content);
        txtGo =  findViewById(R.id.txt_go);
        // A null content keeps the text the layout already holds.
        if (content!=null) {
            txtContent.setText(content);
        }
        if(isUnionHN){
            txtGo.setText("确定");
        }else{
            txtGo.setText("去办理");
        }

        txtGo.setOnClickListener(this);
        imgCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Both handled views notify the listener, if one is set, before cancel() closes the
        // dialog.
        switch (view.getId()) {
            case R.id.img_cancel:
                if (confirmListerner != null) {
                    confirmListerner.onCancel();
                }
                cancel();
                break;
            case R.id.txt_go:
                if (confirmListerner != null) {
                    confirmListerner.onConfirm();
                }
                cancel();
                break;
            default:
                break;
        }
    }
}
