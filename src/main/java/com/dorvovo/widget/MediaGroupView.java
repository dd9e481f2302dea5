/*
 * Shows one media group as a card: an image loaded asynchronously through Universal Image Loader,
 * a title and a formatted view count. The constructor inflates the layout, and setData fills it
 * and may be called again to rebind.
 */
package com.dorvovo.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.dorvovo.bean.DorvoVoMediaGroup;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.util.StringFormatUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaGroupView extends LinearLayout{
	
	private ImageView ivImage;
	private TextView tvTitle;
	private TextView tvScanCount;
	
	private DorvoVoMediaGroup mMediaGroup;

	public MediaGroupView(Context context) {
		this(context, null);
	}
	
	public MediaGroupView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public MediaGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as the root attaches the layout's children directly to this view, so
		// the findViewById calls below find them.
		View view = View.inflate(context, R.layout.layout_media_group_view, this);
		ivImage = (ImageView) view.findViewById(R.id.iv_image);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvScanCount = (TextView) view.findViewById(R.id.tv_scanCount);
		ivImage.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#f7f7f7"), 0, Color.WHITE));
	}

	/**
	 * mediaGroup must be non-null. Each field is written only when its value is non-empty, so
	 * rebinding with blank data keeps whatever the view showed before.
	 */
	public void setData(DorvoVoMediaGroup mediaGroup){
		mMediaGroup = mediaGroup;
		if(!TextUtils.isEmpty(mediaGroup.getBannerSmall())){
			ImageLoader.getInstance().displayImage(mMediaGroup.getBannerSmall(), ivImage, DorvoVoDisplayUtil.getImageOptions(5));
		}
		if(!TextUtils.isEmpty(mediaGroup.getTitle())){
			tvTitle.setText(mediaGroup.getTitle());
		}
		String scanCount = mediaGroup.getScanCount();
		if(!TextUtils.isEmpty(scanCount)){
			String formatScanCount = StringFormatUtils.formatScanCount(scanCount);
			// The formatted count gets a fixed Chinese label appended.
			tvScanCount.setText(formatScanCount+"次浏览");
		}
	}
	
}
