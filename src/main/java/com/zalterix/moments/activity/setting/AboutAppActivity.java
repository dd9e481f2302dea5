package com.zalterix.moments.activity.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;

/** "About" page: the app's name and its installed version. */
public class AboutAppActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TopNavigationBar topBar = new TopNavigationBar(this);
		topBar.setTitleText("关于");
		topBar.getRightButton().setVisibility(View.GONE);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(topBar);
		TextView name = new TextView(this);
		name.setText(getString(R.string.app_name));
		name.setGravity(Gravity.CENTER);
		name.setTextSize(20);
		name.setPadding(0, 60, 0, 20);
		root.addView(name);
		TextView version = new TextView(this);
		version.setId(R.id.version);
		version.setGravity(Gravity.CENTER);
		try {
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		root.addView(version);
		setContentView(root);
	}
}
