/*
 * Shows the camera list but opens online cameras in CameraVueVideoActivity, and enforces a trial
 * time limit taken from the "leftMinute" extra. A main-thread Handler schedules mTrialOver, which
 * closes the player started under PLAY_REQUEST_CODE, returns RESULT_OK to the caller and finishes
 * this screen. onCreate starts the timer and onDestroy cancels it, so the timer never outlives the
 * screen.
 */
package com.zalterix.moments.activity.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 校园直播 (new version): the same camera list; a camera plays in CameraVueVideoActivity. leftMinute is "-1" for an
 * ordered service, else the trial minutes left: when they run out (or none are left) the caller is told
 * (RESULT_OK) to offer the order instead.
 */
public class CameraLiveVueActivity extends CameraActivity {
    /**
     * Matches the request code used when starting the player, so finishActivity can close that
     * player.
     */
    private static final int PLAY_REQUEST_CODE = 2;
    private final Handler mTrial = new Handler(Looper.getMainLooper());
    /**
     * Closes the player first so no playback is left running, then reports RESULT_OK and closes
     * the list.
     */
    private final Runnable mTrialOver = new Runnable() {
        @Override
        public void run() {
            finishActivity(PLAY_REQUEST_CODE);
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String left = getIntent().getStringExtra("leftMinute");
        // With no trial minutes left, the screen closes at once, before any camera can be opened.
        if ("0".equals(left)) {
            mTrialOver.run();
        } else if (left != null && !"-1".equals(left)) {
            Toast.makeText(this, "试看剩余" + left + "分钟", Toast.LENGTH_SHORT).show();
            // Minutes become milliseconds, e.g. "5" gives 5 * 60000 = 300000 ms; the value must be
            // a whole number or parseLong throws NumberFormatException.
            mTrial.postDelayed(mTrialOver, Long.parseLong(left) * 60000L);
        }
    }

    @Override
    protected void openLive(CameraBean camera) {
        // Offline cameras keep the base class's handling; only online ones start the player.
        if (!camera.isOnline()) {
            super.openLive(camera);
            return;
        }
        startActivityForResult(new Intent(this, CameraVueVideoActivity.class).putExtra("url", camera.getLiveUrl()), PLAY_REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        // Without this, a pending timer could still fire and call finish on a destroyed screen.
        mTrial.removeCallbacks(mTrialOver);
        super.onDestroy();
    }
}
