/*
 * Runs at most one apk download per service instance: the first start command builds a
 * FileDownloader from the stored url, and its callbacks either open the package installer or show
 * the error, then stop the service. Progress is ignored.
 */
package com.altavio.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.app.util.download.DownloadListener;
import com.app.util.download.FileDownloader;
import com.gartatra.util.Constant;
import com.gartatra.util.SPUtils;

import java.io.File;

/**
 * Downloads the new apk in the background (from the url version.xml gave, else the default one)
 * and opens the installer when it is done.
 */
public class UpdateService extends Service implements DownloadListener {
	private FileDownloader downloader;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Further start commands while a download runs do nothing.
		if (downloader == null) {
			String url = (String) SPUtils.get(this, "YOUXUETONG_APK_URL_DOWNLOAD123456789", "");
			// A stored value without "http", including the empty default, falls back to
			// Constant.updateGradeUrl.
			if (!url.contains("http")) {
				url = Constant.updateGradeUrl;
			}
			downloader = new FileDownloader(this, url, "youxuetong.apk", this);
			downloader.download();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onComplete(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A Service is no activity, so starting one from it needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileProvider.getUriForFile(this, "com.altavio.youxuetong.provider", file),
					"application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		startActivity(intent);
		stopSelf();
	}

	@Override
	public void onError(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// Cleared so a later start command can try again.
		downloader = null;
		stopSelf();
	}

	@Override
	public void onProgress(int progress, int max) {
	}
}
