/*
 * Shows one chat message's text on its own screen, read from the text extra and converted to a
 * SpannableString before display. Tapping anywhere on the root layout closes the screen.
 */
package com.app.activity.imageviewer;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.util.FaceConvertUtil;
import com.altavio.youxuetong.R;

public class ChatTextViewActivity extends BaseActivity
{
	private TextView mTextView = null;
	private RelativeLayout root = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_chattext);
		root = (RelativeLayout)findViewById(R.id.root); 
		mTextView = (TextView) findViewById(R.id.text);
		String strBody = getIntent().getStringExtra("text");
		// With no text extra, the TextView keeps whatever its layout sets.
		if (strBody != null)
		{
			// 将聊天文本中的表情转换为可显示的内容
			SpannableString spannableString = FaceConvertUtil.getSpannedfromStr(strBody);
			mTextView.setText(spannableString);
		}
		root.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}

}
