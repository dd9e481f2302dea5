/*
 * Displays a swipeable gallery of images whose URLs arrive in the appealimageurl string-array
 * extra, with a page counter and a spinner on each page. onCreate inflates one page view per URL,
 * and the adapter only attaches and detaches those views, so images load only when a page is
 * shown. Page 0 loads in instantiateItem, and later pages load in the page listener, which
 * repoints the shared imageView and progressBar fields at the selected page. Tapping an image
 * closes the screen, and the listener clears ViewPager's private edge effects through reflection.
 */
package com.app.activity.imageviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.EdgeEffectCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseActivity;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 
 * 描述 : 申诉图片查看页面
 */
public class ImageWatchActivity extends BaseActivity {
	private ViewGroup viewGroup;
	/**
	 * imageView and progressBar always point at the page most recently loaded. The load callbacks
	 * read progressBar when they fire, not when the load starts.
	 */
	private ImageView imageView;
	private ProgressBar progressBar;
	private TextView textView;
	private ViewPager viewPager;
	private Intent intent;
	private ArrayList<View> pageViews;
	private int size;
	private DisplayImageOptions options;
	private String[] imageUrls = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		intent = getIntent();
		// The extra is required: without it imageUrls is null and reading its length throws.
		imageUrls = intent.getExtras().getStringArray("appealimageurl");
		size = imageUrls.length;
		pageViews = new ArrayList<View>();
		// 设置多图滑动效果
		for (int i = 0; i < size; i++) {
			// All page views are inflated up front, one per URL. An empty array gives an adapter
			// with zero pages, and the counter text is never set.
			pageViews.add(inflater.inflate(R.layout.activity_imagewatch_item, null));
		}
		viewGroup = (ViewGroup) inflater.inflate(R.layout.activity_imagewacth, null);
		viewPager = (ViewPager) viewGroup.findViewById(R.id.imagePages);
		textView = (TextView) viewGroup.findViewById(R.id.pagesIndex);
		setContentView(viewGroup);
		// Null or empty URLs and failed loads both show defaulthead. Loaded images are cached in
		// memory and on disk, so revisiting a page can be served from cache.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defaulthead).showImageOnFail(R.drawable.defaulthead).cacheInMemory(true).cacheOnDisc(true).build();
		viewPager.setAdapter(new AppealImageAdapter());
		viewPager.setOnPageChangeListener(new AppealImagePageListener());
		// Up to five pages on each side of the current one stay attached, so with six or fewer
		// images no page view is removed once added.
		viewPager.setOffscreenPageLimit(5);
	}

	class AppealImageAdapter extends PagerAdapter {

		// 销毁位置为position的项
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		// 创建位置为position的项
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// ViewPager does not report its first page through onPageSelected, so page 0 gets its
			// counter text, tap-to-close handler and image load here. With three URLs the counter
			// reads 1 / 3.
			if (position == 0) {
				textView.setText("1 / " + size);
				progressBar = (ProgressBar) pageViews.get(0).findViewById(R.id.imagewatcherprogressbar);
				imageView = (ImageView) pageViews.get(0).findViewById(R.id.imagewatchimageview);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				ImageLoader.getInstance().displayImage(imageUrls[0], imageView, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);

					}
				});
			}
			return pageViews.get(position);
		}

		// 判断对象是否生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because each page's View is also the key that instantiateItem returns.
			return (view == object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}
	}

	class AppealImagePageListener implements ViewPager.OnPageChangeListener {

		private EdgeEffectCompat left;
		private EdgeEffectCompat right;

		@Override
		public void onPageSelected(int position) {
			// The counter is 1-based: selecting position 2 of 5 shows 3 / 5. Each selection starts
			// a new load, which the cache options can serve on a return visit.
			textView.setText((position + 1) + " / " + size);
			progressBar = (ProgressBar) pageViews.get(position).findViewById(R.id.imagewatcherprogressbar);
			imageView = (ImageView) pageViews.get(position).findViewById(R.id.imagewatchimageview);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressBar.setVisibility(View.GONE);
				}
			});
		}

		// 通过反射取得ViewPager的边缘效果，以便在滑动时将其关闭
		@Override
		public void onPageScrollStateChanged(int state) {
			// Runs on every scroll state change and looks up mLeftEdge and mRightEdge on the
			// ViewPager class. If a field is missing or its value is not an EdgeEffectCompat, an
			// exception is thrown and its trace printed, and left and right keep their previous
			// values, which are null at first.
			try {
				Field leftField = viewPager.getClass().getDeclaredField("mLeftEdge");
				Field rightField = viewPager.getClass().getDeclaredField("mRightEdge");
				if (leftField != null && rightField != null) {
					leftField.setAccessible(true);
					rightField.setAccessible(true);
					left = (EdgeEffectCompat) leftField.get(viewPager);
					right = (EdgeEffectCompat) rightField.get(viewPager);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Acts only once the lookup has succeeded. On each scroll frame it ends both edge
			// effects and shrinks them to zero size.
			if (left != null && right != null) {
				left.finish();
				right.finish();
				left.setSize(0, 0);
				right.setSize(0, 0);
			}
		}
	}
}
