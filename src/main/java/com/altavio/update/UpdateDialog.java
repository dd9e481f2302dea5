/*
 * Downloads the app's APK behind a horizontal progress dialog and hands the finished file to the
 * system package installer. The constructor picks the download address and creates the downloader.
 * show() opens the dialog and starts the download, and the downloader then calls onProgress,
 * onComplete or onError. onComplete and onError dismiss mDialog, so they rely on show() having run
 * first.
 */
package com.altavio.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.app.core.MyApplication;
import com.app.util.download.DownloadListener;
import com.app.util.download.FileDownloader;
import com.gartatra.util.Constant;
import com.gartatra.util.SPUtils;

import java.io.File;
import java.util.Random;

public class UpdateDialog implements DownloadListener {
	private ProgressDialog mDialog;
	private Context mContext;
	private FileDownloader mDownloader;
	public UpdateDialog(Context context) {
		mContext = context;
		String Url = Constant.updateGradeUrl;
		String URL_DOWNLOAD = "";
		String ALTER_URL_DOWNLOAD = "";
		try {
			// Both stored addresses default to the configured one; if reading fails, the strings
			// stay empty and the configured address is used.
			URL_DOWNLOAD = (String) SPUtils.get(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_URL_DOWNLOAD123456789", Url);
			ALTER_URL_DOWNLOAD = (String) SPUtils.get(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_ALTER_URL_DOWNLOAD123456789", Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stored value counts only if it contains "http", and the alternate overrides the
		// primary. When both qualify, one is picked at random with even odds. For example, a valid
		// primary and an empty alternate gives the primary.
		if(URL_DOWNLOAD.contains("http")){
			Url = URL_DOWNLOAD;
		}
		if(ALTER_URL_DOWNLOAD.contains("http")){
			Url = ALTER_URL_DOWNLOAD;
		}
		if(URL_DOWNLOAD.contains("http") && ALTER_URL_DOWNLOAD.contains("http")){
			Random r = new Random();
			if(r.nextBoolean()){
				Url = URL_DOWNLOAD;
			}else{
				Url = ALTER_URL_DOWNLOAD;
			}
		}
		mDownloader = new FileDownloader(mContext, Url, "youxuetong" + ".apk", this);
	}

	public void cancel() {

	}

	public void show() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setTitle("正在下载…");
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		mDownloader.download();
	}
	@Override
	public void onProgress(int max, int progress) {
		if(max > 0 && mDialog != null){
			// Progress is shown as a percentage: max 2048 and progress 512 give 512 * 100 / 2048 =
			// 25.
			mDialog.setMax(100);
			mDialog.setProgress(progress * 100 / max);
		}
	}

	@Override
	public void onComplete(File file) {
		if (mContext == null) {
			mContext = MyApplication.getInstance();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Log.i("下载完毕", file.getAbsolutePath() + file.getName() + file.length());
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(mContext, "com.altavio.youxuetong.provider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		}else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		mContext.startActivity(intent);
		mDialog.dismiss();
	}

	@Override
	public void onError(String error) {
		mDialog.dismiss();
		Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
	}

}
