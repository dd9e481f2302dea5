/*
 * Builds each grid cell in code as a plain ImageView instead of inflating a layout. It loads the
 * URL at that position into the cell through the shared image loader with the application's
 * default image options. Recycled cells are cast back to ImageView directly, so the grid must hold
 * only cells created by this adapter.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.core.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** Square thumbnails of picture URLs for a detail screen's picture grid. */
public class MyGridViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> urls;

	public MyGridViewAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every cell this adapter returns is an ImageView.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			// Converts 90 dp to pixels, so at density 2.0 the height is 180 px. The width fills
			// the grid column.
			int size = (int) (90 * context.getResources().getDisplayMetrics().density);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			// CENTER_CROP fills the fixed-height cell and trims the overflow, so pictures of any
			// shape come out the same size.
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// If the loader has not been initialised, the cell keeps its previous picture.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(urls.get(position), iv, MyApplication.getInstance().getDefaultImageOptions());
		}
		return iv;
	}
}
