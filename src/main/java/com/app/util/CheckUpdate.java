/*
 * Asks the server over the XMPP connection whether a newer app version exists and, if a download
 * link comes back, offers the user an update. The constructor registers its handler with the
 * shared static listener, so replies reach whichever CheckUpdate was built last. checkUpdate sends
 * the query, and the handler reacts to the url in the reply. The dialog's confirm button starts
 * the download into the app folder on external storage. down then reports a failed download or
 * launches the package installer, and destory removes the saved package once an install has
 * started.
 */
package com.app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.app.core.CommonIQ;
import com.app.core.UserServ;
import com.app.packet.CheckVersionListener;
import com.altavio.youxuetong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.packet.IQ;

public class CheckUpdate {

    private static final String UPDATE_SAVENAME = "hiliao.apk";
    /**
     * Static and shared across instances; each constructor replaces its handler.
     */
    public static CheckVersionListener versionListener = new CheckVersionListener();
    /**
     * Set when a reply carries a download url and read through getUpdate; nothing here resets it
     * to false.
     */
    private static boolean needUpdate = false;
    /**
     * Set once the installer has been launched; destory deletes the package only when this is
     * true.
     */
    public static boolean update = false;
    private Toast toast = null;
    private Handler handler = null;
    private ProgressDialog progressDialog = null;
    private Context context;
    private boolean loadfail = false;

    /**
     * Created on the constructing thread's Looper, so progress sent from the download thread is
     * applied there; msg.what carries the percentage.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.setProgress(msg.what);
        }
    };

    public CheckUpdate(Context context) {
        this.context = context;
        // Bound to the constructing thread's Looper; it handles the version reply and also runs
        // the result callback that down posts.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String url = bundle.getString("url");
                // A non-empty url means a newer version is available and opens the update dialog.
                if (url != null && !url.equals("")) {
                    needUpdate = true;
                    checkNewVersion(url, context);
                } else if ("error".equals(url)) {
                    showToastCenter(R.string.errorserver);
                }
            }
        };
        versionListener.setHandler(handler);
    }

    /**
     * 向服务器查询新版本
     */
    public void checkUpdate() {
        if (handler != null) {
            // Posted rather than run directly, so the packet is sent from the handler's thread.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        UserServ.getInstance(context).sendPacket(createVersionIq("1_2_8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 获取升级信息
    public static boolean getUpdate() {
        return needUpdate;
    }

    // 检测最新版本
    private void checkNewVersion(final String downUrl, final Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("检测到新版本，").append("是否更新？");
        // The download target is on external storage, so without mounted storage only a toast is
        // shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            new AlertDialog.Builder(context).setTitle("软件更新").setMessage(sb.toString())
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownLoadUnzipUtil.downloadWork(downUrl, Environment.getExternalStorageDirectory() + "/youxuetong/", context);
                        }
                    })
                    .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
        } else {
            showToastCenter(R.string.nosdcard);
        }
    }

    private void downloadFile(final String url, final Context context) {
        // progressDialog must be created and configured before this is called.
        progressDialog.show();

        // Network and file work run on a new thread; the result returns to the handler through
        // down.
        new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);

                try {

                    HttpResponse response = httpClient.execute(get);
                    HttpEntity entity = response.getEntity();

                    long length = entity.getContentLength();

                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    int count = 0;
                    if (is != null) {
                        // Overwrites any earlier package saved under the same name.
                        File file = new File(Environment.getExternalStorageDirectory() + "/youxuetong/", UPDATE_SAVENAME);
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];

                        int ch = -1;

                        int process = 0;

                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            // Sends the percentage of the declared length, e.g. 512000 of 1024000
                            // bytes sends 50.
                            progressHandler.sendEmptyMessage((int) (process * 100 / length));
                        }
                        count = process;
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    // Fewer bytes than the declared content length marks the download as failed.
                    if (count < length) {
                        loadfail = true;
                    }
                    // Reached only when the transfer finished without an exception.
                    down(context);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }

    private void down(final Context context) {
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog != null)
                    progressDialog.cancel();
                if (loadfail) {
                    showToastCenter(R.string.loaderror);
                    // Reset so a later download starts without the failure mark.
                    loadfail = false;
                } else {
                    File file = new File(Environment.getExternalStorageDirectory() + "/youxuetong/", UPDATE_SAVENAME);
                    // A missing or empty file is treated as a failed download.
                    if (file.exists() && file.length() != 0) {
                        update(context);
                    } else {
                        showToastCenter(R.string.loaderror);
                    }
                }
            }
        });
    }

    private void showToastCenter(int resId) {
        // Reuses one Toast so a new message replaces the visible one instead of queueing another.
        if (toast != null) {
            toast.setText(resId);
        } else {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Opens the saved package with the system installer; FLAG_ACTIVITY_NEW_TASK lets this start
     * from a non-Activity context.
     */
    public static void update(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/youxuetong/", UPDATE_SAVENAME)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        update = true;

    }

    public void destory() {
        if (update == true) {
            File file = new File(Environment.getExternalStorageDirectory() + "/youxuetong/", UPDATE_SAVENAME);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Builds a GET query that carries the given version string; the random packet ID gives each
     * request its own identifier.
     */
    private IQ createVersionIq(final String version) {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("<query xmlns=\"com:youxuetong:config\">");
        buffer.append("<version>").append(version).append("</version>");
        buffer.append("<update/>");
        buffer.append("</query>");

        final IQ packet = new CommonIQ(buffer.toString());
        packet.setType(IQ.Type.GET);
        packet.setFrom(UserServ.getUsername() + "@im.example");
        packet.setTo("im.example");
        packet.setPacketID(UUID.randomUUID().toString());
        return packet;
    }
}
