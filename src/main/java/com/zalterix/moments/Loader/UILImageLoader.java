/*
 * Adapts GalleryFinal's image loader interface to Universal Image Loader for pictures on local
 * storage. Each call turns the file path into a file URI and loads it at the requested size, with
 * no memory or disk caching.
 */
package com.zalterix.moments.Loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import cn.finalteam.galleryfinal.widget.GFImageView;

/** Gallery image loader backed by Universal Image Loader (local files). */
public class UILImageLoader implements cn.finalteam.galleryfinal.ImageLoader {
	/**
	 * The default RGB_565 keeps two bytes per pixel instead of four, at the cost of transparency.
	 */
	private final Bitmap.Config mImageConfig;

	public UILImageLoader() {
		this(Bitmap.Config.RGB_565);
	}

	public UILImageLoader(Bitmap.Config config) {
		this.mImageConfig = config;
	}

	@Override
	public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
		// Caching is off in both layers, so every display decodes the file again and
		// clearMemoryCache has nothing to drop.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false)
				.bitmapConfig(mImageConfig).showImageOnLoading(defaultDrawable).build();
		// A path such as /sdcard/a.jpg becomes a file: URI, and the width and height limit the
		// size of the decoded image.
		ImageLoader.getInstance().displayImage(Uri.fromFile(new java.io.File(path)).toString(), new ImageViewAware(imageView), options,
				new ImageSize(width, height), null, null);
	}

	@Override
	public void clearMemoryCache() {
	}
}
