/*
 * Edits the user's hobby text, starting from the value stored in the local user database with face
 * codes shown as images. Saving converts emoji back to their text form and rejects an empty
 * result. Only when the text differs from the loaded value does it hide the keyboard, send the
 * update through ProfilePacketAccesser and set RESULT_OK before closing.
 */
package com.app.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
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

public class HobbyEditActivity extends BaseActivity {

    private EditText mHobbyText;

    /*修改前的hobby*/
    private String mHobby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby_edit);

        // If no stored user info exists, mHobby stays null, so any non-empty entry counts as a
        // change.
        Bundle personInfo = DatabaseUtil.getUserInfo(UserServ.getUsername());
        if (personInfo != null) {
            mHobby = personInfo.getString("hobby");
        }

        mHobbyText = (EditText) findViewById(R.id.etHobby);
        mHobbyText.setText(FaceConvertUtil.replaceFace2Img(mHobby));
        mHobbyText.setSelection(mHobbyText.getText().length()); //将光标位置设为尾部

        TopNavigationBar topbar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // Resource 0 clears the default backgrounds of both buttons.
        topbar.getLeftButton().setBackgroundResource(0);
        topbar.getRightButton().setBackgroundResource(0);
        topbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Uses the focused view's window token to close the soft keyboard before leaving.
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });
        topbar.getRightButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newHobby = FaceConvertUtil.replaceEmoji2Str(mHobbyText.getText().toString().trim());
                if (StringUtils.isEmpty(newHobby)) {
                    Toast.makeText(HobbyEditActivity.this, "不能为空",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compared in the converted text form, the same form as the value loaded from the
                // database; an unchanged entry closes without setting a result.
                if (!newHobby.equals(mHobby)) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ProfilePacketAccesser.updateHobby(UserServ.getUsername(), newHobby);
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

    }

    /**
     * Adds no items; returning true still lets the empty options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
