package com.zalterix.moments.activity.camera;

import android.os.Bundle;
import android.widget.Toast;

/**
 * 校园直播 (new version): the same camera list; leftMinute is "-1" for an ordered service, else the trial
 * minutes left. With none left the caller is told (RESULT_OK) to offer the order instead.
 */
public class CameraLiveVueActivity extends CameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String left = getIntent().getStringExtra("leftMinute");
        if ("0".equals(left)) {
            setResult(RESULT_OK);
            finish();
        } else if (left != null && !"-1".equals(left) && getIntent().getSerializableExtra(EXTRA_CAMERA_BEAN) == null) {
            Toast.makeText(this, "试看剩余" + left + "分钟", Toast.LENGTH_SHORT).show();
        }
    }
}
