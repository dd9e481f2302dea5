/*
 * Shows a fixed instruction page about flower gifts, built at runtime from three hard-coded hint
 * strings. onCreate inflates the base layout and makes the navigation bar close the screen. It
 * then adds a white vertical container below the bar and fills it with one row per hint, each row
 * a grey circle bullet followed by the hint text.
 */
package com.app.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

public class FlowerInstructionsActivity extends BaseActivity{
	
	private RelativeLayout rlFlowerInstructions;
	private String hint1 = "小红花是您在校园直播中收到的礼物，每人单次最多赠送5朵；";
	private String hint2 = "老师收到的小红花无法转让或赠送给他人；";
	private String hint3 = "示例平台会定期对老师收到的小红花进行结算，并将相应收益返还给老师。";
	/**
	 * The loop reads this array by index exactly three times, so it must hold at least three
	 * entries.
	 */
	private String[] hints = {hint1, hint2, hint3};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flower_instructions);
		rlFlowerInstructions = (RelativeLayout) findViewById(R.id.activity_flower_instructions);

		TopNavigationBar mTopNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		// The listener is set on the whole bar view, so a tap anywhere on the bar finishes the
		// screen.
		mTopNavigationBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = DisplayUtil.dip2px(10);
		// Placing the container BELOW the bar's id keeps it under the navigation bar; this relies
		// on the bar having an id in the layout.
		params.addRule(RelativeLayout.BELOW, mTopNavigationBar.getId());
		LinearLayout mLinearLayout = new LinearLayout(FlowerInstructionsActivity.this);
		mLinearLayout.setLayoutParams(params);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mLinearLayout.setPadding(DisplayUtil.dip2px(15), DisplayUtil.dip2px(30),
				DisplayUtil.dip2px(15), DisplayUtil.dip2px(30));
		
		rlFlowerInstructions.addView(mLinearLayout);
		
		// These params objects are reused by every row, bullet and text built in the loop.
		// hiLirParams adds a 10dp gap between the bullet and its text.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams cLirParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams hiLirParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hiLirParams.leftMargin = DisplayUtil.dip2px(10);
		for(int i = 0; i < 3; i ++){
			LinearLayout cLineView = new LinearLayout(FlowerInstructionsActivity.this);
			cLineView.setLayoutParams(mLayoutParams);
			cLineView.setOrientation(LinearLayout.HORIZONTAL);
			
			// textCircle carries no text; its left compound drawable, a grey circle, serves as the
			// bullet.
			TextView textCircle = new TextView(FlowerInstructionsActivity.this);
			textCircle.setLayoutParams(cLirParams);
			textCircle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_circle_grey), null, null, null);
			textCircle.setTextSize(14);
			textCircle.setTextColor(getResources().getColor(R.color.en_order_mobile_pay_hint_text));
			
			TextView hintView = new TextView(FlowerInstructionsActivity.this);
			hintView.setLayoutParams(hiLirParams);
			hintView.setText(hints[i]);
			hintView.setTextSize(14);
			hintView.setTextColor(getResources().getColor(R.color.en_order_mobile_pay_hint_text));
			// Adds 15dp, converted to pixels, of extra spacing between lines of a hint.
			hintView.setLineSpacing(DisplayUtil.dip2px(15), 1.0f);
			
			// The 15dp bottom padding between rows is added only on API levels above Lollipop.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				hintView.setPadding(0, 0, 0, DisplayUtil.dip2px(15));
			}
			
			cLineView.addView(textCircle);
			cLineView.addView(hintView);
			mLinearLayout.addView(cLineView);
		}
	}
}
