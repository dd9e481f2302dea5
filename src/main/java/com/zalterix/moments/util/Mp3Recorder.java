/*
 * Wraps an MP3Recorder tied to a save path. setSavePath creates the parent directory and a new
 * recorder; startRecording and stopRecording then drive it, and stop passes the path to a
 * listener. Start and stop do nothing until a non-null path has been set.
 */
package com.zalterix.moments.util;

import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

public class Mp3Recorder {

	private String mPath = null;
	private static final String TAG = Mp3Recorder.class.getSimpleName();
	private MP3Recorder mRecorder;
	private File mp3File;
	private OnFinishedRecordListener finishedListener;

	public void setSavePath(String path) {
		// A null path returns early and keeps any earlier path and recorder.
		if (path == null) {
			return;
		} else
			this.mPath = path;

		initRecorder();
	}

	private void initRecorder() {
		if (mPath == null)
			return;

		if (mp3File != null)
			mp3File = null;

		if (mRecorder != null)
			mRecorder = null;

		// The path must contain "/". "/sdcard/a/b.mp3" gives the directory "/sdcard/a"; a path
		// with no slash makes substring throw.
		String dirPath = mPath.substring(0, mPath.lastIndexOf("/"));
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
			Log.d(TAG, "Created directory");
		}

		mp3File = new File(mPath);

		mRecorder = new MP3Recorder(mp3File);
	}

	public void startRecording() throws IOException {
		if (mRecorder == null)
			return;

		mRecorder.start();
	}

	public void stopRecording() throws IOException {
		if (mRecorder == null)
			return;

		mRecorder.stop();

		// The listener is called only after stop returns without throwing.
		if (finishedListener != null && mPath != null)
			finishedListener.onFinishedRecord(mPath);
	}

	public void setOnFinishedRecordListener(
			OnFinishedRecordListener finishedListener) {
		this.finishedListener = finishedListener;
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}
}
