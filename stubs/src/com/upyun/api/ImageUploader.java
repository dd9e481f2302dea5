// Stand-in for UpYun's ImageUploader (avatar upload): uploads the image file on a worker thread the way
// ImageUploadTask does and reports the URL or the failure on the main thread.
package com.upyun.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ImageUploader {
    private OnImageUploadListener listener;

    public interface OnImageUploadListener {
        void onUploadComplete(String url, Bundle result);

        void onUploadFailed(Bundle result);
    }

    public void setOnUploadListener(OnImageUploadListener listener) { this.listener = listener; }

    /** Uploads the image under savePath; params (may be null) are handed back with the result. */
    public void uploadAvatar(final Uri image, final String savePath, Bundle params) {
        final Bundle result = params == null ? new Bundle() : new Bundle(params);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String url;
            try {
                url = ImageUploadTask.upload(image, savePath, p -> {});
            } catch (Exception e) {
                url = null;
                result.putString("error", String.valueOf(e));
            }
            final String u = url;
            main.post(() -> {
                if (listener == null) return;
                if (u != null) { result.putString("url", u); listener.onUploadComplete(u, result); }
                else listener.onUploadFailed(result);
            });
        }).start();
    }
}
