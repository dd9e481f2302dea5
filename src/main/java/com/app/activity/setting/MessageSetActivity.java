/*
 * Lets the user turn sound and vibration alerts for new messages on or off with two image
 * switches. Both switches are drawn from AppSetting when the screen opens. Each tap flips its own
 * image and boolean flag, then writes the new value straight back to AppSetting.
 */
package com.app.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

/**
 * 消息提示设置Activity
 * 		此Activity中，通过AppSetting保存设置信息
 * 		包括：声音提示、振动提示
 */
public class MessageSetActivity extends BaseActivity {
	//声音提示
	ImageView cbSound;
	boolean touch_sound = false;
	//振动提示
	ImageView cbShake;
	boolean touch_Shake = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_set);
		
		//顶部按钮条
		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//声音
		cbSound = (ImageView) findViewById(R.id.cbSound);
		//振动
		cbShake = (ImageView) findViewById(R.id.cbShake);
		
		//初始化显示
		//声音提示
		if (AppSetting.getInstance().isSoundPromptOpened()) {
			cbSound.setImageResource(R.drawable.switch_on);
			touch_sound = true;
		}else {
			cbSound.setImageResource(R.drawable.switch_off);
			touch_sound = false;
		}
		
		//振动提示
		if (AppSetting.getInstance().isShakePromptOpened()) {
			cbShake.setImageResource(R.drawable.switch_on);
			touch_Shake = true;
		}else {
			cbShake.setImageResource(R.drawable.switch_off);
			touch_Shake = false;
		}

		cbSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touch_sound) {
					//开→关
					cbSound.setImageResource(R.drawable.switch_off);
					touch_sound = false;
				}else {
					//关→开
					cbSound.setImageResource(R.drawable.switch_on);
					touch_sound = true;
				}
				//保存设置
				AppSetting.getInstance().setSoundPromptOpened(touch_sound);
			}
		});
		
		//振动提示
		cbShake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (touch_Shake) {
					//开→关
					cbShake.setImageResource(R.drawable.switch_off);
					touch_Shake = false;
				}else {
					//关→开
					cbShake.setImageResource(R.drawable.switch_on);
					touch_Shake = true;
				}
				//保存设置
				AppSetting.getInstance().setShakePromptOpened(touch_Shake);
			}
		});
	}

}
