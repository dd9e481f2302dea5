/*
 * Hosts the camera playback screen. onCreate copies camera details from the launching intent into
 * an argument bundle, installs a VideoPlayBackFragment in the video_fragment container, and keeps
 * that fragment so view clicks can be forwarded to it. Between onStart and onStop the activity
 * holds a screen-bright wake lock, so the display stays on while playback is visible.
 */
package com.zalterix.moments.activity.camera;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.altavio.youxuetong.R;
import com.qihoo.jiasdk.entity.Camera;
import com.zalterix.moments.adapter.CompetitionCommentListAdapter;

public class    VideoPlayBackActivity extends FragmentActivity implements CompetitionCommentListAdapter.onDeleteListener{

	private PowerManager.WakeLock mWakeLock;
	private VideoPlayBackFragment mVideoFragment;
    private Camera camera;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity_video);
        // The intent key is lower-case "camera", while the bundle key below is "Camera"; a change
        // to either side must keep that side's own spelling.
        camera = (Camera) getIntent().getSerializableExtra("camera");

		String CameraName = getIntent().getStringExtra("CameraName");
		// Missing extras fall back to 0 or false, so the fragment always receives a value under
		// these keys even when the caller omitted them.
		int CameraId = getIntent().getIntExtra("CameraId", 0);
		int overSecond = getIntent().getIntExtra("overSecond", 0);
		boolean isAdmin = getIntent().getBooleanExtra("isAdmin", false);
		String tip = getIntent().getStringExtra("overTip");
		CameraBean cameraBean = (CameraBean) getIntent().getSerializableExtra("CameraBean");

        // Kept in a field because onClick forwards view clicks to this instance.
        mVideoFragment = new VideoPlayBackFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Camera",camera);
		bundle.putSerializable("CameraName", CameraName);
		bundle.putSerializable("CameraId", CameraId);
		bundle.putSerializable("overSecond", overSecond);
		bundle.putSerializable("overTip", tip);
		bundle.putSerializable("isAdmin", isAdmin);
		bundle.putSerializable("CameraBean", cameraBean);


		mVideoFragment.setArguments(bundle);
		getFragmentManager().beginTransaction()
				.replace(R.id.video_fragment, mVideoFragment)
				.commit();

	}
	
	/**
	 * 点击事件交给视频片段处理
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		// A public onClick(View) is the form that an XML android:onClick attribute calls; the
		// fragment decides what each clicked view does.
		mVideoFragment.onClick(v);
	}

	@Override
	protected void onStart() {
		super.onStart();
		acquireWakeLock();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseWakeLock();
	}

	private void acquireWakeLock() {
		// The null check means repeated onStart calls create and acquire at most one lock.
		// ON_AFTER_RELEASE keeps the screen lit briefly after the lock is released.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, VideoPlayBackActivity.class.getName());
			mWakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			// Clearing the field lets the next onStart build and acquire a fresh lock.
			mWakeLock = null;
		}
	}

	@Override
	public void onDelete(int position) {

	}
}
