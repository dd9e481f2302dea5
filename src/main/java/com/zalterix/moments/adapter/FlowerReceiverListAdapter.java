/*
 * Lists flower-seed receivers, each shown with a name and an avatar, reusing the praise row
 * layout. Rows are recycled through a ViewHolder kept in the view tag, and the praise and count
 * views of that layout are hidden on every bind.
 */
package com.zalterix.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.entity.ItemFlowerReceiver;

import java.util.List;

/**
 * 花籽领取列表
 */
public class FlowerReceiverListAdapter extends BaseAdapter {

	private Context context;
	private List<ItemFlowerReceiver> list;// 领取人集合

	public FlowerReceiverListAdapter(
			Context context, List<ItemFlowerReceiver> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// The context must be an Activity, because a new row is inflated through the Activity's
		// LayoutInflater and the cast fails for any other Context.
		if (view == null) {
			holder = new ViewHolder();
			// 使用layout视图
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.cl_recycler_item_camera_praise, parent, false);
			
			holder.imgAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.txtReceiver = (TextView) view.findViewById(R.id.tv_name);
			holder.txtPraise = (TextView) view.findViewById(R.id.tv_priase);
			holder.txtCount = (TextView) view.findViewById(R.id.tv_count);
			holder.lyTop = (LinearLayout) view.findViewById(R.id.ly_top);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// These views are hidden on every bind, recycled rows included, because this list shows no
		// praise or count.
		holder.txtPraise.setVisibility(View.GONE);
		holder.txtCount.setVisibility(View.GONE);
		
		holder.lyTop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ms_btn_list_item_bg));
		
		// A null or empty list skips binding, and the row keeps its hidden views and background.
		if (list != null && list.size() > 0) {
			ItemFlowerReceiver data = list.get(position);
			
			holder.txtReceiver.setText(data.getReceiver());
			
			String path = data.getHead();
			// A non-blank head path is loaded with the app's default head options; a blank or null
			// path shows the default head drawable directly.
			if (!StringUtils.isBlank(path)) {
				ImageLoader.getInstance().displayImage(path, holder.imgAvatar,MyApplication.getInstance().getDefaultHeadOptions());
			} else {
				holder.imgAvatar.setImageResource(R.drawable.defaulthead);
			}
		}

		return view;
	}

	public class ViewHolder {
		public ImageView imgAvatar;// 头像
		public TextView txtReceiver;// 领取人
		public TextView txtPraise;// 获赞数
		public TextView txtCount;
		public LinearLayout lyTop;
	}
	
	
}
