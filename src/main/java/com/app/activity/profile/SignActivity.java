/*
 * Lets the signed-in user edit their personal signature. It loads the stored signature from the
 * local database and shows it in an edit box, with face codes rendered as images. The right-hand
 * top-bar button converts emoji back to text and sends an update only if the text changed. The
 * left button just hides the keyboard and closes.
 */
package com.app.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.DatabaseUtil;
import com.app.util.FaceConvertUtil;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

/**
 * app个人签名
 */
public class SignActivity extends BaseActivity {

	/**
	 * Last stored signature, compared with the edited text to decide whether an update is sent. It
	 * stays empty when no user info row exists, but becomes null if the row has no signature key,
	 * and then any edit counts as changed.
	 */
	private String sign = "";
	private EditText signEdit;
	private TopNavigationBar topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);

		Bundle userInfo = DatabaseUtil.getUserInfo(UserServ.getUsername());
		if (userInfo != null) {
			sign = userInfo.getString("signature");
		}

		topBar = ((TopNavigationBar) findViewById(R.id.signtopbar));
		signEdit = ((EditText) findViewById(R.id.signedit));

		signEdit.setText(FaceConvertUtil.replaceFace2Img(sign));
		// Puts the cursor after the last character, so typing appends to the existing signature.
		signEdit.setSelection(signEdit.getText().length());
		topBar.getRightButton().setBackgroundResource(0);

		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive())
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});

		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before comparing, so a signature that differs only in
				// leading or trailing spaces counts as unchanged and nothing is sent.
				String newSign = FaceConvertUtil.replaceEmoji2Str(signEdit.getText().toString().trim());
				if (StringUtils.isEmpty(newSign)) {
					newSign = "";
				}
				if (!newSign.equals(sign)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive())
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// 更新个人签名
					ProfilePacketAccesser.updateSign(UserServ.getUsername(), RoleServ.getInstance().getYxt().getRoleId(), newSign);
					// RESULT_OK is set only when an update was sent; an unchanged signature closes
					// with the default result.
					setResult(RESULT_OK);
				}
				finish();
			}
		});

	}

}
