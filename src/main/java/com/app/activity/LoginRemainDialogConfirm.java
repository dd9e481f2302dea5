/*
 * Reuses the expiry dialog unchanged except for the confirm button's label, which is set each time
 * it is shown.
 */
package com.app.activity;

import android.content.Context;

import com.zalterix.moments.util.MaterialConfirmtDialogUtil.ConfirmListerner;

/**
 * Dialog that says the account is about to expire: confirm goes on with the login, the close
 * button calls the listener's onCancel (the order page). Same look as the expiry dialog, with the
 * confirm button reading "继续登录".
 */
public class LoginRemainDialogConfirm extends LoginExpireDialogConfirm {

    public LoginRemainDialogConfirm(Context context, String content, boolean isUnionHN, ConfirmListerner confirmListerner) {
        super(context, content, isUnionHN, confirmListerner);
    }

    @Override
    public void show() {
        // The label is set after super.show because the dialog's views exist only once show has
        // created its content.
        super.show();
        ((android.widget.TextView) findViewById(com.altavio.youxuetong.R.id.txt_go)).setText("继续登录");
    }
}
