/*
 * Binds a list of month header rows and single operation rows, with a placeholder when the
 * inherited hasNoData flag is set. Each NotTrappedPackaged item's type decides the row: 1 is a
 * header showing only the month label from getFormattedMonth, and any other value is a row showing
 * operation name, amount, date and time. The type also serves as the view type, so recycled views
 * keep their layout, and ViewHolder caches whichever children the inflated layout has.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.bean.NotTrappedPackaged;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotTrappedAdapter extends BasePullListAdapter<NotTrappedPackaged> {
	
	public NotTrappedAdapter(Context context, List<NotTrappedPackaged> data) {
		super(context, data);
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the placeholder, 1 a header and 2 an item; every value getItemViewType returns
		// must stay below 3.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// 暂无数据
		if (hasNoData) {
			return 0;
		}
		return getItem(position).getType();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		// 暂无数据
		if (getItemViewType(position) == 0) {
			returnView = View.inflate(getContext(), R.layout.layout_no_data, null);
			// 设置为父视图的高度
			View llContainer = (View) returnView.findViewById(R.id.ll_container);
			android.view.ViewGroup.LayoutParams params = llContainer.getLayoutParams();
			// The placeholder container is stretched to the list's measured height so the empty
			// message fills the visible area.
			params.height = parent.getMeasuredHeight();
			llContainer.setLayoutParams(params);
		} else {
			NotTrappedPackaged packaged = getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				// Headers and items inflate different layouts but share ViewHolder; ids absent
				// from a layout leave null fields, so only the fields of the matching type are
				// used.
				if (packaged.getType() == 1) {
					convertView = View.inflate(getContext(), R.layout.item_not_trapped_group, null);
				} else {
					convertView = View.inflate(getContext(), R.layout.item_not_trapped_item, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (packaged.getType() == 1) {
				String date = packaged.getDate();
				// Headers reuse tvDate for the month label, just as item rows use it for the
				// operation date.
				holder.tvDate.setText(getFormattedMonth(date));
			} else {
				holder.tvName.setText(packaged.getNotTrapped().getOperName());
				holder.tvAmount.setText(packaged.getNotTrapped().getChangeAmount());
				holder.tvDate.setText(packaged.getNotTrapped().getOperDate());
				holder.tvTime.setText(packaged.getNotTrapped().getOperTime());
			}
			returnView = convertView;
		}
		return returnView;
	}
	
	/** 格式化年月 */
	public static String getFormattedMonth(String str) {
		// Input without a dash is returned as is; otherwise the same year and month as today gives
		// 本月, the same year gives the month part plus 月, and any other year gives year 年 month 月.
		// Year and month must parse as integers or parseInt throws.
		if (str.contains("-")) {
			String[] strs = str.split("-");
			// 当前年月
			String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String[] currentStrs = currentDate.split("-");
			
			if (Integer.parseInt(strs[0]) == Integer.parseInt(currentStrs[0])) {// 年相等
				if (Integer.parseInt(strs[1]) == Integer.parseInt(currentStrs[1])) {// 月相等
					str = "本月";
				} else {
					str = strs[1] + "月";
				}
			} else {
				str = strs[0] + "年" + strs[1] + "月";
			}
		}
		return str;
	}

	static class ViewHolder {
        public View rootView;
        public View divider;
        public TextView tvName;
        public TextView tvDate;
        public TextView tvTime;
        public TextView tvAmount;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.divider = (View) rootView.findViewById(R.id.divider);
			this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
			this.tvDate = (TextView) rootView.findViewById(R.id.tv_date);
			this.tvTime = (TextView) rootView.findViewById(R.id.tv_time);
			this.tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        }
    }

}
