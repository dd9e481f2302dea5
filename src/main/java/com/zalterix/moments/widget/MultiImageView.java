/*
 * Rebuilds the grid from scratch on every setList call: rows of three fixed-size, centre-cropped
 * cells, each loaded through ImageLoader. Each cell reports its own position to the listener when
 * tapped.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** Grid of up to nine pictures (three a row) loaded from their URLs; a tap reports its index. */
public class MultiImageView extends LinearLayout {
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnItemClickListener mOnItemClickListener;

	public MultiImageView(Context context) {
		this(context, null);
	}

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setList(List<String> list) {
		removeAllViews();
		if (list == null) {
			return;
		}
		// Cells are 90 dp square, with a gap of one-thirtieth of that; at density 2 the size is
		// 180 px and the gap 6 px.
		int size = (int) (90 * getResources().getDisplayMetrics().density), gap = size / 30;
		LinearLayout row = null;
		// Stops at nine items, whatever the length of the list.
		for (int i = 0; i < list.size() && i < 9; i++) {
			// Every third item starts a new row, so row is set at i = 0 before its first use.
			if (i % 3 == 0) {
				row = new LinearLayout(getContext());
				addView(row);
			}
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(0, gap, gap, 0);
			row.addView(iv, lp);
			// Copied into a final local so each listener reports its own index.
			final int position = i;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(v, position);
					}
				}
			});
			// If ImageLoader is not initialised, the cells stay empty but remain clickable.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(list.get(i), iv);
			}
		}
	}
}
