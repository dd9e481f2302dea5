/*
 * A GridView that lays out a list of image URLs as thumbnails, sizes itself to the image count and
 * opens a full viewer when a thumbnail is tapped. setUrls creates the adapter on its first call,
 * resizes the grid through setGridHeight, then passes the URLs to the adapter, which picks the
 * cell size and refreshes. Each cell loads its image through the shared ImageLoader and shows a
 * progress bar while it loads. Taps are ignored while the attached ChatInputArea reports
 * recording; otherwise the shared intent is filled and started.
 */
package com.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.activity.imageviewer.ImagesActivity;
import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BroadcastImgs extends GridView {
	private Context mContext;
	private ChatInputArea chatInputArea;
	private ImagesAdapter imagesAdapter;
	private String suffix = null;
	/**
	 * One intent serves every tap; each click overwrites its "url" and "urls" extras before
	 * starting it.
	 */
	private final Intent imageIntent=new Intent();
	/**
	 * Raw pixels, not dip: used for the grid gaps and added unconverted to the computed widths.
	 */
	private int spacing=10;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();;
	public BroadcastImgs(Context context) {
		super(context);
		mContext = context;
		this.imageIntent.setClass(mContext, ImagesActivity.class);
	}
	
	public BroadcastImgs(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.imageIntent.setClass(mContext, ImagesActivity.class);
	}
	
	public void setChatInputArea(ChatInputArea chatInputArea) {
		this.chatInputArea = chatInputArea;
	}
	
	/**
	 * urls must be non-null here because its size is read before the adapter's own null check;
	 * suffix only affects the URL used for loading.
	 */
	public void setUrls(List<String> urls, String suffix) {
		this.suffix = suffix;
		if (imagesAdapter == null) {
			this.imagesAdapter = new ImagesAdapter();
			setAdapter(imagesAdapter);
		}
		setGridHeight(urls.size());
		imagesAdapter.setUrls(urls);
	}

	/**
	 * @param size 图片的张数
	 * 
	 * */
	public void setGridHeight(int size) {
		
		setHorizontalSpacing(spacing);
		setVerticalSpacing(spacing);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// Edits the existing params in place, so the view must already have layout params, from
		// XML or a parent, before this runs.
		ViewGroup.LayoutParams leyoutParams = getLayoutParams();
		if (size == 1) {
			
			leyoutParams.width = DisplayUtil.dip2px(130);
			leyoutParams.height = DisplayUtil.dip2px(130);
			setNumColumns(1);
		} else if (size < 4) {
			
			// Example: three images give a width of dip2px(198) plus 20 px of gaps, a height of 65
			// dip and three columns in one row.
			leyoutParams.width = DisplayUtil.dip2px(66*size) + spacing * (size-1);
			leyoutParams.height = DisplayUtil.dip2px(65);
			setNumColumns(size);
		} else {
			// Four images form a 2x2 grid, while five or more use three columns; in both cases the
			// height covers exactly two rows.
			if (size==4) {
				leyoutParams.width = DisplayUtil.dip2px(65*2) + spacing * 1;
				setNumColumns(2);
			}else {
				leyoutParams.width = DisplayUtil.dip2px(65*3) + spacing * 2;
				setNumColumns(3);
			}
			leyoutParams.height = DisplayUtil.dip2px(65*2) + spacing * 1;
			
		
		}
		setLayoutParams(leyoutParams);

	}
	
	private class ImagesAdapter extends BaseAdapter  {
		private List<String> urls = new ArrayList<String>();
		/**
		 * A single params object is applied to every cell's ImageView, so all cells share one
		 * size.
		 */
		private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		private void setUrls(List<String> urls) {
			this.urls.clear();
			if (urls != null) {
				this.urls.addAll(urls);
			}
			// One image is shown at 130 dip to fill the single 130 dip grid cell; otherwise each
			// cell is 65 dip.
			if (this.urls.size() == 1) {
				params.width = DisplayUtil.dip2px(130);
				params.height = DisplayUtil.dip2px(130);
			} else {
				params.width = DisplayUtil.dip2px(65);
				params.height = DisplayUtil.dip2px(65);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return urls.size();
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
			View view;
			ImageItem item;
			if (convertView == null) {
				item = new ImageItem();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_round_image, null);
				item.mPrgress = (ProgressBar) view.findViewById(R.id.pbLarge);
				item.mImage = (ImageView) view.findViewById(R.id.iv_bigImage);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ignore taps while a voice message is being recorded
						if (chatInputArea != null) {
							if (chatInputArea.getIsRecording()) {
								return;
							}
						}
						// The tag holds the ImageItem whose url is rebound in getView, so a
						// recycled cell opens the image it currently shows.
						ImageItem item = (ImageItem) v.getTag();
						imageIntent.putExtra("url", item.url);
						// The cast holds because urls is always the ArrayList created in this
						// adapter; the viewer gets the URLs without the suffix.
						imageIntent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
						// NEW_TASK lets startActivity work when mContext is not an Activity.
						imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(imageIntent);
					}
				});
				view.setTag(item);
			} else {
				view = convertView;
				item = (ImageItem) convertView.getTag();
			}

			if (item != null) {
				item.mImage.setLayoutParams(params);
				// The loader callbacks receive only the ImageView, so its tag carries the
				// ProgressBar they toggle.
				item.mImage.setTag(item.mPrgress);
				// The plain URL is stored for the viewer, and the suffixed copy built below is
				// used only for loading.
				item.url = urls.get(position);
				String url = urls.get(position);
				if (suffix != null) {
					url = new StringBuffer(url).append(suffix).toString();
				}
				// The bar is hidden only on completion; after a failure or cancellation it stays
				// visible.
				ImageLoader.getInstance().displayImage(url, item.mImage, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ProgressBar)view.getTag()).setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						((ProgressBar)view.getTag()).setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}

			return view;
		}
		


	}

	/**
	 * View holder kept as each cell's tag so recycled views skip the findViewById lookups.
	 */
	private class ImageItem {
		private ProgressBar mPrgress = null;
		private ImageView mImage = null;
		private String url = null;
	}
}
