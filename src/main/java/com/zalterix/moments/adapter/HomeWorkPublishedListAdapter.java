/*
 * Shows the published homework list, or a single hint row with an icon when the inherited
 * hasNoData flag is set. Which layout gets inflated depends on the inherited getItemViewType,
 * where type 0 is the placeholder, and which fields get bound depends on hasNoData. Each homework
 * row shows a title, optional content, an optional date and an unchecked-count badge. Clicks on a
 * row's delete icon are passed by position to the DeleteItemListener the caller sets.
 */
package com.zalterix.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.altavio.youxuetong.R;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.bean.HomeWorkPublishedBean;
import com.zalterix.moments.listener.DeleteItemListener;

import java.util.List;

/**
 * 已发布作业列表适配器
 */
public class HomeWorkPublishedListAdapter extends BasePullListAdapter<HomeWorkPublishedBean> implements View.OnClickListener {
	/**
	 * The same list is handed to the superclass; this copy of the reference is used to read beans
	 * by position.
	 */
	private List<HomeWorkPublishedBean> list;
	private Context context;

	/**
	 * Optional: while it is null, delete clicks do nothing.
	 */
	DeleteItemListener deleteItemListener;

	public DeleteItemListener getDeleteItemListener() {
		return deleteItemListener;
	}

	public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
		this.deleteItemListener = deleteItemListener;
	}

	private Activity activity;

	public HomeWorkPublishedListAdapter(Context context, List<HomeWorkPublishedBean> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is only partly filled: a placeholder row sets just noDataRootLayout, and a
		// homework row sets every field except that one.
		if (convertView == null) {
			holder = new ViewHolder();

			// view type 0 is the empty-list placeholder
			if (getItemViewType(position) == 0) {
				convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
				holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
				TextView txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);
				txtNoData.setText("点击右上角“+”号，布置新作业");
				// setCompoundDrawables does not size the drawable, so its bounds must be set first
				// or it will not show. It goes in the top slot, above the text.
				Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.ms_icon_no_data_homework);
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
				txtNoData.setCompoundDrawables(null, leftDrawable, null, null);
			}else {
				convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.ms_item_homework_list, parent, false);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.txtContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
				holder.txtCheckRead = (TextView) convertView.findViewById(R.id.txt_check_read);
				holder.txtUncheckCount = (TextView) convertView.findViewById(R.id.tv_homework_dot);
				holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete_homework);
				holder.imgDelete.setOnClickListener(this);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is stretched to the full screen width and two-thirds of the height; for
		// example, a 1080×1920 display gives 1080×1280 pixels.
		if (hasNoData) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
			holder.noDataRootLayout.setLayoutParams(lp);
		}else {
			final HomeWorkPublishedBean bean = list.get(position);
			holder.txtTitle.setText(bean.getTitle());
			if (!StringUtils.isBlank(bean.getContent())) {
				holder.txtContent.setVisibility(View.VISIBLE);
				holder.txtContent.setText(bean.getContent());
			} else {
				holder.txtContent.setVisibility(View.GONE);
			}

			// Whether to show the date is decided per bean, so only some rows show their date.
			if (bean.isShowDate()) {
				holder.txtDate.setVisibility(View.VISIBLE);
				holder.txtDate.setText(bean.getShowDatetime());
			} else {
				holder.txtDate.setVisibility(View.GONE);
			}

			// The badge is hidden only for the exact string "0"; any other value is shown as its
			// text.
			if (bean.getUnchecked().equals("0")) {
				holder.txtUncheckCount.setVisibility(View.GONE);
			} else {
				holder.txtUncheckCount.setVisibility(View.VISIBLE);
				holder.txtUncheckCount.setText(bean.getUnchecked());
			}

			// The tag is refreshed on each bind so a recycled row reports its current position.
			holder.imgDelete.setTag(position);
		}

		return convertView;
	}

	private static final class ViewHolder {
		TextView txtTitle;
		TextView txtContent;
		TextView txtDate;
		TextView txtCheckRead;
		TextView txtUncheckCount;
		ImageView imgDelete;
		LinearLayout noDataRootLayout;
	}

	private int getScreenWidth() {
		// Resources.getSystem() gives the whole display's metrics, not the activity window's, so
		// system bars are not subtracted.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}


	private int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	@Override
	public void onClick(View v) {
		// The listener receives the list position stored by getView, not a bean or an id.
		if (v.getId() == R.id.img_delete_homework) {
			int position = (Integer) v.getTag();
			if (deleteItemListener != null) {
				deleteItemListener.onDelete(position);
			}
		}
	}


}
