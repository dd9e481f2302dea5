/*
 * Bundles one runtime permission request: its request code and permission name, the callbacks to
 * run when it is granted or refused, and two optional dialogs. Callers build the dialogs with
 * configDeniedDialog and configNoLongerAskDialog and later call showDeniedDialog or
 * showNoLongerAskDialog. A show call does nothing until the matching config call has run, and
 * calling a config method again replaces the earlier dialog. Each dialog stays bound to the
 * Context passed when it was configured.
 */
package com.app.bean;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class PermissionRequest {
    private int requestCode;
    private String permission;
    /**
     * Either callback may be null; runAllow and runDisallow then simply do nothing.
     */
    private Runnable runnableAllow;
    private Runnable runnableDisallow;

    private Dialog dialogDenied;
    private Dialog dialogNoLongerAsk;

    public PermissionRequest(int requestCode, String permission, Runnable runnableAllow, Runnable runnableDisallow) {
        this.requestCode = requestCode;
        this.permission = permission;
        this.runnableAllow = runnableAllow;
        this.runnableDisallow = runnableDisallow;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getPermission() {
        return permission;
    }

    public void runAllow() {
        if (runnableAllow != null) {
            runnableAllow.run();
        }
    }

    public void runDisallow() {
        if (runnableDisallow != null) {
            runnableDisallow.run();
        }
    }

    public void showDeniedDialog() {
        if (dialogDenied != null) {
            dialogDenied.show();
        }
    }

    public void showNoLongerAskDialog() {
        if (dialogNoLongerAsk != null) {
            dialogNoLongerAsk.show();
        }
    }

    /**
     * Both buttons run their optional callback first and only then dismiss, so a callback that
     * opens another dialog runs while this one is still showing. Button labels are fixed strings,
     * not resources.
     */
    public void configDeniedDialog(Context context, CharSequence title, CharSequence message, final Runnable cancel, final Runnable confirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (cancel != null) {
                    cancel.run();
                }
                di.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (confirm != null) {
                    confirm.run();
                }
                di.dismiss();
            }
        });

        // Back presses and outside taps cannot close it, so the dialog ends only through one of
        // its two buttons, and exactly one of the two callbacks runs if it was set.
        builder.setCancelable(false);

        dialogDenied = builder.create();
    }

    /**
     * The context must stay usable until the positive button is pressed, because it supplies the
     * package name and also starts the settings activity.
     */
    public void configNoLongerAskDialog(final Context context, CharSequence title, CharSequence message, final Runnable cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (cancel != null) {
                    cancel.run();
                }
                di.dismiss();
            }
        });
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // Opens this app's details page in system settings, where a permission the user no
                // longer gets asked about can still be granted by hand; the cancel runnable is not
                // run on this path.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // For example, package name com.app.x gives the URI package:com.app.x, which tells
                // the settings screen which app to show.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
                di.dismiss();
            }
        });

        builder.setCancelable(false);

        dialogNoLongerAsk = builder.create();
    }

}
