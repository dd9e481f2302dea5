/*
 * Adapts the activity list to rows showing a network image, a name, a time range and a
 * description, and opens ImagePagerActivity when a row's image is tapped. Each adapter builds its
 * own Volley queue and an image loader backed by the in-memory BitmapCache, which setImageUrl uses
 * to fetch and reuse pictures. The list is the caller's own List, so the owning screen changes it
 * and then calls notifyDataSetChanged to redraw.
 */
package com.tortator.competition;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.collection.LruCache;

import cn.finalteam.toolsfinal.StringUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class CompetitionImageAdapter extends ArrayAdapter<CompetitionBean>
		implements View.OnClickListener {

	ImageLoader mImageLoader;

	public CompetitionImageAdapter(Context context, List<CompetitionBean> list) {
		super(context, 0, list);

		// 创建RequestQueue
		RequestQueue mQueue = Volley.newRequestQueue(context);
		// 创建图片加载器
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

		this.list = list;
		this.context = context;
	}

	/**
	 * The same List instance that was passed to super, kept for getCount, getItem and the click
	 * handler.
	 */
	private List<CompetitionBean> list;
	private Context context;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public CompetitionBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompetitionBean bean = getItem(position);
		final String imgUrl = bean.getPicPath();
		ViewHolder holder = null;
		// A new row is inflated and given its ViewHolder only when no recycled view is offered; a
		// recycled row reuses the holder stored in its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.competition_image_item, null);
			setViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();

		// Both the placeholder and the error image are the transparent drawable, so a missing or
		// failed picture leaves an empty image area.
		holder.image.setDefaultImageResId(R.drawable.bg_transparent_img);
		holder.image.setErrorImageResId(R.drawable.bg_transparent_img);

		// 设置网络图片

		holder.image.setImageUrl(imgUrl, mImageLoader);
		// The row position is stored on the image so onClick can find which bean was tapped; it is
		// set on every bind because recycled views move between positions.
		holder.image.setTag(position);

		holder.txtName.setText(bean.getName());
		holder.txtStartTime.setText(getSpan("时间：" + bean.getStarttime() + "至"
				+ bean.getEndtime(), "时间："));
		holder.txtSubject
				.setText(getSpan("活动说明：" + bean.getSubject(), "活动说明："));

		return convertView;
	}

	/**
	 * 设置ViewHolder
	 * 
	 * @param view
	 */
	private void setViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) view.findViewById(R.id.txt_title);
		holder.txtSubject = (TextView) view.findViewById(R.id.txt_subject);
		holder.txtStartTime = (TextView) view.findViewById(R.id.txt_start_time);
		holder.image = (NetworkImageView) view.findViewById(R.id.image);
		holder.image.setOnClickListener(this);
		view.setTag(holder);
	}

	public class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// 缓存上限为最大可用内存的八分之一
			int maxSize = (int) (Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE) / 8);
			// The JVM maximum is capped at Integer.MAX_VALUE before dividing, so a 256 MB limit
			// gives a 32 MB cache; sizeOf measures bitmaps in bytes to match.
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}

	}

	/**
	 * 描述：返回一个前缀颜色高亮的字符串.
	 * 
	 * @param str
	 *            要改变颜色的的字符串
	 * @param strColorKey
	 *            需要高亮的前缀
	 * @return the span
	 */
	private SpannableString getSpan(String str, String strColorKey) {
		SpannableString sStr = new SpannableString(str);
		// Colors only the first strColorKey.length() characters: for the key 时间： that is the first
		// three, which leaves the time values in the default color.
		sStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.competition_font_gray_deep)),
				0, strColorKey.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sStr;
	}

	/**
	 * 
	 * 文件描述：Viewholder内部管理器. <br>
	 */
	private class ViewHolder {
		public NetworkImageView image;
		public TextView txtName;
		public TextView txtSubject;
		public TextView txtStartTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			int position = (Integer) v.getTag();
			// A blank or missing picture path opens nothing; otherwise a one-item URL list is
			// passed to ImagePagerActivity.
			if (!StringUtils.isBlank(list.get(position).getPicPath())) {
				ArrayList<String> imgs = new ArrayList<String>();
				imgs.add(list.get(position).getPicPath());
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("image_urls", imgs);
				// image_index is 0, since only one URL is passed to the pager.
				intent.putExtra("image_index", 0);
				context.startActivity(intent);
			}

			break;

		default:
			break;
		}

	}

}
