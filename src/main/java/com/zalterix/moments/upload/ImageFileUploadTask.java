/*
 * Uploads an image in the background and reports the outcome to a listener set beforehand. With
 * two parameters, the first is a URI or file path, chosen by the second ("uri" or "path"); it is
 * decoded to a bitmap, passed to ImageUtil.scalingBitmap with 640 and 960, and uploaded with a
 * suffix taken from the source name. Otherwise the first parameter is handed to the uploader as a
 * path. On the main thread the JSON reply is parsed: a "success" result gives onUploadComplete
 * with its url, and anything else gives onUploadFailed.
 */
package com.zalterix.moments.upload;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.app.util.ImageUtil;

import java.io.File;

import org.json.JSONObject;

public class ImageFileUploadTask extends AsyncTask<String, Void, String> {
	// 计算上传截止时间
	private static final long EXPIRATION = System.currentTimeMillis() / 1000
			+ 50000L;
	private onImageFileUploadListener mListener;

	public void setOnUploadListener(onImageFileUploadListener mListener) {
		this.mListener = mListener;

	}

	public static interface onImageFileUploadListener {
		public void onUploadComplete(String url);

		public void onUploadFailed();

		public void transferred(int progress);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if (params.length == 2) {
				Bitmap bitmap = null;
				if ("uri".equals(params[1])) {
					bitmap = ImageUtil.getBitmapFromUri(Uri.parse(params[0]));
				} else if ("path".equals(params[1])) {
					bitmap = ImageUtil.getBitmapFromFile(params[0]);
				}
				if (bitmap == null) {
					// An unrecognised type word or a failed decode returns null, which
					// onPostExecute reports as a failure.
					return null;
				}

				Bitmap keyBitmap = ImageUtil.scalingBitmap(bitmap, 640, 960);// 压缩图片，放置上传图片过大。
				String suffix = ".jpg";
				if (params[0] != null && params[0].length() > 0) {
					int index = params[0].lastIndexOf('.');
					// The dot must come after the last slash and must not be the final character.
					// "/a/b.png" gives ".png", while "/a.b/c" and "/a/b." keep ".jpg".
					if (index > params[0].lastIndexOf('/') && index < (params[0].length() - 1)) {
						suffix = params[0].substring(index);
					}
				}
				return ImageFileUploader.upload(keyBitmap, suffix);
			} else {
				String suffix = ".jpg";
				if (params[0] != null && params[0].length() > 0) {
					int index = params[0].lastIndexOf('.');
					// Unlike the branch above, any dot that is not the last character counts, even
					// one in a directory name. "/a.b/c" gives ".b/c".
					if (index > -1 && index < (params[0].length() - 1)) {
						suffix = params[0].substring(index);
					}
				}
				String path = File.separator;
				if (params.length > 1 && params[1] != null) {
					path = params[1];
					if (!path.startsWith(File.separator)) {
						path = File.separator + path;
					}
					if (!path.endsWith(File.separator)) {
						path = path + File.separator;
					}
				}
				return ImageFileUploader.upload(params[0]);
			}
		} catch (Exception e) {
		}
		// Exceptions are swallowed and turn into null, so every error ends in onUploadFailed.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			super.onPostExecute(result);
			if (result != null) {
				if (mListener != null) {
					// A reply that is not valid JSON or lacks "result" or "url" jumps to the catch
					// below, which also reports a failure.
					JSONObject json = new JSONObject(result);
					String retCode = json.getString("result");
					if ("success".equals(retCode)) {
						String url = json.getString("url");
						mListener.onUploadComplete(url);
					} else {
						mListener.onUploadFailed();
					}

				}
			} else {
				if (mListener != null) {
					mListener.onUploadFailed();
				}

			}

		} catch (Exception e) {
			if (mListener != null) {
				mListener.onUploadFailed();
			}

			e.printStackTrace();

		}

	}
}
