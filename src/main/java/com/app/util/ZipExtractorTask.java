/*
 * Extracts every entry of a zip file into an output folder on a background thread, optionally
 * driving a horizontal progress dialog on the main thread. doInBackground reports the entry count
 * first and then each finished entry. onProgressUpdate tells these apart by how many values
 * arrive: two set the maximum, one sets the position.
 */
package com.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a folder in the background, with a progress dialog when asked; the
 * result is the number of bytes written (0 when the zip could not be read).
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {
	private final File input;
	private final File output;
	private ProgressDialog dialog;

	public ZipExtractorTask(String in, String out, Context context, boolean showProgress) {
		input = new File(in);
		output = new File(out);
		if (showProgress && context != null) {
			dialog = new ProgressDialog(context);
		}
	}

	@Override
	protected void onPreExecute() {
		if (dialog != null) {
			dialog.setTitle("正在解压");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected Long doInBackground(Void... params) {
		long written = 0;
		ZipFile zip = null;
		try {
			zip = new ZipFile(input);
			publishProgress(0, zip.size());
			int done = 0;
			byte[] buffer = new byte[8192];
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File target = new File(output, entry.getName());
				String targetPath = target.getCanonicalPath();
				String outputPath = output.getCanonicalPath();
				// Compares canonical paths, so a name such as ../a.txt that resolves outside the
				// output folder is skipped.
				if (!targetPath.equals(outputPath) && !targetPath.startsWith(outputPath + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Entries may arrive without their folder entries, so parent folders are made
					// first.
					target.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						// Counts only file bytes; if an error stops extraction midway, the bytes
						// written so far are still returned.
						written += n;
					}
					out.close();
					in.close();
				}
				publishProgress(++done);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException ignored) {
				}
			}
		}
		return written;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (dialog == null) {
			return;
		}
		if (values.length > 1) {
			dialog.setMax(values[1]);
		} else {
			dialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		// The isShowing check avoids dismissing a dialog that is already gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
