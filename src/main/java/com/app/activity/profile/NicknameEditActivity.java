/*
 * Lets the logged-in user edit their nickname. The current name is read from the local profile and
 * shown with face codes rendered as images. The right top-bar button turns emoji back into text,
 * rejects an empty result, and sends an update with RESULT_OK only when the name changed. The left
 * button hides the keyboard and closes.
 */
package com.app.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

/**
 * 修改昵称界面
 * 
 */
public class NicknameEditActivity extends BaseActivity {

	/**
	 * Nickname from the local record, kept for the change check; it stays null when no record
	 * exists.
	 */
	private String mNickname;
	private EditText mNicknameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_edit);
		
		Bundle bundle = DatabaseUtil.getUserInfo(UserServ.getUsername());
		if (bundle != null) {
			mNickname = bundle.getString("username");
		}

		mNicknameText = (EditText) findViewById(R.id.etNickname);
		mNicknameText.setText(FaceConvertUtil.replaceFace2Img(mNickname));
		// The cursor goes after the last character, so typing appends to the name.
		mNicknameText.setSelection(mNicknameText.getText().length());

		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		// Background resource 0 removes the buttons' backgrounds.
		topNavigationBar.getLeftButton().setBackgroundResource(0);
		topNavigationBar.getRightButton().setBackgroundResource(0);

		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(NicknameEditActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});

		topNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = mNicknameText.getText().toString().trim();
				// Emoji are turned into text before the empty and equality checks, so the
				// comparison is made in stored form; unchanged text finishes without a request.
				nickname = FaceConvertUtil.replaceEmoji2Str(nickname);
				if (StringUtils.isEmpty(nickname)) {
					Toast.makeText(NicknameEditActivity.this, "\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!nickname.equals(mNickname)) {
					InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(NicknameEditActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					ProfilePacketAccesser.updateNickName(UserServ.getUsername(), nickname);
					setResult(RESULT_OK);
				}

				// Finishes in both cases; without a change the result is left unset.
				finish();
			}
		});

	}
	
}
