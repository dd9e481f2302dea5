/*
 * Shows the contact-chooser layout; onCreate only sets the content view and adds no behavior.
 */
package com.app.activity.pelviza;

import android.os.Bundle;

import com.app.core.BaseActivity;
import com.altavio.youxuetong.R;

public class EduPaymentChooseStuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contacter);

    }
}
