/*
 * Shows the score rules layout, opened from MessageScoreActivity's right navigation button, with a
 * left button that closes the screen. It loads no data and takes no intent extras.
 */
package com.zalterix.moments.activity.messageScore;

import android.os.Bundle;
import android.view.View;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

public class MessageScoreRuleActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_score_rule);
		TopNavigationBar topNavigationBar=(TopNavigationBar) findViewById(R.id.topNavigationBar);
		// finish closes only this screen, which returns to the screen that opened it.
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageScoreRuleActivity.this.finish();				
			}
		});
		initView();
		initData();
	}

	private void initData() {
		
	}

	private void initView() {
		
	}

}
