/*
 * Downloads one URL into a file in a given directory on a background thread. When a context is
 * given it shows a cancellable horizontal progress dialog. The constructor derives the target
 * file, and doInBackground runs download, which streams the body through copy into
 * ProgressReportingOutputStream. Each write to that stream publishes the running byte total, which
 * onProgressUpdate applies to the dialog. A two-value update sets the maximum first. If the task
 * ends without being cancelled, onPostExecute hands off to CheckUpdate when its flag is set.
 */
package com.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.altavio.youxuetong.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {
	private ProgressDialog dialog;
	private URL url;
	private File file;
	private Context context;

	public DownLoaderTask(String URL, String fileName, Context context) {
		if (context != null) {
			dialog = new ProgressDialog(context);
			this.context = context;
		} else
			dialog = null;

		// Without mounted external storage, url and file stay null and download() returns 0
		// without downloading.
		if ((Environment.getExternalStorageState())
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				url = new URL(URL);
				// The file name is the text after the last slash of the URL's path and query, so a
				// path ending in /files/app.apk gives app.apk. fileName is used as the directory
				// and created if missing.
				String fName = new File(url.getFile()).getName();
				if (!new File(fileName).exists()) {
					new File(fileName).mkdirs();
				}
				file = new File(fileName, fName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	private ProgressReportingOutputStream outputStream;

	private int progress;

	protected void onPreExecute() {
		if (null != dialog) {
			dialog.setTitle(R.string.downloading);
			dialog.setMessage("请保持网络连接");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DownLoaderTask.this.cancel(true);
				}
			});
			dialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected Long doInBackground(Void... unused) {
		return (download());
	}

	/**
	 * 描述：更新下载进度.
	 */
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (dialog == null)
			return;
		// Two values mean (current, max). A max of -1, from an unknown content length, switches
		// the dialog to indeterminate mode. A single value is the running byte count.
		if (progress.length > 1) {
			int incr = progress[1];
			if (incr == -1)
				dialog.setIndeterminate(true);
			else
				dialog.setMax(incr);
		} else
			dialog.setProgress(progress[0]);
	}

	/**
	 * 下载结束后关闭对话框，未取消时检查更新
	 */
	protected void onPostExecute(Long result) {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (isCancelled()) {
			return;
		}
		if (CheckUpdate.getUpdate()) {
			CheckUpdate.update(context);
		}
		super.onPostExecute(result);
	}

	/**
	 * 描述：下载文件.
	 * 
	 * @return 大小
	 */
	private long download() {
		URLConnection conn = null;
		int size = 0;
		if (url == null || file == null)
			return size;
		try {
			conn = url.openConnection();
			int filesize = conn.getContentLength();
			// An existing file whose length equals the reported content length counts as already
			// downloaded, and 1 is returned instead of a size.
			if (file.exists() && filesize == file.length()) {
				Log.d("DownLoaderTask", file.getName() + " 文件已存在");
				return 1;
			}
			outputStream = new ProgressReportingOutputStream(file);
			// Sets the dialog maximum before any bytes arrive; getContentLength gives -1 when the
			// length is unknown.
			publishProgress(0, filesize);

			size = copy(conn.getInputStream(), outputStream);
			if (size != filesize && filesize != -1) {
				Log.d("DownLoaderTask", "download complete bytescopy " + size
						+ ", length" + filesize);
			}
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (size);
	}

	private int copy(InputStream input, OutputStream output) {
		byte[] buffer = new byte[8192];

		BufferedInputStream in = new BufferedInputStream(input,
				DOWNLOAD_BUFFER_SIZE);
		BufferedOutputStream out = new BufferedOutputStream(output,
				DOWNLOAD_BUFFER_SIZE);
		int count = 0, n = 0;
		try {
			// The read length equals the buffer size, so each chunk fits buffer.
			while ((n = in.read(buffer, 0, DOWNLOAD_BUFFER_SIZE)) != -1) {
				out.write(buffer, 0, n);
				count += n;
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	private static final int DOWNLOAD_BUFFER_SIZE = 8192;

	private final class ProgressReportingOutputStream extends
			FileOutputStream {
		public ProgressReportingOutputStream(File file)
				throws FileNotFoundException {
			super(file);
		}

		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			super.write(buffer, byteOffset, byteCount);
			// progress accumulates over every write of this task. Writes arrive through the
			// BufferedOutputStream in copy, so updates come per flushed chunk, not per byte.
			progress += byteCount;
			publishProgress(progress);
		}
	}
}
