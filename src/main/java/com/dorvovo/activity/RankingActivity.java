/*
 * Shows the ranking layout under a top bar. The bar's left button finishes the activity, and its
 * right image button and divider line are hidden.
 */
package com.dorvovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

/**
 * @desc    排行榜页面
 *
 */

public class RankingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		initTopBar();
	}

	@Override
	public void onClick(View v) {
	}

	private void initTopBar() {
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		// The left button is stored as btRight and closes the screen; the right button goes into
		// btLeft and is hidden.
		ImageView btRight = topNavigationBar.getLeftButton();
		btRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btRight.setVisibility(View.VISIBLE);
		ImageView btLeft = topNavigationBar.getRightImageButton();
		btLeft.setVisibility(View.GONE);
		View viewLine = topNavigationBar.getViewLine();
		viewLine.setVisibility(View.GONE);
	}

}
