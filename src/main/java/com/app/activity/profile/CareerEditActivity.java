/*
 * Edits the user's career text. The stored value is loaded into an EditText with face codes shown
 * as images. The left button hides the keyboard and closes. The right button converts emoji back
 * to text and rejects an empty value. It sends an update and sets RESULT_OK only when the text
 * differs from the stored one.
 */
package com.app.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.UserServ;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.DatabaseUtil;
import com.app.util.FaceConvertUtil;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

public class CareerEditActivity extends BaseActivity {
	private EditText mCareerText;
	private String mCareer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_edit);
		// With no local record, mCareer stays null, so any non-empty entry counts as a change.
		Bundle user = DatabaseUtil.getUserInfo(UserServ.getUsername());
		if(user!=null){
			mCareer=user.getString("career");
		}
		mCareerText=(EditText)findViewById(R.id.etCareer);
		mCareerText.setText(FaceConvertUtil.replaceFace2Img(mCareer));
		// Places the cursor after the loaded text.
		mCareerText.setSelection(mCareerText.getText().length());
		//导航
		TopNavigationBar aboutBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		aboutBar.getLeftButton().setBackgroundResource(0);
		aboutBar.getRightButton().setBackgroundResource(0);
		aboutBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		aboutBar.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String careerStr=mCareerText.getText().toString().trim();
				careerStr=FaceConvertUtil.replaceEmoji2Str(careerStr);
				// Checked after trimming and emoji conversion, so whitespace alone is rejected and
				// the screen stays open.
				if(StringUtils.isEmpty(careerStr)){
					Toast.makeText(CareerEditActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!careerStr.equals(mCareer)){
					InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					ProfilePacketAccesser.updateCareer(UserServ.getUsername(), careerStr);
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}


	/**
	 * Returns true without adding items, so no menu entries appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
}
