/*
 * Sends a local file as one multipart POST and returns the raw reply body decoded as UTF-8. The
 * Bitmap overload first writes the image to a temporary file and then goes through the path
 * overload. Both block the calling thread, so they must run off the Android main thread.
 */
package com.zalterix.moments.upload;

import android.graphics.Bitmap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Uploads one picture to the media file service (multipart part "file"), on the calling thread,
 * and returns the service's JSON reply ({"result":"success","url":...}).
 */
public class ImageFileUploader {
	private static final String UPLOAD_URL = "http://upload.example:8088/mediafileservice/moments/upload.do";

	public static String upload(String filePath) throws Exception {
		HttpClient client = new HttpClient();
		// Connecting may take up to 30 s, and each socket read up to 60 s, before the call throws.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
		client.getHttpConnectionManager().getParams().setSoTimeout(60000);
		PostMethod post = new PostMethod(UPLOAD_URL);
		try {
			Part[] parts = { new FilePart("file", new File(filePath)) };
			post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
			client.executeMethod(post);
			return new String(post.getResponseBody(), "UTF-8");
		} finally {
			// Runs in finally so the connection is released even when sending or reading throws.
			post.releaseConnection();
		}
	}

	/** Writes the bitmap to a temporary file (JPEG, or PNG for ".png") and uploads that. */
	public static String upload(Bitmap bitmap, String suffix) throws Exception {
		File tmp = File.createTempFile("upload", suffix);
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			// Quality 90 applies only to JPEG; PNG is lossless and ignores it.
			bitmap.compress(".png".equalsIgnoreCase(suffix) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return upload(tmp.getAbsolutePath());
		} finally {
			// Runs in finally, so the temporary file is removed whether the upload returns or
			// throws.
			tmp.delete();
		}
	}
}
