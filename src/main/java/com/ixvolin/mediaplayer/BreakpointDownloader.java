/*
 * Downloads one URL into a file on external storage using two worker threads, each fetching its
 * own byte slice with an HTTP Range request. Per-thread progress is kept in a side log file so
 * that a later run resumes where it stopped. download() starts a setup thread that reads the
 * content length, reports it to the handler (what 1), preallocates the data file and the log, then
 * starts the workers. Workers add to the shared totalFinish under the outer instance lock and post
 * progress (what 2); failure or loss of wifi posts what 3. stopDownLoad() and setDownLoadAble()
 * toggle the flags the workers check.
 */
package com.ixvolin.mediaplayer;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class BreakpointDownloader {

	private URL url;
	private File dataFile;
	private File tempFile;
	/**
	 * Bytes per slice, rounded up; slice i starts at i * threadLen.
	 */
	private long threadLen;
	private long totalLen;

	/**
	 * Bytes counted across all workers, including progress restored from the log file; worker
	 * updates take the BreakpointDownloader lock.
	 */
	private long totalFinish;

	private Handler handler;
	private static final int THREAD_AMOUNT = 2;

	private long begin;

	private boolean isStop;

	/**
	 * Last non-negative content length seen by any instance; it is reported instead when the
	 * server gives no length.
	 */
	public static long backtotalLen;

	/**
	 * Cleared after a failed retry or a short slice, which ends the retry loop of every worker
	 * that checks it.
	 */
	private boolean allthreadisrun = true;


	private Context context;
	private String fileName;
	private static final String DIR_PATH = Environment
			.getExternalStorageDirectory() + "/Youxuetong/English/ttlvideo/";


	public BreakpointDownloader(String fileName, URL url, Handler handler,
			Context context) {
		this.url = url;
		this.fileName = fileName;
		// The data file keeps the "-1.mp4" name until the final rename. The log file holds one
		// 8-byte counter per thread, at offset id * 8.
		dataFile = new File(DIR_PATH, fileName + "-1.mp4");
		tempFile = new File(DIR_PATH, fileName + ".log");
		this.context = context;
		this.handler = handler;
		File dir = new File(DIR_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
			Log.e("MediaDownLoad", "Created directory");
		}
	}


	public void stopDownLoad() {
		isStop = true;
		Log.e("mediadownload", "停止下载");
	}

	public void setDownLoadAble(){
		isStop = false;
		allthreadisrun = true;
	}

	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10 * 1000);

					totalLen = conn.getContentLength();
					// 每个线程的长度，向上取整
					threadLen = (totalLen + THREAD_AMOUNT - 1) / THREAD_AMOUNT;

					Message msg = Message.obtain();
					// getContentLength() returns -1 when the length is unknown, so the handler
					// gets the previously stored length.
					if (totalLen < 0) {
						msg.getData().putLong("totalLen", backtotalLen);
					} else {
						backtotalLen = totalLen;
						msg.getData().putLong("totalLen", totalLen);
					}
					msg.what = 1;
					handler.sendMessage(msg);

					// Preallocating lets each worker seek straight to its slice and write
					// regardless of the other thread's progress.
					if (!dataFile.exists()) {
						try {
							RandomAccessFile raf = new RandomAccessFile(
									dataFile, "rws");
							raf.setLength(totalLen);
							raf.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Only a missing log is created with zero counters; an existing one is kept so
					// the workers resume from it.
					if (!tempFile.exists()) {
						RandomAccessFile raf = new RandomAccessFile(tempFile,
								"rws");
						for (int i = 0; i < THREAD_AMOUNT; i++) {
							raf.writeLong(0);
						}
						raf.close();
					}

					for (int i = 0; i < THREAD_AMOUNT; i++) {
						new DownloadThread(i).start();
					}

					// Set after the workers start and used only in elapsed-time log lines.
					begin = System.currentTimeMillis();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private class DownloadThread extends Thread {
		private int id;
		/**
		 * Limits the retry-failure path to posting message 3 once per worker.
		 */
		boolean flag = true;
		// bytes of this thread's slice already added to totalFinish
		long counted;

		public DownloadThread(int id) {
			this.id = id;
		}

		/**
		 * 异常中断时，重试下载
		 */

		@Override
		public void run() {

			boolean isrun = false;

			// The loop repeats only when the retry's catch resets isrun to false while
			// allthreadisrun is still true.
			while (allthreadisrun && !isrun) {

				// 使用wifi且临时文件和数据文件都存在
				if(NetUtils.isWifiConnected(context)){
					try {
						isrun = true;
						if (tempFile.exists() && dataFile.exists()) {
							RandomAccessFile tempRaf = new RandomAccessFile(
									tempFile, "rws");
							tempRaf.seek(id * 8);
							long threadFinish = tempRaf.readLong();

							// A counter equal to the slice length means this slice was completed in an
							// earlier run.
							if (threadFinish != Math.min(threadLen, totalLen - id * threadLen)) {

								// counted remembers the restored bytes, so the retry path can
								// later add only the difference.
								synchronized (BreakpointDownloader.this) {
									totalFinish += threadFinish;
									counted = threadFinish;
								}

								Log.e("mediadownload", "totalFinish="+totalFinish);

								Message msg = Message.obtain();
								msg.getData().putLong("totalFinish", totalFinish);
								msg.what = 2;
								handler.sendMessage(msg);

								// Resumes just past the bytes this slice already has on disk; end
								// is the slice's last byte.
								long start = id * threadLen + threadFinish;
								long end = id * threadLen + threadLen - 1;
								Log.e("mediadownload", "线程" + id + ": " + start + "-" + end);

								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.setConnectTimeout(10 * 1000);
								conn.setRequestProperty("Range", "bytes=" + start + "-"+ end);

								InputStream in = conn.getInputStream();
								RandomAccessFile dataRaf = new RandomAccessFile(dataFile, "rws");
								dataRaf.seek(start);

								byte[] buffer = new byte[1024 * 4];
								int len;
								// Ends when any worker has brought totalFinish to totalLen, when
								// the stream ends, or on stop. Data is written before the counter,
								// and both files use "rws", so the saved counter does not run
								// ahead of the data.
								while (totalFinish < totalLen && (len = in.read(buffer)) != -1) {

									if (isStop) {
										break;
									}

									dataRaf.write(buffer, 0, len);


									threadFinish += len;
									tempRaf.seek(id * 8);
									tempRaf.writeLong(threadFinish);

									synchronized (BreakpointDownloader.this) {
										totalFinish += len;
										counted += len;
										Message msg_ = Message.obtain();
										msg_.getData().putLong("totalFinish",totalFinish);
										msg_.what = 2;
										handler.sendMessage(msg_);

										Log.e("mediadownload", "线程" + id + ": 下载进度-----》"+ totalFinish + "/" + totalLen + "--"+ (totalFinish * 1.0 / totalLen) * 100 + "%");
									}

								}

								dataRaf.close();
								tempRaf.close();

							} else {
								Log.e("mediadownload", "线程" + id + "已经退出");

								tempRaf.close();
								// The slice was already complete, so its full length is added to
								// the total before this worker exits.
								totalFinish = totalFinish + threadFinish;
								if (totalFinish >= totalLen && totalFinish == totalLen + THREAD_AMOUNT - 1) {
									Log.e("mediadownload", "线程" + id + ": 下载完成, 耗时: "+ (System.currentTimeMillis() - begin));
									tempFile.delete();
								}
								return;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();

						// Repeats the same steps once after an I/O error, but only while wifi is
						// still connected.
						if (NetUtils.isWifiConnected(context)) {
							// 网络仍可用时再重试一次
							try {
								isrun = true;
								if (tempFile.exists() && dataFile.exists()) {
									RandomAccessFile tempRaf = new RandomAccessFile(
											tempFile, "rws");
									tempRaf.seek(id * 8);
									long threadFinish = tempRaf.readLong();

									if (threadFinish != Math.min(threadLen, totalLen - id * threadLen)) {

										synchronized (BreakpointDownloader.this) {
											// Adds only bytes not yet counted. Example: 200 bytes
											// were restored and 100 more were read, so counted is
											// 300, the log says 300, and 0 is added.
											totalFinish += threadFinish - counted;
											counted = threadFinish;
										}

										long start = id * threadLen + threadFinish;
										long end = id * threadLen + threadLen - 1;
										Log.e("mediadownload", "线程" + id + ": " + start + "-" + end);

										HttpURLConnection conn = (HttpURLConnection) url
												.openConnection();
										conn.setConnectTimeout(10 * 1000);
										conn.setRequestProperty("Range", "bytes=" + start + "-"+ end);

										InputStream in = conn.getInputStream();
										RandomAccessFile dataRaf = new RandomAccessFile(dataFile, "rws");
										dataRaf.seek(start);

										byte[] buffer = new byte[1024 * 4];
										int len;
										while (totalFinish < totalLen && (len = in.read(buffer)) != -1) {

											if (isStop) {
												break;
											}

											dataRaf.write(buffer, 0, len);


											threadFinish += len;
											tempRaf.seek(id * 8);
											tempRaf.writeLong(threadFinish);

											synchronized (BreakpointDownloader.this) {
												totalFinish += len;
												counted += len;
												Message msg_ = Message.obtain();
												msg_.getData().putLong("totalFinish",totalFinish);
												msg_.what = 2;
												handler.sendMessage(msg_);

												Log.e("mediadownload", "线程" + id + ": 下载进度-----》"+ totalFinish + "/" + totalLen + "--"+ (totalFinish * 1.0 / totalLen) * 100 + "%");
											}

										}

										dataRaf.close();
										tempRaf.close();

									} else {
										Log.e("mediadownload", "线程" + id + "已经退出");

										tempRaf.close();
										totalFinish = totalFinish + threadFinish - counted;
										if (totalFinish >= totalLen && totalFinish == totalLen + THREAD_AMOUNT - 1) {
											Log.e("mediadownload", "线程" + id + ": 下载完成, 耗时: "+ (System.currentTimeMillis() - begin));
											tempFile.delete();
										}
										return;
									}
								}
							} catch (Exception e1) {
								// Because flag starts true, the first failure here clears
								// allthreadisrun, so the outer while loop stops after this pass.
								e1.printStackTrace();
								isrun = false;
								Log.e("mediadownload", "2 ---》这里异常了");

								if (flag) {
									flag = false;
									handler.sendEmptyMessage(3);
									allthreadisrun = false;
								}
							}
						} else {
							// Wifi was lost after the error: the worker posts 3 and returns,
							// skipping the completion check below.
							handler.sendEmptyMessage(3);
							return;
						}
					}
				}else{
					handler.sendEmptyMessage(3);
					return;
				}

			}


			// Completion accepts a total equal to totalLen or to totalLen + 1. On success, the log
			// is deleted and the "-1.mp4" file is renamed to ".mp4".
			if (totalFinish == totalLen
					|| totalFinish == totalLen + THREAD_AMOUNT - 1) {

				Log.e("mediadownload",
						fileName + "-1.mp4" + "下载完成, 耗时: "
								+ (System.currentTimeMillis() - begin));
				tempFile.delete();
				renameFile(DIR_PATH, fileName + "-1.mp4", fileName + ".mp4");
			}else if (totalFinish < totalLen && counted < Math.min(threadLen, totalLen - id * threadLen)){

				Log.e("mediadownload", "下载未完成");

				allthreadisrun = false;
				handler.sendEmptyMessage(3);
			}

		}
	}


	/**
	 * 重命名
	 */
	private static void renameFile(String filepath, String oldname, String newnme) {

		if (!oldname.equals(newnme)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
			File oldfile = new File(filepath + "/" + oldname);
			File newfile = new File(filepath + "/" + newnme);
			if (!oldfile.exists()) {
				return;
			}
			// An existing target is never overwritten, and the data file stays under its "-1.mp4"
			// name.
			if (newfile.exists())
				Log.e("MediaDownLoad", newnme + "已经存在！");
			else {
				oldfile.renameTo(newfile);
				Log.e("MediaDownLoad", newnme + "重命名成功");
			}
		}else {
			Log.e("MediaDownLoad","新文件名和旧文件名相同！");
		}

	}

}
