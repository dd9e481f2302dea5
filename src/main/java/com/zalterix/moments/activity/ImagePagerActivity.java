/*
 * Builds a full-screen black ViewPager of image URLs in code and shows a "position/count" label at
 * the bottom. A tap on a picture finishes the activity.
 */
package com.zalterix.moments.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Full-screen pager over the pictures of "image_urls", opened at "image_index"; a tap closes it. */
public class ImagePagerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		// A missing "image_urls" extra counts as zero pictures, so the pager stays empty.
		final int count = urls == null ? 0 : urls.size();
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		final TextView indicator = new TextView(this);
		indicator.setTextColor(Color.WHITE);
		root.addView(pager);
		root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImagePagerActivity.this);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Nothing is loaded until the ImageLoader singleton has been initialised, and the
				// page then stays blank.
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().displayImage(urls.get(position), iv);
				}
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + count);
			}
		});
		// Clamps the start page into range: with 5 pictures, 7 becomes 4 and -2 becomes 0; with
		// none, min gives -1 and max raises it to 0.
		int index = Math.max(0, Math.min(getIntent().getIntExtra("image_index", 0), count - 1));
		pager.setCurrentItem(index);
		// Set directly because the listener reports only later changes and setting the item that
		// is already current, such as 0, fires none; with no pictures the label is left empty.
		indicator.setText(count == 0 ? "" : (index + 1) + "/" + count);
	}
}
