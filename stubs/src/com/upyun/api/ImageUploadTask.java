// Stand-in for the UpYun image upload task. It uploads the image (params: source, user name, "uri" or "path") by an
// HTTP multipart POST (part "file", plus the save path "/<user>/") to the app's upload service, which here is the
// backend stand-in, and reports the stored image's URL, the progress in percent, or a failure.
package com.upyun.api;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.IntConsumer;

public class ImageUploadTask extends AsyncTask<String, Integer, String> {
    static final String UPLOAD_URL = "http://upload.example:8088/mediafileservice/moments/upload.do";
    static final String FILE_URL = "http://upload.example:8088/mediafileservice/moments/download.do?filename=";
    private OnImageUploadListener listener;

    public interface OnImageUploadListener {
        void onUploadComplete(String url);

        void onUploadFailed();

        void transferred(int num);
    }

    public void setOnUploadListener(OnImageUploadListener listener) { this.listener = listener; }

    @Override
    protected String doInBackground(String... params) {
        try {
            Uri uri = "uri".equals(params.length > 2 ? params[2] : null) ? Uri.parse(params[0]) : Uri.fromFile(new java.io.File(params[0]));
            String user = params.length > 1 && params[1] != null ? params[1] : "";
            return upload(uri, "/" + user + "/", this::publishProgress);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) { if (listener != null) listener.transferred(values[0]); }

    @Override
    protected void onPostExecute(String url) {
        if (listener == null) return;
        if (url != null) listener.onUploadComplete(url);
        else listener.onUploadFailed();
    }

    /** Uploads the file or content URI; returns its URL, or null when the service refuses it. */
    static String upload(Uri source, String savePath, IntConsumer progress) throws IOException {
        byte[] data;
        try (InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
                : ActivityThread.currentApplication().getContentResolver().openInputStream(source)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            data = buf.toByteArray();
        }
        String name = source.getLastPathSegment() == null ? "image.jpg" : source.getLastPathSegment();
        if (!name.contains(".")) name += ".jpg";
        String boundary = "----upyun" + System.nanoTime();
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n" + savePath + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
        try {
            c.setDoOutput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setFixedLengthStreamingMode(head.length + data.length + tail.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(head);
                for (int off = 0; off < data.length; off += 8192) {
                    out.write(data, off, Math.min(8192, data.length - off));
                    progress.accept((int) (100L * Math.min(data.length, off + 8192) / data.length));
                }
                out.write(tail);
            }
            if (c.getResponseCode() != 200) return null;
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) reply.write(b, 0, n);
            }
            JSONObject j = new JSONObject(reply.toString("UTF-8"));
            String url = j.optString("url", "");
            if (!"success".equals(j.optString("result")) || url.isEmpty()) return null;
            return url.startsWith("http") ? url : FILE_URL + url;
        } catch (org.json.JSONException e) {
            return null;
        } finally {
            c.disconnect();
        }
    }
}
