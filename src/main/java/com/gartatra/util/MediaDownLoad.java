/*
 * Downloads a URL to a local file path on a new background thread, without reporting progress or
 * the outcome to the caller.
 */
package com.gartatra.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Desc 媒体资源下载
 */

public class MediaDownLoad {

    /**
     * Returns as soon as the thread starts; failures are only logged, and the target file is
     * deleted.
     */
    public static void DownLoad(final String remoteUrl, final String localUrl) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url = new URL(remoteUrl);
                    Log.e("MediaDownLoad  ",remoteUrl+"链接");

                    // 获取数据流
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();

                    File file = new File(localUrl);
                    // The parent directory is the part of localUrl before its last '/'. A path
                    // with no '/' makes substring throw, and the outer catch handles that.
                    File parent = new File(localUrl.substring(0,localUrl.lastIndexOf("/")));
                    if (!parent.exists()){
                        parent.mkdirs();
                        Log.d("MediaDownLoad","Created directory");
                    }
                    // Any existing file is replaced with an empty one before the response is
                    // known, so a failed request never leaves the old content.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    // Opened in append mode, but the file was just recreated empty, so writing
                    // starts at offset zero.
                    fileOutputStream = new FileOutputStream(file, true);
                    // Set before getResponseCode, which is the call that actually connects; the
                    // limit is 5000 ms.
                    conn.setConnectTimeout(5 * 1000);
                    int count = conn.getResponseCode();
                    // A 404 deletes the file. Other codes except 200 leave the empty file in
                    // place.
                    if (count == 404) {
                        file.delete();
                        Log.i("code 404", "网络请求资源不存在");
                    }
                    if (count == 200) {
                        inputStream = conn.getInputStream();
                        int len = 0;
                        byte buf[] = new byte[1024 * 4];

                        // 读取到的数据长度
                        while ((len = inputStream.read(buf)) != -1) {
                            // 输出缓存

                            try {
                                fileOutputStream.write(buf, 0, len);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Log.i("code 200", "下载完成");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    File file = new File(localUrl);
                    file.delete();

                    Log.e("exception", "下载失败");

                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                        }
                    } else if (fileOutputStream == null) {
                        File file = new File(localUrl);
                        file.delete();
                        Log.i("exception:", "没有下载");
                    }

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();

    }
}
