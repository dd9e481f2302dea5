/*
 * A minimal screen template: it loads activity_a_sample, wires the top bar's left button to
 * finish, and then calls initView and initData, which are both empty here, in that order, as the
 * other activities in this package do.
 */
package com.zalterix.moments.activity;

import android.os.Bundle;
import android.view.View;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

public class SampleActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_sample);
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initData();
    }


    private void initView() {
    }

    private void initData() {

    }
}
