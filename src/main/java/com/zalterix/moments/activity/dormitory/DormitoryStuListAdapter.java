/*
 * Binds the monthly swipe records to list rows, one row per day. Each row shows the day label with
 * its swipe times one per line, or a no-record marker when the day has none. When the base class
 * reports no data, a single placeholder row is shown instead, using a tip and icon the activity
 * can set. Rows are read straight from the list passed in, which is the same list the activity
 * clears and refills.
 */
package com.zalterix.moments.activity.dormitory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.util.DateUtil;
import com.app.util.StringUtils;
import com.altavio.youxuetong.R;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

public class DormitoryStuListAdapter extends BasePullListAdapter<StuBean> {

	private Context context;
	private Activity activity;
	/**
	 * This is the caller's own list, so in-place changes show after a refresh, and position
	 * indexes into it directly.
	 */
	private List<StuBean> list;

	/**
	 * A value of 0 means the default no-record icon; any other value is used as a drawable
	 * resource id.
	 */
	private int bgDrawableImage;
	/**
	 * Null or empty falls back to the default no-record text.
	 */
	private String bgTipText;

	public String getBgTipText() {
		return bgTipText;
	}

	public void setBgTipText(String bgTipText) {
		this.bgTipText = bgTipText;
	}

	public int getBgDrawableImage() {
		return bgDrawableImage;
	}

	public void setBgDrawableImage(int bgDrawableImage) {
		this.bgDrawableImage = bgDrawableImage;
	}

	public DormitoryStuListAdapter(Context context, List<StuBean> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View itemView = convertView;
		// A view is inflated only when none is offered for reuse. Its holder is stored as the tag
		// so that recycled views skip the lookups.
		if (itemView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
			// Type 0 gets the placeholder layout. The icon and text set here are replaced on every
			// bind by the hasNoData branch below.
			if (type == 0) {
				itemView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);

				holder.noDataRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
				TextView txtNoData = (TextView) itemView.findViewById(R.id.txt_no_data);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.ms_dormitory_icon_no_open);
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				txtNoData.setCompoundDrawables(null, drawable, null, null);
				txtNoData.setText("暂未开通宿管通");
			} else {
				itemView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_dormitory_tea_view_list, parent, false);

				holder.txtStuDate = (TextView) itemView.findViewById(R.id.tv_stu_date);
				holder.txtRecordState = (TextView) itemView.findViewById(R.id.record_state);
				holder.txtRecordBetween = (TextView) itemView.findViewById(R.id.record_between);
				holder.txtName = (TextView) itemView.findViewById(R.id.tv_name);
				holder.txtMobile = (TextView) itemView.findViewById(R.id.tv_mobile);
				holder.txtNoRecord = (TextView) itemView.findViewById(R.id.txt_no_record);
				holder.imgNorecordIcon = (ImageView) itemView.findViewById(R.id.img_no_record_icon);
				holder.txtRecordTime = (TextView) itemView.findViewById(R.id.txt_record_time);
				holder.ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);

				holder.viewTemp = itemView.findViewById(R.id.view_temp);
				holder.viewTemp2 = itemView.findViewById(R.id.view_temp2);

				holder.linearLayoutHead = (LinearLayout) itemView.findViewById(R.id.ly_head);

			}

			itemView.setTag(holder);
		} else {

			holder = (ViewHolder) itemView.getTag();
		}

		// hasNoData comes from the base class. The placeholder is set up again on every bind, so
		// later changes to the tip or icon show up.
		if (hasNoData) {

			TextView txtNoData = (TextView) itemView.findViewById(R.id.txt_no_data);

			Drawable drawable;
			if (bgDrawableImage == 0) {
				drawable = mContext.getResources().getDrawable(R.drawable.ms_dormitory_no_record);
			} else {
				drawable = mContext.getResources().getDrawable(bgDrawableImage);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			txtNoData.setCompoundDrawables(null, drawable, null, null);

			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			txtNoData.setCompoundDrawables(null, drawable, null, null);
			if (StringUtils.isEmpty(bgTipText)) {
				txtNoData.setText("无刷卡记录");
			} else {
				txtNoData.setText(getBgTipText());
			}
			// The placeholder is sized to full screen width and two thirds of screen height; a
			// height of 1920 px gives 1280 px. noDataRootLayout is set only on type 0 views, so
			// this branch needs that type whenever hasNoData is true.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
			holder.noDataRootLayout.setLayoutParams(params);
		} else {
			StuBean bean = list.get(position);

			// The head, avatar, name and mobile parts of this layout are hidden and the spacer
			// views adjusted, so only the date and the times show.
			holder.linearLayoutHead.setVisibility(View.GONE);
			holder.ivAvatar.setVisibility(View.GONE);
			holder.txtName.setVisibility(View.GONE);
			holder.txtMobile.setVisibility(View.GONE);
			holder.txtStuDate.setVisibility(View.VISIBLE);
			holder.viewTemp2.setVisibility(View.VISIBLE);
			holder.viewTemp.setVisibility(View.INVISIBLE);

			holder.txtStuDate.setText(bean.getDateTime());
			List<DateBean> dateBeanList = bean.getListDate();
			// getListDate must not return null. The activity's parser always sets a list, which
			// may be empty.
			if (dateBeanList.size() > 0) {
				String str = "";
				String recordText = "";
				holder.txtRecordTime.setVisibility(View.VISIBLE);

				// Each record adds its time and a newline, and the last newline is cut off, so two
				// records give two lines with no trailing break.
				for (DateBean dateBean : dateBeanList) {
					str = str + DateUtil.getHHMM(dateBean.getDatetime()) + " 刷卡\n";
				}
				if (!str.equals("")) {
					recordText = str.substring(0, str.length() - 1);
				} else {
					recordText = str;
				}
				holder.txtRecordTime.setText(recordText);
				holder.txtNoRecord.setVisibility(View.GONE);

				holder.imgNorecordIcon.setVisibility(View.GONE);

			} else {
				holder.txtNoRecord.setVisibility(View.VISIBLE);

				holder.imgNorecordIcon.setVisibility(View.VISIBLE);

				holder.txtRecordTime.setVisibility(View.GONE);
			}

		}

		return itemView;
	}

	/**
	 * These are system display metrics in pixels, not tied to this activity's window.
	 */
	private int getScreenWidth() {
		DisplayMetrics metric = Resources.getSystem().getDisplayMetrics();
		return metric.widthPixels;
	}

	private int getScreenHeight() {
		DisplayMetrics metric = Resources.getSystem().getDisplayMetrics();
		return metric.heightPixels;
	}

	/**
	 * The holder keeps the views of either layout. Fields that belong to the other layout stay
	 * null, so which ones can be used depends on the view type.
	 */
	private static final class ViewHolder {

		TextView txtName;

		TextView txtMobile;

		TextView txtStuDate;
		TextView txtRecordTime;

		TextView txtRecordState;

		TextView txtRecordBetween;

		TextView txtNoRecord;

		ImageView imgNorecordIcon;

		LinearLayout noDataRootLayout;

		ImageView ivAvatar;

		View viewTemp;
		View viewTemp2;

		LinearLayout linearLayoutHead;

	}
}
