/*
 * Shows a two-button confirmation dialog over an activity and forwards the choice to a
 * ConfirmListerner. One overload uses the fixed labels 确定 and 取消; the other takes caller-supplied
 * labels. In both, each button first dismisses the dialog if the activity is still running, then
 * calls onConfirm or onCancel.
 */
package com.zalterix.moments.util;

import android.app.Activity;
import android.view.View;

import com.example.materialdialoglibrary.MaterialDialog;

/**
 * Material风格：确认弹窗工具类：点取消、点确定s
 */
public class MaterialConfirmtDialogUtil {

    public static void showDialog(final Activity mParentActivity, String title, String msg, final ConfirmListerner listener) {

        final MaterialDialog mMaterialDialog = new MaterialDialog(mParentActivity);
        // When the activity is already finishing, nothing is shown and no callback can fire,
        // although the dialog object has already been built.
        if (!mParentActivity.isFinishing()) {
            mMaterialDialog.setTitle(title)
                           .setMessage(msg)
                           .setPositiveButton("确定", new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // Dismissal is skipped once the activity is finishing, but the listener
                           // below is still notified.
                           if (mMaterialDialog != null && mParentActivity != null && !mParentActivity.isFinishing()) {
                               mMaterialDialog.dismiss();
                           }
                           if (listener != null) {
                               listener.onConfirm();
                           }

            } })
            .setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMaterialDialog != null && mParentActivity != null && !mParentActivity.isFinishing()) {
                    mMaterialDialog.dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }})
            .show();
        }
    }

    /**
     * Callbacks for the two buttons; a null listener is accepted and only skips notification.
     */
    public interface ConfirmListerner {
        void onConfirm();
        void onCancel();
    }




    /**
     * Works like the fixed-label overload, with confirmMsg on the positive button and cancleMsg on
     * the negative one.
     */
    public static void showDialog(final Activity mParentActivity, String title, String msg,String cancleMsg,String confirmMsg, final ConfirmListerner listener) {

        final MaterialDialog mMaterialDialog = new MaterialDialog(mParentActivity);
        if (!mParentActivity.isFinishing()) {
            mMaterialDialog.setTitle(title)
            .setMessage(msg)
            .setPositiveButton(confirmMsg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMaterialDialog != null && mParentActivity != null && !mParentActivity.isFinishing()) {
                    mMaterialDialog.dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }

            }
        })
        .setNegativeButton(cancleMsg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMaterialDialog != null && mParentActivity != null && !mParentActivity.isFinishing()) {
                    mMaterialDialog.dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }})
            .show();
        }
    }
}
