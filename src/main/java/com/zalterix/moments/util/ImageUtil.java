/*
 * Decodes photos without loading more pixels than needed. A bounds-only decode reads the size, a
 * power-of-two sample size brings the longer side to MAX_SIDE or less, and the EXIF orientation
 * tag picks a rotation. Paths may be plain paths or file: URIs, and localPath turns the URI form
 * into a path.
 */
package com.zalterix.moments.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/** Loading of local photos for thumbnails and upload. */
public class ImageUtil {
	private static final int MAX_SIDE = 1280;

	/**
	 * Any other string, including null, is returned unchanged.
	 */
	private static String localPath(String path) {
		return path != null && path.startsWith("file:") ? Uri.parse(path).getPath() : path;
	}

	/** True when the file at path (plain or file: URI) decodes as an image. */
	public static boolean isImageFile(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath(path), o);
		return o.outWidth > 0 && o.outHeight > 0;
	}

	/** The photo at path, scaled down to at most 1280 px a side and turned upright by its EXIF data. */
	public static Bitmap getCameraBitmap(String path) {
		path = localPath(path);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// A failed bounds decode leaves outWidth at -1, so an unreadable file returns null before
		// any pixels are loaded.
		if (o.outWidth <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample until the longer side fits: for 4000x3000, 4000/2 is 2000, still too
		// big, then 4000/4 is 1000, so sample is 4 and the decode comes out 1000x750.
		while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, o);
		int degree = 0;
		// If EXIF cannot be read, degree stays 0 and the bitmap comes back unrotated; mirrored
		// orientation values also map to 0.
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		// Builds a rotated copy; for 90 or 270 degrees the width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
}
