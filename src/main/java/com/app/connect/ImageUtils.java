/*
 * Turns a bitmap into one line of Base64 text holding its JPEG bytes, for sending an image as
 * text.
 */
package com.app.connect;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
	/** The bitmap as Base64 JPEG text ("" for none), as image payloads go into XMPP packets. */
	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 out of 100 keeps the size down. Because JPEG has no alpha channel, any
		// transparency in the bitmap is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP produces one unbroken line with no newlines inside the text.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
