/*
 * Shows the launch layout for SHOW_TIME milliseconds, then picks the next screen from RoleServ's
 * state and closes itself.
 */
package com.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.select.RoleSelectActivity;
import com.altavio.youxuetong.R;

/**
 * The launch page shown after login while the configured launch window is open; after a short
 * while it goes on to the main screen, or to role selection when no role is chosen and the account
 * has several.
 */
public class LaunchActivity extends BaseActivity {
    private static final int SHOW_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launch);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                RoleServ roleServ = RoleServ.getInstance();
                // The main screen opens when a current role exists or the account has one type;
                // Boolean.TRUE.equals and "1".equals keep null values from throwing.
                boolean main = Boolean.TRUE.equals(roleServ.getIsCurrentRoleExist()) || "1".equals(roleServ.getIsOneType());
                startActivity(new Intent(LaunchActivity.this, main ? AppMainActivity.class : RoleSelectActivity.class));
                // finish keeps Back from returning to this page.
                finish();
            }
        }, SHOW_TIME);
    }
}
