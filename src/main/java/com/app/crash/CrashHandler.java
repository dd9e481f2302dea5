/*
 * Installs itself as the process-wide uncaught exception handler, remembering the handler it
 * replaces. On a crash it builds a report of time, device, app version and stack trace, and writes
 * it to a file. It then hands the file path to UploadUtil.upLoadFile and finally passes the
 * exception on. init must be called with a context before any crash, since saveCrashInfo reads it.
 */
package com.app.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception with the device details into crash-&lt;time&gt;.log under the app's
 * files, sends that file to the crash server, then lets the previous handler end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// The check keeps a second init from recording this handler as its own predecessor, which
		// would make it call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while saving or uploading is only logged, so the previous handler still
		// runs.
		try {
			String path = saveCrashInfo(ex);
			if (path != null) {
				UploadUtil.upLoadFile(path);
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "saving the crash failed", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private String saveCrashInfo(Throwable ex) throws Exception {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		out.println("time=" + new Date());
		out.println("brand=" + Build.BRAND + " model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
		try {
			out.println("version=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception ignored) {
		}
		ex.printStackTrace(out);
		out.close();
		File dir = new File(context.getFilesDir(), "crash");
		// If the folder cannot be made, null is returned and nothing is uploaded.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// Names the file to the second, as crash-yyyyMMddHHmmss.log, so a second crash within the
		// same second overwrites it.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".log");
		FileWriter writer = new FileWriter(file);
		writer.write(text.toString());
		writer.close();
		return file.getAbsolutePath();
	}
}
