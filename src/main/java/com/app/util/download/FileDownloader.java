/*
 * Downloads one file over HTTP into app storage with resume support, saving the total and
 * downloaded byte counts in shared preferences under keys built from the file name. download()
 * starts a background thread that runs getLength(), which reads the server's length, decides
 * whether the saved progress is still valid, then calls realDownload() to fetch the rest with a
 * Range request. The class acts as its own DownloadListener: the worker thread calls its
 * onProgress, onComplete and onError, which update preferences and repost to the caller's listener
 * on the main thread. stop() and cancel() work through the mFlagDownloading flag, which is checked
 * once per buffer.
 */
package com.app.util.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.core.MyApplication;
import com.gartatra.util.Constant;
import com.gartatra.util.SPUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @desc: 文件下载器
 *
 */

public class FileDownloader implements DownloadListener {

    private static final int CONNECT_TIME_OUT = 10000;//连接超时时间
    private static final int READ_TIME_OUT = 60000;//读取超时时间
    private static final String DIRECTORY_PATH = Constant.downloadApkDir + "apk";//目录
    private static final String SHARED_PREFERENCES_KEY = "FILE_DOWNLOADER_";

    private String mDownloadUrl;//下载地址
    private File mFile;//下载的文件
    private String mFileName;//文件名
    private DownloadListener mListener;//下载监听

    /**
     * Blocks a second download() while one is running; cleared by stop() and onError() so a retry
     * is possible.
     */
    private boolean mFlagDownloading = false;//是否正在下载
    private int mTotalLength;//文件总长度
    private int mDownloadedLength;//已下载的长度
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread 200 ms after a progress update and clears the throttle flag, so at
     * most one update is saved and reported per 200 ms.
     */
    private Handler mRefreshingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mFlagOnProgressIsRefreshing = false;
        }
    };
    private boolean mFlagOnProgressIsRefreshing;

    public FileDownloader(Context context, String url, String fileName, DownloadListener listener) {
        mDownloadUrl = url;
        mFileName = fileName;
        mListener = listener;

        File directory;
        // From Android Q on, the app-specific external downloads folder is used; before that, the
        // path sits under the shared external storage root.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DIRECTORY_PATH);
        } else {
            directory = new File(Environment.getExternalStorageDirectory(), DIRECTORY_PATH);
        }
        // A plain file with the directory's name would make mkdirs fail, so it is removed first.
        if (directory.isFile()) {
            directory.delete();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }

        mFile = new File(directory, mFileName);
        if (!mFile.isFile()) {
            mFile.delete();
        }
    }

    @Override
    public void onComplete(File file) {
        // Zeroing both saved lengths makes the next getLength() for this file name restart from
        // byte 0, because a stored downloadedLength of 0 forces a fresh file.
        SPUtils.put(MyApplication.getInstance(), SHARED_PREFERENCES_KEY + mFileName + "totalLength"
                , 0);
        SPUtils.put(MyApplication.getInstance(), SHARED_PREFERENCES_KEY + mFileName + "downloadedLength"
                , 0);

        // Callbacks are posted to the main thread and skipped when cancel() has set the listener
        // to null.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FileDownloader.class) {
                    if (mListener != null) {
                        mListener.onComplete(mFile);
                    }
                }
            }
        });
    }

    @Override
    public void onError(final String msg) {
        // Clearing the flag lets download() be called again after a failure.
        mFlagDownloading = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FileDownloader.class) {
                    if (mListener != null) {
                        mListener.onError(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(int progress, int max) {
        // Checked before the throttle so the last chunk still triggers completion even inside a
        // 200 ms window.
        if (mTotalLength > 0 && mTotalLength == mDownloadedLength) {//下载完成
            this.onComplete(mFile);
        }
        if (!mFlagOnProgressIsRefreshing) {
            mFlagOnProgressIsRefreshing = true;
            mRefreshingHandler.sendEmptyMessageDelayed(0, 200);

            // The saved offset can trail the real file length by up to 200 ms of writes; a later
            // resume then rewrites those bytes from the older offset.
            SPUtils.put(MyApplication.getInstance(), SHARED_PREFERENCES_KEY + mFileName + "downloadedLength"
                    , mDownloadedLength);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (FileDownloader.class) {
                        if (mListener != null) {
                            int StorageMax = mTotalLength;
                            int StorageProgress = mDownloadedLength;
                            // Divides both values by 10 until one of them is at most 100. For
                            // example, 5,000,000 total and 2,500,000 done become 50 and 25.
                            while (StorageMax > 100 && StorageProgress > 100) {
                                StorageMax = StorageMax / 10;
                                StorageProgress = StorageProgress / 10;
                            }
                            mListener.onProgress(StorageMax, StorageProgress);
                        }
                    }
                }
            });
        }
    }

    /**
     * 下载
     */
    public void download() {
        // Ignores repeated calls while a download is in progress.
        if (mFlagDownloading) {
            return;
        }
        mFlagDownloading = true;

        // Network work runs off the main thread; results come back through the posted callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLength();
            }
        }).start();
    }

    /**
     * 停止下载
     */
    public void stop() {
        mFlagDownloading = false;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        stop();
        mListener = null;
    }

    /**
     * 获取文件总长度
     */
    private void getLength() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(mDownloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);

            int length = -1;
            // Only a 200 reply with a known Content-Length is accepted; getContentLength() returns
            // -1 when the length is unknown.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                length = conn.getContentLength();
            }
            if (length <= 0) {//未获取到文件长度
                onError("连接失败");
            } else {
                mTotalLength = (int) SPUtils.get(MyApplication.getInstance(), SHARED_PREFERENCES_KEY + mFileName + "totalLength"
                        , 0);
                mDownloadedLength = (int) SPUtils.get(MyApplication.getInstance(), SHARED_PREFERENCES_KEY + mFileName + "downloadedLength"
                        , 0);
                // Saved progress is dropped when the server length differs from the stored total,
                // nothing was saved as downloaded, or the file is missing. For example, a stored
                // total of 1,000 against a new length of 1,200 restarts from 0.
                if (mTotalLength != length || mDownloadedLength <= 0 || !mFile.exists()) {
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    mFile.createNewFile();

                    mTotalLength = length;
                    mDownloadedLength = 0;
                }
                // Storing the total lets a later session compare it with the server length before
                // resuming.
                SPUtils.put(MyApplication.getInstance(), SHARED_PREFERENCES_KEY + mFileName + "totalLength"
                        , mTotalLength);

                // Runs while this first connection is still open; that connection is only
                // disconnected after realDownload() returns.
                realDownload();//真正的下载
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError("连接失败");
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 真正的下载
     */
    private void realDownload() {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream is = null;

        try {
            URL url = new URL(mDownloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            // Asks only for the bytes after the saved offset.
            conn.setRequestProperty("Range", "bytes=" + mDownloadedLength + "-" + mTotalLength);

            // The "rwd" mode writes file content through to storage on each write.
            raf = new RandomAccessFile(mFile, "rwd");
            // Positions writes after the bytes already on disk so resumed data is appended at the
            // right offset.
            raf.seek(mDownloadedLength);

            // Only a 206 partial reply is accepted; a server that ignores Range and answers 200 is
            // reported as an error.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {//实现断点续传
                is = conn.getInputStream();

                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    // stop() or cancel() takes effect here, at most one 8 KB buffer later; the
                    // file and saved offset are kept for a later resume.
                    if (!mFlagDownloading) {
                        return;
                    }

                    raf.write(buffer, 0, len);

                    mDownloadedLength = mDownloadedLength + len;

                    // Percentage of the file done, e.g. 512 of 2,048 bytes gives 25.
                    int progress = (int) (mDownloadedLength * 100 / (long) mTotalLength);
                    onProgress(progress, 100);
                }
            } else {
                onError("连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions during the transfer are reported here, so getLength()'s handler only sees
            // failures from the length request and file setup.
            onError("下载失败");
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
