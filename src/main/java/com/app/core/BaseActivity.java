/*
 * Gives every plain screen three common duties. It adds and removes itself in AppManager as it is
 * created and destroyed, takes request and packet results through overridable hooks, and routes
 * permission requests and their answers through PermissionGate.
 */
package com.app.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.app.bean.PermissionRequest;
import com.gartatra.util.ServerToast;

/**
 * Base of the app's plain screens: registers with AppManager, receives request results through
 * WeakRequestHandler, and runs the permission flow.
 */
public class BaseActivity extends Activity {
	/** Id of the usage statistic opened by the screen, set once the server has answered. */
	protected String statisticId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding in onCreate and removing in onDestroy keeps AppManager's stack equal to the set
		// of live screens.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The screen leaves the stack before super.onDestroy, so AppManager never offers a screen
		// that is being torn down.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

		/**
	 * Receives the messages posted to WeakRequestHandler. Message 800 is the answer to a statistics
	 * send (HomePageHelper.appStatisticsSend) and carries the id of the record it opened.
	 */
	protected void handlerRequestResult(Message msg) {
		// Subclasses that override this should call super, or a statistics answer will never set
		// statisticId.
		if (msg.what == ServerToast.APP_STATISTICS_SEND && msg.getData() != null) {
			statisticId = msg.getData().getString("id");
		}
	}

	/** Receives the messages posted to WeakReferenceHandler by the packet tasks. */
	protected void handlerPacketMsg(Message msg) {
	}

	/** Hooks for screens that open a usage record when shown and close it when left. */
	protected void statisticsSend() {
	}

	protected void statisticsUpdate() {
	}

	public void requestPermission(PermissionRequest request) {
		// The null fragment tells PermissionGate that the activity itself asked for the
		// permission.
		PermissionGate.request(this, null, request);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code and results go to PermissionGate so that it can finish the flow that
		// requestPermission started.
		PermissionGate.onResult(this, requestCode, grantResults);
	}
}
