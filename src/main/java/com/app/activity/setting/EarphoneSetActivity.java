/*
 * Settings screen with a single switch image for earphone mode. It starts from AppSetting's stored
 * value. Each tap flips the image and the local flag, then passes the new value to AppSetting,
 * which saves it.
 */
package com.app.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

/**
 * app 耳机选项
 */
public class EarphoneSetActivity extends BaseActivity {

	/**
	 * Mirrors the switch's current image. It must stay in step with the drawable set on
	 * cbEarphone, because each tap decides the new state from this flag alone.
	 */
	boolean touch_earphone = false;
	ImageView cbEarphone ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earphone_set);

		TopNavigationBar topNavigationBar = (TopNavigationBar)findViewById(R.id.topBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cbEarphone = (ImageView) findViewById(R.id.cbEarphone);
		if(AppSetting.getInstance().isEarphoneMode()){
			cbEarphone.setImageResource(R.drawable.switch_on);
			touch_earphone = true;
		}else{
			cbEarphone.setImageResource(R.drawable.switch_off);
			touch_earphone = false;
		}
		
		cbEarphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_earphone){
					cbEarphone.setImageResource(R.drawable.switch_off);
					touch_earphone = false;
				}else{
					cbEarphone.setImageResource(R.drawable.switch_on);
					touch_earphone = true;
				}
				AppSetting.getInstance().setEarphoneMode(touch_earphone);
			}
		});
	}
}
