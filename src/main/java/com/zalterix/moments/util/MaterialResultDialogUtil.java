/*
 * Shows a one-button result dialog over an activity and sets it to cancel on a touch outside. One
 * overload only dismisses the dialog; the other also calls ConfirmListerner.onConfirm after the
 * button is pressed.
 */
package com.zalterix.moments.util;

import android.app.Activity;
import android.view.View;

import com.example.materialdialoglibrary.MaterialDialog;

/**
 * Material风格：结果弹窗工具类：点确定
 */
public class MaterialResultDialogUtil {

    public static void showDialog(final Activity mParentActivity, String msg, String confirmText) {

        final MaterialDialog mMaterialDialog = new MaterialDialog(mParentActivity);
        // No dialog is shown when the activity is already finishing.
        if (!mParentActivity.isFinishing()) {
            mMaterialDialog.setMessage(msg)
                           .setPositiveButton(confirmText, new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // Dismissal only happens while the activity is still running.
                           if (mMaterialDialog != null && mParentActivity != null && !mParentActivity.isFinishing()) {
                               mMaterialDialog.dismiss();
                           }
                       }
                   })
                   .setCanceledOnTouchOutside(true)
                   .show();
        }
    }

    /**
     * Single-callback interface, separate from the two-method one in MaterialConfirmtDialogUtil.
     */
    public interface ConfirmListerner {
        void onConfirm();
    }

    public static void showDialog(final Activity mParentActivity, String msg, String confirmText, final ConfirmListerner confirmListerner) {

        final MaterialDialog mMaterialDialog = new MaterialDialog(mParentActivity);
        if (!mParentActivity.isFinishing()) {
            mMaterialDialog.setMessage(msg)
            .setPositiveButton(confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMaterialDialog != null && mParentActivity != null && !mParentActivity.isFinishing()) {
                    mMaterialDialog.dismiss();
                }
                // onConfirm is called only from this button handler, after any dismissal.
                if (confirmListerner != null) {
                    confirmListerner.onConfirm();
                }
            }
        })
        .setCanceledOnTouchOutside(true)
        .show();
        }
    }
}
