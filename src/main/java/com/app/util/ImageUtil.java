/*
 * Converts drawables, files and content URIs into bitmaps, draws a placeholder avatar, scales
 * pictures to fit a box and writes bitmaps to external storage. The file and URI loaders read the
 * image size first. They then decode at a power-of-two reduction, so that neither side exceeds
 * 1280 pixels.
 */
package com.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.app.core.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Bitmaps for chat pictures, avatars and saving pictures to the youxuetong folder. */
public class ImageUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, and createBitmap refuses sizes below 1,
		// so each side is at least one pixel.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The picture of a file, decoded at a size of at most 1280 pixels a side. */
	public static Bitmap getBitmapFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapFromUri(Uri uri) throws IOException {
		Context context = MyApplication.getInstance();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The stream is opened twice because the size-only decode consumes it.
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private static int sampleSize(BitmapFactory.Options options) {
		int size = 1;
		// Doubles the size until the longer side divided by it is at most 1280: a 4000 x 3000
		// picture goes 1, 2, 4 and decodes at 1000 x 750. An unreadable file leaves the size
		// fields at -1, which gives 1.
		while (Math.max(options.outWidth, options.outHeight) / size > 1280) {
			size *= 2;
		}
		return size;
	}

	/** A grey rounded square of 60 pixels with the given corner radius, for a missing avatar. */
	public static Bitmap getRoundDefaultBitmap(int radius) {
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.LTGRAY);
		new Canvas(bitmap).drawRoundRect(new RectF(0, 0, 60, 60), radius, radius, paint);
		return bitmap;
	}

	/** Scales the bitmap to fit within width x height, keeping its proportions. */
	public static Bitmap scalingBitmap(Bitmap bitmap, int width, int height) {
		// Taking the smaller ratio keeps the whole picture inside the box: 200 x 100 into 100 x
		// 100 gives 0.5 and a 100 x 50 result.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** Saves the bitmap (PNG for a .png name, else JPEG) into the youxuetong folder of the external storage. */
	public static File saveImageBitmap(Context context, String fileName, Bitmap bitmap) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "youxuetong");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot make " + dir);
		}
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG ignores the quality of 90, which applies only to JPEG; an existing file with the
			// same name is overwritten.
			bitmap.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}
}
