/*
 * Privacy consent dialog: it shows a fixed consent text in which two bracketed titles are
 * coloured, clickable links that open PrivacyPoliciesActivity with privacyType "1" or "2". The
 * confirm button notifies the optional ConfirmListerner and closes the dialog; the cancel button,
 * which isUnionHN hides, only notifies it. Title and content given to the constructors are applied
 * first, but the content view is then overwritten by the fixed consent text.
 */
package com.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.activity.privacy.PrivacyPoliciesActivity;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil.ConfirmListerner;

public class LoginPrivacyDialogConfirm extends Dialog  implements View.OnClickListener{

    Context context;
    private Button confirmBtn;
    private Button cancelBtn;
    private TextView txtTitle, txtContent;


    private ConfirmListerner confirmListerner;
    private String title;
    private String content;
    /**
     * When true, the cancel button is hidden, leaving confirm as the only button.
     */
    private boolean isUnionHN;

    public ConfirmListerner getConfirmListerner() {
        return confirmListerner;
    }

    public void setConfirmListerner(ConfirmListerner confirmListerner) {
        this.confirmListerner = confirmListerner;
    }

    public LoginPrivacyDialogConfirm(Context context){
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
    }

    public LoginPrivacyDialogConfirm(Context context, String content,boolean isUnionHN,ConfirmListerner confirmListerner){
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
        this.content = content;
        this.isUnionHN=isUnionHN;
        this.confirmListerner = confirmListerner;
    }


    public LoginPrivacyDialogConfirm(Context context,String title, String content){
        super(context, R.style.style_stu_manage_dialog_edit);
        this.context = context;
        this.title = title;
        this.content = content;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_diaolog_confirm_login_privacy);



        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtContent = (TextView) findViewById(R.id.txt_content);
        if (title!=null) {
            txtTitle.setText(title);
        }
        if (content!=null) {
            txtContent.setText(content);
        }
        if(isUnionHN){
            cancelBtn.setVisibility(View.GONE);
        }else{
            cancelBtn.setVisibility(View.VISIBLE);
        }

        // The span offsets below depend on this exact text; editing it means recounting them.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("感谢您下载并使用优学通！我们非常重视您的个人信息和隐私保护。\n" +
                "为了更好保障您的利益，请您认真阅读《用户服务协议》《隐私政策》的全部内容，同意并接受全部条款后开始使用我们的产品和服务。");

        // Opens the policy screen with privacyType "1"; the override of updateDrawState removes
        // the default underline.
        ClickableSpan userspan=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击超链接后的动作
                Intent intent=new Intent(context, PrivacyPoliciesActivity
                        .class);
                intent.putExtra("privacyType","1");
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                //设置连接文字样式
                ds.setUnderlineText(false);//取消下划线
            }
        };
        // Same as the first link but passes privacyType "2".
        ClickableSpan privacyspan=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击超链接后的动作
                Intent intent=new Intent(context, PrivacyPoliciesActivity
                        .class);
                intent.putExtra("privacyType","2");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置连接文字样式
                ds.setUnderlineText(false);//取消下划线
            }
        };
        // The first sentence with its newline is 31 characters and the second reaches 阅读 after 17
        // more, so index 48 is the first 《; 《用户服务协议》 spans 8 characters, 48 to 56, and 《隐私政策》
        // spans 6, 56 to 62.
        spannableString.setSpan(userspan,48,56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyspan,56,62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtContent.setText(spannableString);
        ForegroundColorSpan  mForegroundColorSpan = new  ForegroundColorSpan(Color.parseColor("#3cad6b"));
        ForegroundColorSpan  mForegroundColorSpan2= new  ForegroundColorSpan(Color.parseColor("#3cad6b"));
        spannableString.setSpan(mForegroundColorSpan ,48,56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(mForegroundColorSpan2 ,56,62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan.onClick fires only when the TextView has a LinkMovementMethod.
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Set again so the shown text includes the colour spans added after the first setText.
        txtContent.setText(spannableString);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                if (confirmListerner != null) {
                    confirmListerner.onConfirm();
                }
                cancel();
                break;
            // Unlike confirm, this branch does not call cancel(), so the dialog stays open after
            // notifying the listener.
            case R.id.cancel_btn:
                if (confirmListerner != null) {
                    confirmListerner.onCancel();
                }
                break;
            default:
                break;
        }
    }
}
